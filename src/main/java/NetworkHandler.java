import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Contains the functions that talk to the server.
 * This includes building request parameters, processing server responses, and handling 
 * connection status.
 * @see GameMain
 */
public final class NetworkHandler {

    /** The request ID we are waiting for if user input is needed first. */
    public static int pendingRequest = 0;

    /**
     * Builds and sends a request to the server.
     * <p>
     * This method attaches standard parameters (name, version, player group) and 
     * request-specific parameters depending on the {@code type}.
     * </p>
     * @param type The request ID to send.
     */
    public static final void sendRequest(int type) {
        // Without a player name, ask for it first and remember the request
        if (GameMain.firstRun && GameMain.playerName.equals("") && type != 14) {
            // Replayed from handleResponse once request 14 succeeds; request 14 itself is exempt
            // so it can be sent while the name is still empty.
            pendingRequest = type;
            GameScreen.gameState = 10;
            return;
        }

        try {
            // Clearing the request buffer keeps the previous request's parameters out of this one.
            GameMain.requestBuffer.delete(0, GameMain.requestBuffer.length());

            // Append Standard Headers
            appendParam("nam", GameMain.playerName);
            appendParam("pwd", GameMain.password);
            appendParam("plf", "401");
            // getAppProperty returns null for an absent JAD attribute, and appendParam then sends
            // the key with an empty value.
            appendParam("ver", GameMain.instance.getAppProperty("MIDlet-Version"));
            appendParam("pgr", GameMain.instance.getAppProperty("Player-Group"));

            // Append Request Specific Data
            switch (type) {
                case 14:
                    String ispProp = GameMain.instance.getAppProperty("MSISDN");
                    
                    // An MSISDN property of "form" means the number typed into the form is sent
                    // instead of the property.
                    if (ispProp != null && ispProp.trim().equals("form")) {
                        appendParam("mob", GameMain.mobileNumber);
                    } else {
                        appendParam("mob", ispProp);
                    }

                    if (GameMain.firstRun) {
                        appendParam("frs", String.valueOf(GameMain.firstRun));
                    }
                    break;

                case 16:
                    appendParam("stg", String.valueOf(GameMain.currentStage));
                    if (GameMain.firstRun) {
                        appendParam("frs", String.valueOf(GameMain.firstRun));
                    }
                    break;

                case 17:
                    appendParam("stg", String.valueOf(GameMain.currentStage));
                    appendParam("lhs", GameMain.scoresToString());
                    appendParam("ths", String.valueOf(GameMain.sumHighScores()));
                    if (GameMain.firstRun) {
                        appendParam("frs", String.valueOf(GameMain.firstRun));
                    }
                    break;

                default:
                    break;
            }

            appendParam("req", String.valueOf(type));
            
            // Initialize thread if needed
            if (GameMain.requestThread == null) {
                // handleResponse nulls requestThread in its finally block, so a fresh thread is
                // created for the first request after every response.
                GameMain.requestThread = new HttpRequestThread();
            }
            
            // Enqueue the request
            GameMain.requestThread.enqueue(GameMain.requestBuffer.toString(), type);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the server response based on the {@code type}.
     * <p>
     * Parses the binary stream from the server to update game state, lives, player statistics, 
     * or asset data.
     * </p>
     * @param response The raw byte array response.
     * @param type The request ID associated with this response.
     */
    public static final void handleResponse(byte[] response, int type) {
        ByteArrayInputStream is = new ByteArrayInputStream(response);
        DataInputStream dis = new DataInputStream(is);
        try {
            // Skip the response header
            dis.readShort();
            // The header is three bytes, a short plus a byte, so every case below starts reading
            // at offset 3.
            dis.readByte();
            switch (type) {
                case 14:
                    // Status byte 0 means success and is followed by an int credit count; any other
                    // value is followed by a UTF message.
                    byte rsp = dis.readByte();
                    if (rsp == 0) {
                        GameMain.creditAvailable = dis.readInt();
                        // firstRun must be false before the replay below, or sendRequest would
                        // defer the request again while the name is still empty. Record 1 persists
                        // it.
                        GameMain.firstRun = false;
                        GameMain.instance.saveRecord(1);
                        if (GameMain.billingModel.startsWith("T1")) {
                            GameScreen.gameState = GameScreen.nextState;
                        } else {
                            GameScreen.gameState = 13;
                        }
                        GameMain.instance.setScreen(GameMain.instance.canvas);
                        sendRequest(pendingRequest);
                    } else {
                        // Request failed: show message from server
                        String serverMessage = dis.readUTF();
                        Alert alert = new Alert("Error", serverMessage, null, null);
                        alert.setTimeout(Alert.FOREVER);
                        alert.setType(AlertType.ERROR);
                        Display.getDisplay(GameMain.instance).setCurrent(alert, new SignupForm(0));
                    }
                    break;
                case 16:
                    // Success layout is a boolean, an ignored boolean, a short credit count, a
                    // short asset marker, then the assets if the marker is positive.
                    if (dis.readBoolean()) {
                        if (GameMain.firstRun) {
                            GameMain.firstRun = false;
                            GameMain.instance.saveRecord(1);
                        }
                        dis.readBoolean();
                        GameMain.creditAvailable = dis.readShort();

                        // Check for Assets in payload; loaded assets go on to Creating World (18)
                        if (dis.readShort() > 0) {
                            loadGameAssets(dis);
                        }

                        // Billing models starting with "L1" decrement score once per successful
                        // request 16, persisted as record 7.
                        if (GameMain.billingModel.startsWith("L1")) {
                            GameMain.score--;
                            GameMain.instance.saveRecord(7);
                        }

                        GameMain.loadedStage = GameMain.currentStage;
                    } else {
                        // Show the message sent by the server
                        GameMain.messageTitle = "";
                        // messageTitle and messageText are set as a pair before SignupForm(3)
                        // throughout this class; here only messageText carries the server text.
                        GameMain.messageText = dis.readUTF();
                        GameMain.instance.setScreen(new SignupForm(3));
                    }
                    break;
                case 17:
                    // One byte and one int are skipped, and the three ints after them must stay in
                    // this order.
                    dis.readByte();
                    dis.readInt();
                    GameMain.bestScore = dis.readInt();
                    GameMain.stageRank = dis.readInt();
                    GameMain.overallRank = dis.readInt();
                    if (GameMain.firstRun) {
                        GameMain.firstRun = false;
                        GameMain.instance.saveRecord(1);
                    }
                    GameScreen.gameState = 16;
                    break;
                case 80:
                    GameMain.messageTitle = "";
                    GameMain.messageText = dis.readUTF();
                    GameMain.instance.setScreen(new SignupForm(3));
                    break;
                default:
                    break;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // A short or malformed reply is reported as a lost connection, as an empty one is.
            handleStatusResponse(new byte[0], type);
        } finally {
            try {
                dis.close();
                is.close();
            } catch (Exception e) {
            }
            // Runs even after a parse error, so the stale request thread is never reused by the
            // next sendRequest.
            GameMain.requestThread = null;
        }
    }

    /**
     * Parses game assets (Images, Level Data, Tile Maps) from the server response 
     * and initializes the game world.
     * @param dis DataInputStream containing the asset data.
     * @throws IOException If reading fails.
     */
    static final void loadGameAssets(DataInputStream dis) throws IOException {
        // Blocks are read strictly in wire order. Each blob has a signed-short length prefix, so
        // one blob holds at most 32767 bytes, and a negative prefix throws into the catch below.
        try {
            // Load Tile Sheet
            byte[] data = new byte[dis.readShort()];
            dis.read(data);
            GameMain.instance.canvas.tileSheet = Image.createImage(data, 0, data.length);
            GameMain.instance.canvas.sliceTiles();

            // Load Title Image
            data = new byte[dis.readShort()];
            dis.read(data);
            GameMain.weaponItemImage = Image.createImage(data, 0, data.length);

            // Load Collision Data
            GameMain.weaponData = new byte[dis.readShort()];
            dis.read(GameMain.weaponData);

            // Load Logo Image
            data = new byte[dis.readShort()];
            dis.read(data);
            GameMain.bulletImage = Image.createImage(data, 0, data.length);

            // Load Foreground/Background Data
            GameMain.bossData = new byte[dis.readShort()];
            dis.read(GameMain.bossData);
            GameMain.enemy3Data = new byte[dis.readShort()];
            dis.read(GameMain.enemy3Data);

            // Load Icon Image
            data = new byte[dis.readShort()];
            dis.read(data);
            GameMain.enemy45Image = Image.createImage(data, 0, data.length);

            // Load Pickup Data
            GameMain.pickupData = new int[dis.readByte()][1];
            for (int i = 0; i < GameMain.pickupData.length; i++) {
                // Each row carries its own byte length, replacing the placeholder row of length 1.
                // Bytes 02 03 05 06 07 01 09 give [[5,6,7],[9]].
                GameMain.pickupData[i] = new int[dis.readByte()];
                for (int j = 0; j < GameMain.pickupData[i].length; j++) {
                    // readByte is signed, so stored values range from -128 to 127, and 0xFF
                    // becomes -1.
                    GameMain.pickupData[i][j] = dis.readByte();
                }
            }

            // Load Enemy Data
            GameMain.enemyData = new int[dis.readByte()][1];
            for (int i = 0; i < GameMain.enemyData.length; i++) {
                GameMain.enemyData[i] = new int[dis.readByte()];
                for (int j = 0; j < GameMain.enemyData[i].length; j++) {
                    GameMain.enemyData[i][j] = dis.readByte();
                }
            }

            // Load Help Texts
            GameMain.helpTexts = new String[dis.readByte()][1];
            for (int i = 0; i < GameMain.helpTexts.length; i++) {
                GameMain.helpTexts[i] = new String[dis.readByte()];
                for (int j = 0; j < GameMain.helpTexts[i].length; j++) {
                    GameMain.helpTexts[i][j] = dis.readUTF();
                }
            }

            // Load Level Info
            GameMain.levelInfo = new int[dis.readByte()][1];
            for (int i = 0; i < GameMain.levelInfo.length; i++) {
                GameMain.levelInfo[i] = new int[dis.readByte()];
                for (int j = 0; j < GameMain.levelInfo[i].length; j++) {
                    GameMain.levelInfo[i][j] = dis.readByte();
                }
            }

            // Load Tile Map
            GameMain.tileMap = new byte[dis.readByte()][1];
            for (int i = 0; i < GameMain.tileMap.length; i++) {
                GameMain.tileMap[i] = new byte[dis.readShort()];
                dis.read(GameMain.tileMap[i]);
            }
            
            GameScreen.splashStartTime = System.currentTimeMillis();
            GameMain.instance.canvas.worldCreated = false;
            GameScreen.gameState = 18;
        } catch (Exception e) {
            // Every exception, including invalid image data rejected by createImage, is handled
            // here, so nothing reaches handleResponse despite the throws clause, and the world is
            // not created from the partial data.
            GameMain.messageTitle = "Server is Busy";
            GameMain.messageText = "Try again later";
            GameMain.instance.setScreen(new SignupForm(3));
        }
    }

    /**
     * Handles status responses from the server.
     * <p>
     * Shows the server's message, or continues when the status code is 3 or 20.
     * A malformed response is reported as a lost connection.
     * </p>
     * @param response The raw byte array response.
     * @param type The request ID.
     */
    public static final void handleStatusResponse(byte[] response, int type) {
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(response));
            // The two leading signed bytes must sum to 2, so 1+1, 0+2 and 3+(-1) all pass.
            int size = dis.readByte() + dis.readByte();
            dis.readByte();
            int statusCode = dis.readInt();
            // The status int is read before this check, so a response shorter than seven bytes
            // fails with an EOFException first and also ends in the time-out handler.
            if (size != 2) {
                throw new IOException();
            }
            // Codes other than 3 and 20 carry two UTF strings, stored as messageTitle and then
            // messageText.
            if (statusCode != 3 && statusCode != 20) {
                GameMain.messageTitle = dis.readUTF();
                GameMain.messageText = dis.readUTF();
                GameMain.instance.setScreen(new SignupForm(3));
            } else if (GameMain.firstRun) {
                GameScreen.gameState = 12;
            } else {
                GameMain.instance.setScreen(new SignupForm(1));
            }
        } catch (IOException ex) {
            GameMain.messageTitle = "Time Out!";
            GameMain.messageText = "Network connection lost. Please try again or try the following:\n"
                    + "1.Go somewhere with better reception\n"
                    + "2.Restart the game\n"
                    + "3.Restart your phone";
            GameMain.instance.setScreen(new SignupForm(3));
        }
    }

    /**
     * Helper to append key-value pairs to the request string.
     * Backslashes and newlines in the value are escaped with a backslash.
     * @param key The parameter name.
     * @param value The parameter value.
     */
    public static final void appendParam(String key, String value) {
        // A null key appends nothing, and a null value still writes "key=&".
        if (key != null) {
            char ch;
            GameMain.requestBuffer.append(key + "=");
            if (value != null) {
                for (int j = 0; j < value.length(); j++) {
                    // Only backslash and newline are escaped, so "a\b" becomes "a\\b". Every pair
                    // ends in '&', so the buffer always ends with a trailing '&'.
                    if ((ch = value.charAt(j)) == '\\' || ch == '\n') {
                        GameMain.requestBuffer.append('\\');
                    }
                    GameMain.requestBuffer.append(ch);
                }
            } else {
                GameMain.requestBuffer.append("");
            }
            GameMain.requestBuffer.append('&');
        }
    }
}
