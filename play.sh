#!/usr/bin/env bash
# Builds the game and opens it in MicroEmulator's window (needs a display: xvfb-run where there is none).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt):target/steg.jar"
exec java -cp "$CP" org.microemu.app.Main --appclassloader system --propertiesjad src/main/jad/steg.jad GameMain
