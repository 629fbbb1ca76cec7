/*
 * Probes one host and port for a server. It opens a TLS socket, starts a ReaderThread that feeds a
 * DiscoveryListener, then sleeps until scanning is cleared. The listener reports found or failure
 * through DiscoveryCallback and calls close, which shuts the socket, writer and reader and sets
 * scanning false, releasing run's loop. Any exception during setup reports failure and closes at
 * once.
 */
package app.connection;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;

import javax.net.ssl.SSLSocket;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.connection.ConnectionHelper;
import app.ui.ToolUtil;

import app.background.Logger;

import rils.apps.touchportal.R;

public final class DiscoveryThread extends Thread {
    public final String tag;
    public final String ip;
    public final int port;
    public final Context context;
    public final DiscoveryCallback callback;
    public SSLSocket socket;
    public PrintWriter writer;
    public ReaderThread reader;
    public final JSONObject discoveryMessage;
    /**
     * Volatile because close clears it from the reader's thread while this thread polls it.
     */
    public volatile boolean scanning;

    public DiscoveryThread(String ip, int port, Context context, DiscoveryCallback callback) throws JSONException {
        this.tag = "Scanning";
        this.discoveryMessage = new JSONObject().put("type", "discovery");
        this.scanning = true;
        this.ip = ip;
        this.port = port;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each resource is null-checked and then nulled, so a second call, from the listener and the
     * setup catch block, only clears scanning again.
     */
    public final void close() throws IOException {
        SSLSocket socket = this.socket;
        if (socket != null) {
            socket.close();
        }
        this.socket = null;
        PrintWriter writer = this.writer;
        if (writer != null) {
            writer.close();
        }
        this.writer = null;
        ReaderThread reader = this.reader;
        if (reader != null) {
            reader.kill();
        }
        this.reader = null;
        this.scanning = false;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1L);
            Logger.log(this.tag, "Scanning for Touch Portal on " + this.ip + " on port " + this.port + "...");
            try {

                InputStream goodImageStream;
                // On API level 17 and above the plain raw resources are used, and on older
                // versions the _v1 ones; both streams go to createTlsSocket.
                int apiLevel = Build.VERSION.SDK_INT;
                if (apiLevel >= 17) {
                    goodImageStream = context.getResources().openRawResource(R.raw.test_image2_good);
                } else {
                    goodImageStream = context.getResources().openRawResource(R.raw.test_image2_good_v1);
                }
                InputStream badImageStream = apiLevel >= 17 ? this.context.getResources().openRawResource(R.raw.test_image_bad) : this.context.getResources().openRawResource(R.raw.test_image_bad_v1);

                String key = ToolUtil.buildKey();
                if (key != null) {
                    SSLSocket socket = ConnectionHelper.createTlsSocket(InetAddress.getByName(this.ip), this.port, goodImageStream, badImageStream, key, 2000);
                    // The socket is stored before it is configured, so close can reach it if a
                    // later step throws.
                    this.socket = socket;
                    // A read timeout of 0 makes reads block indefinitely. The buffers are 2 MiB
                    // for receive and 1 MiB for send, and TCP_NODELAY sends short lines without
                    // batching.
                    socket.setSoTimeout(0);
                    socket.setUseClientMode(true);
                    socket.setReceiveBufferSize(2097152);
                    socket.setSendBufferSize(1048576);
                    socket.setTcpNoDelay(true);
                    OutputStream output = socket.getOutputStream();
                    this.writer = new PrintWriter(output);

                    InputStream input = socket.getInputStream();
                    final DiscoveryListener discovery = new DiscoveryListener(this);
                    this.reader = new ReaderThread(input, discovery);
                    this.reader.start();
                }

            } catch (Exception e) {
                // Any setup failure, such as an unresolvable host or a TLS error, reports failure
                // for this ip and closes whatever was opened.
                this.callback.onFailure(this.ip);
                close();
            }
            // Polls every 100 ms until close clears scanning.
            while (this.scanning) {
                Thread.sleep(100L);
            }
        } catch (Throwable th) {
            // Rethrows unchanged, including an InterruptedException from the sleeps.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface DiscoveryCallback {
        void onFailure(String ip);

        void onFound(String ip);
    }
}
