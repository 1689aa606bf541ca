#!/usr/bin/env bash
# Builds the game, starts the game server's stand-in on a loopback port (PORT, 8642 by default)
# and opens the game in MicroEmulator's window, its HTTP requests sent to the stand-in through the
# proxy settings. Needs a display: xvfb-run where there is none.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8642}
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="$(cat target/classpath.txt):target/steg.jar"
java -cp "$CP" GameServerStub "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$CP" \
    org.microemu.app.Main --appclassloader system --propertiesjad src/main/jad/steg.jad GameMain
