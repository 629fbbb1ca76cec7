/*
 * Acts as the desktop side of the app's link: a TLS 1.2 server socket on a loopback address, with
 * key and trust material read from a PKCS12 file on disk. A daemon accept loop takes each client,
 * makes it the latest connection for send, sends it requestAuth, and starts a daemon reader that
 * queues every line it receives. Tests read those lines with await, accept a login with
 * authenticate, and push desktop messages with send or sendPage. await and idleUntil keep the
 * Robolectric main looper running while they wait, so the app's main-thread callbacks still run.
 * close ends both the server socket and the latest connection.
 */
package app.connection;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;


/** A TLS 1.2 server on loopback, 127.0.0.1 unless given (the stand-in's store) that sends requestAuth and records lines. */
public final class TestDesktopServer implements AutoCloseable {
    /**
     * Bound in the constructor; with port 0 the system picks a free port, which port() then
     * reports.
     */
    public final SSLServerSocket server;
    /**
     * Lines from every connection share this queue in arrival order; await takes them from its
     * head.
     */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /**
     * volatile because the accept thread writes it and the test thread reads it in send; it always
     * refers to the newest client only.
     */
    private volatile PrintWriter out;
    private volatile Socket socket;

    public TestDesktopServer() throws Exception {
        this("127.0.0.1", 0);
    }

    /** One on the given loopback address and port (0: a free one). */
    public TestDesktopServer(String address, int port) throws Exception {
        char[] password = "standin".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        // The path is resolved against the working directory of the test run.
        try (InputStream in = new FileInputStream("stubs/desktop-server/server.p12")) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same store provides both the server's key and the certificates it trusts.
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLSv1.2");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        // A backlog of 50 on the given address; only loopback addresses are used by the tests.
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName(address));
        // Accepting runs on a daemon thread, so the constructor returns at once and the thread
        // does not keep the JVM alive.
        Thread accept = new Thread(this::acceptLoop);
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void acceptLoop() {
        try {
            while (true) {
                // Blocks until the next client connects; once close() closes the server socket,
                // accept throws and the loop ends without a trace.
                Socket s = server.accept();
                socket = s;
                // Autoflush in PrintWriter applies only to println, printf and format, which is
                // why send flushes explicitly after print.
                out = new PrintWriter(s.getOutputStream(), true);
                // The desktop speaks first: every new connection gets requestAuth before any of
                // its lines is read.
                send("{\"type\":\"requestAuth\"}");
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                // One reader per client; it stops when the stream ends or the socket closes.
                Thread reader = new Thread(() -> {
                    try {
                        for (String line; (line = in.readLine()) != null; ) received.add(line);
                    } catch (Exception ignored) {
                    }
                });
                reader.setDaemon(true);
                reader.start();
            }
        } catch (Exception ignored) {
        }
    }

    /** The app's settings as the first-run wizard leaves them, pointing at this server. */
    public void pointSettingsHere() {
        // commit writes synchronously, so an activity started next reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Settings_Connection_IpAddress", "127.0.0.1").putString("Settings_Connection_Port_2", String.valueOf(port()))
                .putBoolean("Settings_First_Install", false).commit();
    }

    /** Waits for the app's login and accepts it, as the desktop does; returns the login. */
    public JSONObject authenticate() throws Exception {
        // await returns null after 10 s without a login, which becomes an AssertionError here.
        String login = await("supplyAuthInfo");
        if (login == null) throw new AssertionError("no login");
        send("{\"type\":\"authenticated\"}");
        // Returns only once ConnectionManager reports connected, so callers can rely on that
        // state, or fail after 20 s.
        idleUntil(() -> ConnectionManager.connectionState == ConnectionState.STATE_CONNECTED);
        return new JSONObject(login);
    }

    /** Sends a page as the desktop's loadPage. */
    public void sendPage(String pageJson) {
        // pageJson is inserted raw, so it must be the text of a JSON object and not a quoted
        // string.
        send("{\"type\":\"loadPage\",\"pageJson\":" + pageJson + "}");
    }

    /** Sends one line to the latest connection. */
    public void send(String line) {
        // Needs a client to have connected, because out stays null until the first accept.
        out.print(line + "\n");
        out.flush();
    }

    /**
     * The next received line that contains the text, or null after 10 s. The main looper runs
     * meanwhile, so that the app's callbacks (billing, connection state) go on.
     */
    public String await(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Lines that do not contain the text are taken off the queue and discarded.
            String line = received.poll(20, TimeUnit.MILLISECONDS);
            if (line != null && line.contains(text)) return line;
        }
        return null;
    }

    /** Runs the main looper until the value is there (not null, not false); background work goes on meanwhile. */
    public static <T> T idleUntil(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20_000;
        T result;
        // Keeps waiting while the value is null or Boolean.FALSE; any other value, such as true or
        // an object, ends the wait and is returned.
        while ((result = value.get()) == null || Boolean.FALSE.equals(result)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        return result;
    }

    @Override
    public void close() throws Exception {
        // Closing the server socket ends the accept loop, and closing the latest socket ends its
        // reader.
        server.close();
        if (socket != null) socket.close();
    }
}
