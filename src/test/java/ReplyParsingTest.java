/*
 * Feeds NetworkHandler malformed and edge-case replies, either directly or through a loopback
 * HttpServer the game is proxied to. It checks the message screen each reply brings up, the state
 * it leaves, and how often a failing request is sent. Replies follow GameServerStub's layout: two
 * bytes that sum to 2, then '<' and a status int for a status reply.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;

/** The error paths of the replies NetworkHandler and HttpRequestThread read. */
public class ReplyParsingTest {

    @BeforeClass
    public static void start() {
        Emulator.start(Emulator.JAD);
    }

    /**
     * Keeps only each int's low byte, so -1 becomes 0xFF.
     */
    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Waits for the message form with this title and takes it away with Done. */
    static void shows(String title) {
        Emulator.waitFor(title, () -> title.equals(Emulator.current().getTitle()));
        Emulator.command("Done");
        // Returns only once the canvas is current again, so the next step starts from the game
        // screen.
        Emulator.waitFor("the canvas", () -> Emulator.current() == GameMain.instance.canvas);
    }

    @Test
    public void emptyShortOrBadlySummedStatusRepliesShowTimeOut() {
        NetworkHandler.handleStatusResponse(new byte[0], 16);
        shows("Time Out!");
        // 1 + 1 makes 2 and '<' marks a status, but only two of the four status bytes follow.
        NetworkHandler.handleStatusResponse(bytes(1, 1, '<', 0, 0), 16);
        shows("Time Out!");
        // A complete status reply whose first two bytes sum to 1, not 2.
        NetworkHandler.handleStatusResponse(bytes(0, 1, '<', 0, 0, 0, 9), 16);
        shows("Time Out!");
    }

    @Test
    public void statusCodesShowTheirMessageOrAskForTheLoginAgain() throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        // 3 + (-1) sums to 2; status 7 carries a title and a message, and the title names the form
        // shown.
        out.write(bytes(3, -1, '<'));
        out.writeInt(7);
        out.writeUTF("Maintenance");
        out.writeUTF("Back soon");
        NetworkHandler.handleStatusResponse(reply.toByteArray(), 16);
        shows("Maintenance");

        GameMain.firstRun = true;
        // 2 + 0 also sums to 2; status 20 with firstRun set moves straight to state 12.
        NetworkHandler.handleStatusResponse(bytes(2, 0, '<', 0, 0, 0, 20), 16);
        assertEquals(12, GameScreen.gameState);
        GameMain.firstRun = false;
        // Status 3, the stub's answer to a wrong password, brings up Login when firstRun is clear.
        NetworkHandler.handleStatusResponse(bytes(1, 1, '<', 0, 0, 0, 3), 16);
        Emulator.waitFor("the login form", () -> "Login".equals(Emulator.current().getTitle()));
        GameMain.instance.setScreen(GameMain.instance.canvas);
        Emulator.waitFor("the canvas", () -> Emulator.current() == GameMain.instance.canvas);
    }

    @Test
    public void stageDataThatIsNotAnImageShowsServerIsBusy() throws IOException {
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        // A stage reply laid out as the stub writes one, but with a single four-byte asset of 1 2
        // 3 4 that is not an image.
        out.write(bytes(1, 1, 0));
        out.writeBoolean(true);
        out.writeBoolean(false);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(4);
        out.write(bytes(1, 2, 3, 4));
        GameScreen.gameState = 13;
        NetworkHandler.handleResponse(reply.toByteArray(), 16);
        // no world is created from it
        assertEquals(13, GameScreen.gameState);
        shows("Server is Busy");
    }

    /** A loopback server for the game's requests, each handled by the handler. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        // Port 0 lets the system pick a free port, which proxyTo then points the game's HTTP
        // traffic at.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        Emulator.proxyTo(server.getAddress().getPort());
        return server;
    }

    /** Answers the request with these bytes. */
    static void reply(HttpExchange exchange, byte[] reply) throws IOException {
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream body = exchange.getResponseBody();
        body.write(reply);
        body.close();
    }

    @Test
    public void aReplyWhoseFirstBytesDoNotSumToTwoIsSentThreeTimesMore() throws IOException {
        AtomicInteger sent = new AtomicInteger();
        HttpServer server = serve(exchange -> {
            sent.incrementAndGet();
            exchange.getRequestBody().close();
            // 1 + 2 sums to 3, so every reply is rejected and the request is sent again.
            reply(exchange, bytes(1, 2, 0));
        });
        GameMain.playerName = "REX";
        NetworkHandler.sendRequest(80);
        Emulator.waitFor("the retries", () -> sent.get() == 4 && GameMain.requestThread == null);
        // The pause gives a fifth send time to arrive before the count is checked.
        Emulator.sleep(300);
        shows("Time Out!");
        assertEquals(4, sent.get());
        server.stop(0);
    }

    @Test
    public void aFailedRequestAfterAGoodReplyIsStillSentThreeTimesMore() throws IOException {
        AtomicInteger sent = new AtomicInteger();
        HttpServer server = serve(exchange -> {
            exchange.getRequestBody().close();
            // Only the first request gets a good status reply; every later one fails with 500 and
            // no body.
            if (sent.incrementAndGet() > 1) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
            reply(exchange, bytes(1, 1, '<', 0, 0, 0, 20));
        });
        GameMain.playerName = "REX";
        GameMain.firstRun = true;
        NetworkHandler.sendRequest(80);
        Emulator.waitFor("the status reply", () -> GameScreen.gameState == 12);
        // the same request thread sends the next request
        NetworkHandler.sendRequest(80);
        shows("Time Out!");
        // One good send, then one send plus three resends for the second request: the first reply
        // did not use up the retries.
        assertEquals(5, sent.get());
        GameMain.firstRun = false;
        server.stop(0);
    }
}
