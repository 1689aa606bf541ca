/*
 * Stand-in for the game's server, which can't be had: a plain HTTP server on a loopback port that
 * answers the requests NetworkHandler and HttpRequestThread send, in the replies they read. It
 * keeps accounts and submitted scores in memory, builds a plain world of four levels with blank
 * placeholder images for stages 2 and 3, refuses the trial's paid stages 4 and 5 (nothing has
 * been bought), and has no plays left to sell. The game reaches it through
 * -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<its port>.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class GameServerStub implements HttpHandler {

    /** Width and height of every level, in 16 px tiles; the floor is rows 10 and below. */
    static final int WIDTH = 30, HEIGHT = 14, FLOOR = 10;

    /** Frame width and height of each stage's boss sheet, as EnemyManager.loadBoss cuts it. */
    static final int[][] BOSS_FRAMES = { { 28, 28 }, { 28, 28 }, { 32, 32 }, { 20, 32 }, { 24, 24 } };

    private final HttpServer server;
    private final Map<String, String> passwords = new HashMap<String, String>();
    /** Each name's best total on each of the five stages. */
    private final Map<String, int[]> bests = new HashMap<String, int[]>();

    public GameServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/app/MobRequestServlet", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        GameServerStub stub = new GameServerStub(Integer.parseInt(args[0]));
        System.out.println("game server stand-in on 127.0.0.1:" + stub.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Whether the name has bought the paid stages: nothing is sold here. */
    protected boolean paid(String name) {
        return false;
    }

    public void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        synchronized (this) {
            reply = answer(parse(exchange.getRequestBody()));
        }
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream body = exchange.getResponseBody();
        body.write(reply);
        body.close();
    }

    /** Reads the body's key=value pairs, undoing NetworkHandler.appendParam's backslashes. */
    static Map<String, String> parse(InputStream in) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0;) {
            raw.write(b);
        }
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : raw.toString("ISO-8859-1").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1).replaceAll("\\\\(.)", "$1"));
            }
        }
        return params;
    }

    byte[] answer(Map<String, String> request) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String name = request.get("nam");
        String password = request.get("pwd");
        int type = Integer.parseInt(request.get("req"));
        // every request but 14 needs the name's password: refused, the reply is status 3
        boolean refused = type != 14 && (password == null || !password.equals(passwords.get(name)));
        // two bytes that sum to 2, then '<' for a status reply or another byte
        out.write(new byte[] { 1, 1, (byte) (refused ? '<' : 0) });
        if (refused) {
            out.writeInt(3);
        } else if (type == 14) {
            String held = passwords.get(name);
            if (held == null || held.equals(password)) {
                passwords.put(name, password);
                out.writeByte(0);
                out.writeInt(0);
            } else {
                out.writeByte(1);
                out.writeUTF("The name " + name + " is taken. Please choose another.");
            }
        } else if (type == 16) {
            int stage = Integer.parseInt(request.get("stg"));
            if (stage >= 3 && !paid(name)) {
                out.writeBoolean(false);
                out.writeUTF("Stage " + (stage + 1) + " must be purchased before it can be played.");
            } else {
                out.writeBoolean(true);
                out.writeBoolean(false);
                out.writeShort(0);
                out.writeShort(1);
                writeStage(out, stage);
            }
        } else if (type == 17) {
            int stage = Integer.parseInt(request.get("stg"));
            int[] mine = bests.get(name);
            if (mine == null) {
                bests.put(name, mine = new int[5]);
            }
            mine[stage] = Math.max(mine[stage], Integer.parseInt(request.get("ths")));
            int stageRank = 1;
            int overallRank = 1;
            for (int[] other : bests.values()) {
                if (other[stage] > mine[stage]) {
                    stageRank++;
                }
                if (sum(other) > sum(mine)) {
                    overallRank++;
                }
            }
            out.writeByte(0);
            out.writeInt(0);
            out.writeInt(mine[stage]);
            out.writeInt(stageRank);
            out.writeInt(overallRank);
        } else {
            out.writeUTF("You have no plays left.");
        }
        return bytes.toByteArray();
    }

    private static int sum(int[] totals) {
        int sum = 0;
        for (int total : totals) {
            sum += total;
        }
        return sum;
    }

    /** The assets and levels of a stage, in NetworkHandler.loadGameAssets' order. */
    private static void writeStage(DataOutputStream out, int stage) throws IOException {
        int[] boss = BOSS_FRAMES[stage];
        blob(out, png(160, 64, 0x556B2F));          // tile sheet: 40 tiles of 16 x 16
        blob(out, png(16, 16, 0x5AA0DC));           // weapon pickup
        blob(out, png(7 * 20, 20, 0x5AA0DC));       // weapon sheet: 7 frames of 20 x 20
        blob(out, png(3 * 12, 12, 0xFF5000));       // bullet sheet: 3 frames of 12 x 12
        blob(out, png(9 * boss[0], boss[1], 0x780000)); // boss sheet: 9 frames
        blob(out, png(14 * 20, 20, 0x8C2828));      // enemy 3 sheet: 14 frames of 20 x 20
        blob(out, png(2 * 16, 16, 0xC83CC8));       // enemy 4 and 5 sheet: 2 frames of 16 x 16

        // pickups: health, shield, coin, 1UP and weapon, a count and tile pairs each
        int[] pickups = { 1, 4, FLOOR - 1, 1, 6, FLOOR - 1, 1, 8, FLOOR - 1, 1, 10, FLOOR - 1, 1, 12, FLOOR - 1 };
        // enemies of types 1 to 5 the same way
        int[] enemies = { 1, 15, FLOOR - 2, 1, 18, FLOOR - 1, 1, 21, FLOOR - 2, 1, 24, FLOOR - 1, 1, 27, 3 };
        rows(out, pickups);
        rows(out, enemies);
        out.writeByte(4);
        for (int level = 0; level < 4; level++) {
            out.writeByte(0);
        }
        out.writeByte(4);
        for (int level = 0; level < 4; level++) {
            // width, height, spawn tile, then the levels through the top, bottom, left and right
            int right = level < 3 ? level + 1 : -1;
            writeBytes(out, new int[] { WIDTH, HEIGHT, 1, FLOOR - 2, -1, -1, -1, right });
        }
        out.writeByte(4);
        for (int level = 0; level < 4; level++) {
            byte[] tiles = new byte[WIDTH * HEIGHT];
            for (int i = FLOOR * WIDTH; i < tiles.length; i++) {
                tiles[i] = 1;
            }
            out.writeShort(tiles.length);
            out.write(tiles);
        }
    }

    private static void rows(DataOutputStream out, int[] row) throws IOException {
        out.writeByte(4);
        for (int level = 0; level < 4; level++) {
            writeBytes(out, row);
        }
    }

    private static void writeBytes(DataOutputStream out, int[] values) throws IOException {
        out.writeByte(values.length);
        for (int value : values) {
            out.writeByte(value);
        }
    }

    private static void blob(DataOutputStream out, byte[] data) throws IOException {
        out.writeShort(data.length);
        out.write(data);
    }

    /** A blank placeholder: one flat colour. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
