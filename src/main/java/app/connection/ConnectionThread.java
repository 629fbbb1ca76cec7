/*
 * Runs one client connection on its own thread. run() reads the connection type and port from
 * shared preferences: USB uses the loopback address, and Wi-Fi uses the saved IP. It then opens a
 * TLS socket through ConnectionHelper, starts a ReaderThread whose callbacks come back into this
 * object, and loops forever sending queued lines through the writer. Other threads share state
 * with the loop through messageQueue, the volatile running flag, and the writer/socket pair that
 * closeConnection closes and nulls. changeState keeps the connecting and reconnecting flags in
 * step and reports transitions to the Listener. The static helpers build a random session token
 * and encrypt text into three Base64 pieces.
 */
package app.connection;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rils.apps.touchportal.R;

import app.background.Logger;
import app.billing.BillingManager;
import app.net.connection.ConnectionHelper;
import app.ui.ConnectionSettingsKt;
import app.ui.ContextActionRunnable;
import app.ui.ToolUtil;

import kotlin.Triple;

public final class ConnectionThread extends Thread {
    /**
     * Set in run() once the TLS socket exists; closeConnection closes it and sets it back to null.
     */
    public SSLSocket socket;
    public PrintWriter writer;
    /**
     * Created after the handshake with a ClientMessageListener bound to this object, then started.
     */
    public ReaderThread reader;
    /**
     * closeConnection cancels and clears this timer along with the writer and socket.
     */
    public Timer timer;
    public final String deviceIp;
    public final Context context;
    public final String[] extras;
    public final Listener listener;
    public final long timeoutMillis;
    public final String TAG;
    public final JSONObject closeMessage;
    public final JSONObject pingMessage;
    /**
     * Volatile because disconnect() clears it from another thread while run() polls it at every
     * loop pass.
     */
    public volatile boolean running;
    /**
     * Synchronized list used as a FIFO. Other threads append lines, and the run loop removes index
     * 0, one line per pass.
     */
    public final List<String> messageQueue;
    /**
     * Compared by the run loop and replaced by changeState on every call, including calls that
     * notify nobody.
     */
    public ConnectionState state;
    public long lastMessageTime;
    public final String role;
    /**
     * Set when a connect attempt starts, and cleared by changeState when the state becomes
     * connected, not connected or waiting for user input. While it is set, a new run() skips
     * connecting.
     */
    public final AtomicBoolean connecting;
    /**
     * Set by changeState when leaving STATE_CONNECTED. Cleared on reaching connected or waiting
     * for user input.
     */
    public final AtomicBoolean reconnecting;
    public int port;
    public String ip;

    /**
     * Builds 41 characters, each drawn uniformly from a 62-symbol alphabet. With purchase flags,
     * index 1 is overwritten with one of four layout markers. Six other positions, chosen by that
     * layout, each get one of two fixed characters depending on BillingManager.isOwned for a
     * product. Every replacement swaps exactly one character, so the length stays 41. For example,
     * with layout 0 and the full version owned, index 1 becomes "a" and index 5 becomes "y".
     */
    public static String generateToken(boolean withPurchaseFlags) {
        Random random = new SecureRandom();
        // Characters a-z, A-Z, then 0-9
        List<Character> characters = new ArrayList<>();
        addRange(characters, 'a', 'z');
        addRange(characters, 'A', 'Z');
        addRange(characters, '0', '9');
        String token = "";
        // Each pass picks from characters.size(), which is 26 + 26 + 10 = 62.
        for (int i = 0; i < 41; i++) {
            token = token + characters.get(random.nextInt(characters.size()));
        }
        if (withPurchaseFlags) {
            // The character at index 1 tells which layout the purchase flags use
            int layout = random.nextInt(4);
            if (layout == 0) {
                token = replaceRange(token, 1, 2, "a");
                token = replaceRange(token, 5, 6,
                        BillingManager.isOwned("touchportal_full_version") ? "y" : "3");
                token = replaceRange(token, 6, 7,
                        !BillingManager.isOwned("tp_graphics_upgrade_icon_editor") ? "Z" : "i");
                token = replaceRange(token, 13, 14,
                        !BillingManager.isOwned("tp_graphics_upgrade_edge") ? "L" : "9");
                token = replaceRange(token, 16, 17,
                        BillingManager.isOwned("tp_graphics_upgrade_rgb") ? "b" : "c");
                token = replaceRange(token, 19, 20,
                        !BillingManager.isOwned("tp_graphics_upgrade_retro_scifi") ? "3" : "w");
                token = replaceRange(token, 26, 27,
                        !BillingManager.isOwned("tp_upgrade_multiple_devices") ? "k" : "Y");
            } else if (layout == 1) {
                token = replaceRange(token, 1, 2, "f");
                token = replaceRange(token, 25, 26,
                        BillingManager.isOwned("touchportal_full_version") ? "r" : "3");
                token = replaceRange(token, 6, 7,
                        !BillingManager.isOwned("tp_graphics_upgrade_icon_editor") ? "S" : "p");
                token = replaceRange(token, 12, 13,
                        !BillingManager.isOwned("tp_graphics_upgrade_edge") ? "j" : "9");
                token = replaceRange(token, 17, 18,
                        BillingManager.isOwned("tp_graphics_upgrade_rgb") ? "a" : "c");
                token = replaceRange(token, 2, 3,
                        !BillingManager.isOwned("tp_graphics_upgrade_retro_scifi") ? "4" : "v");
                token = replaceRange(token, 23, 24,
                        !BillingManager.isOwned("tp_upgrade_multiple_devices") ? "u" : "8");
            } else if (layout == 2) {
                token = replaceRange(token, 1, 2, "1");
                token = replaceRange(token, 4, 5,
                        BillingManager.isOwned("touchportal_full_version") ? "l" : "j");
                token = replaceRange(token, 8, 9,
                        !BillingManager.isOwned("tp_graphics_upgrade_icon_editor") ? "N" : "Y");
                token = replaceRange(token, 16, 17,
                        BillingManager.isOwned("tp_graphics_upgrade_edge") ? "E" : "8");
                token = replaceRange(token, 20, 21,
                        BillingManager.isOwned("tp_graphics_upgrade_rgb") ? "q" : "w");
                token = replaceRange(token, 21, 22,
                        !BillingManager.isOwned("tp_graphics_upgrade_retro_scifi") ? "t" : "3");
                token = replaceRange(token, 33, 34,
                        !BillingManager.isOwned("tp_upgrade_multiple_devices") ? "0" : "p");
            } else if (layout == 3) {
                token = replaceRange(token, 1, 2, "i");
                token = replaceRange(token, 3, 4,
                        BillingManager.isOwned("touchportal_full_version") ? "g" : "h");
                token = replaceRange(token, 5, 6,
                        BillingManager.isOwned("tp_graphics_upgrade_icon_editor") ? "6" : "J");
                token = replaceRange(token, 7, 8,
                        BillingManager.isOwned("tp_graphics_upgrade_edge") ? "m" : "6");
                token = replaceRange(token, 9, 10,
                        BillingManager.isOwned("tp_graphics_upgrade_rgb") ? "n" : "8");
                token = replaceRange(token, 13, 14,
                        BillingManager.isOwned("tp_graphics_upgrade_retro_scifi") ? "v" : "1");
                token = replaceRange(token, 17, 18,
                        BillingManager.isOwned("tp_upgrade_multiple_devices") ? "D" : "8");
            } else {
                return token;
            }
        }
        return token;
    }

    /**
     * Both ends are inclusive, so 'a' to 'z' adds 26 entries in code-point order.
     */
    private static void addRange(List<Character> characters, char first, char last) {
        for (char c = first; c <= last; c++) {
            characters.add(c);
        }
    }

    /**
     * Keeps text[0, start), inserts the replacement, then keeps text[end, length). For example,
     * ("abcd", 1, 2, "X") gives "aXcd". It needs 0 <= start <= end <= length, or
     * StringBuilder.append throws IndexOutOfBoundsException.
     */
    private static String replaceRange(String text, int start, int end, String replacement) {
        StringBuilder builder = new StringBuilder();
        builder.append(text, 0, start);
        builder.append(replacement);
        builder.append(text, end, text.length());
        return builder.toString();
    }

    private static String trimWhitespace(String text) {
        int start = 0;
        int end = text.length();
        while (start < end && isWhitespace(text.charAt(start))) {
            start++;
        }
        while (end > start && isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.substring(start, end);
    }

    private static boolean isWhitespace(char c) {
        // isSpaceChar adds the Unicode space separators, such as no-break space, that
        // Character.isWhitespace leaves out.
        return Character.isWhitespace(c) || Character.isSpaceChar(c);
    }

    /**
     * Encrypts the text with a random IV prefixed and returns the Base64 form split into three parts.
     */
    public static Triple<String, String, String> encrypt(String text) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The transformation is assembled as getAlgorithm(), File.separator, a mode name,
        // File.separator, then a padding name, with a final rewrite on the getInstance line. On
        // Android, File.separator is "/", which gives the usual algorithm/mode/padding form.
        StringBuilder builder = new StringBuilder().append(getAlgorithm()).append(File.separator);
        StringBuilder modeBuilder = new StringBuilder();
        for (int i = 1; i < 3; i++) {
            modeBuilder.append("C");
        }
        modeBuilder.insert(1, "B");
        StringBuilder transformationBuilder = builder.append(modeBuilder.toString()).append(File.separator);
        StringBuilder paddingBuilder = new StringBuilder();
        paddingBuilder.append("PACKAGE");
        paddingBuilder.append(modeBuilder);
        paddingBuilder.deleteCharAt(1);
        paddingBuilder.deleteCharAt(3);
        paddingBuilder.deleteCharAt(1);
        // This value is reused as the start of the key loop below, so that loop runs for 2 and 3
        // only.
        int index = 2;
        paddingBuilder.delete(2, 6);
        String transformation = transformationBuilder.append(paddingBuilder.append("SetPadding")).toString();
        Cipher cipher = Cipher.getInstance(transformation.replace("Set", "S5"));
        // A fresh 16-byte IV from SecureRandom on every call means the same text encrypts
        // differently each time. The receiver has to take the first 16 decoded bytes as the IV.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        IvParameterSpec spec = new IvParameterSpec(iv);
        StringBuilder keyBuilder = new StringBuilder();
        for (; index < 4; index++) {
            keyBuilder.append(index);
            keyBuilder.append("F");
        }
        keyBuilder.insert(0, "J4va");
        keyBuilder.insert(0, "b");
        String keyBytesString = keyBuilder.toString();
        String keyString = keyBuilder.append(keyBytesString.replace("va", "t")).toString();
        String keyText = keyString.replace("va", "t");
        // The key is the UTF-8 bytes of the assembled string. If its length is not a key size the
        // algorithm accepts, cipher.init throws InvalidKeyException.
        byte[] keyBytes = keyText.getBytes(StandardCharsets.UTF_8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, getAlgorithm()), spec);
        byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = cipher.doFinal(textBytes);
        int length = encrypted.length;
        // copyOf extends the IV with zeros up to 16 + length, and arraycopy then fills from offset
        // 16. For example, 32 ciphertext bytes give a 48-byte result laid out as IV followed by
        // ciphertext.
        byte[] result = Arrays.copyOf(iv, 16 + length);
        System.arraycopy(encrypted, 0, result, 16, length);
        // Base64.DEFAULT wraps lines and ends with a newline, so the pieces can contain line
        // breaks.
        String encoded = Base64.encodeToString(result, Base64.DEFAULT);
        // Integer division leaves any remainder in the third piece. For example, 65 characters
        // split into 21, 21 and 23. Joining the three in order restores the encoded string.
        int partLength = encoded.length() / 3;
        String first = encoded.substring(0, partLength);
        int secondEnd = partLength * 2;
        String second = encoded.substring(partLength, secondEnd);
        String third = encoded.substring(secondEnd);
        return new Triple<>(first, second, third);
    }

    @Override
    public final void run() {
        // Every throwable, including InterruptedException from the sleeps, is rethrown unchecked
        // through sneakyThrow and ends the thread.
        try {
            Logger.log("TP_TEST", "Reconnecting = false");
            ConnectionState notConnected = ConnectionState.STATE_NOT_CONNECTED;
            Context context = this.context;
            String host;
            if ("USB".equals(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("Settings_connection_type", "WiFi"))) {
                port = ConnectionSettingsKt.getUsbPort(context);
                // USB mode always targets the loopback address, with the port from getUsbPort.
                host = "127.0.0.1";
            } else {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                int parsedPort;
                try {
                    String portText = defaultSharedPreferences.getString("Settings_Connection_Port_2", "12135");
                    if (portText != null) {
                        // A blank or non-numeric value throws NumberFormatException. The handler
                        // casts context to Activity to post a UI notice, so here the context must
                        // be an Activity. Both that path and a null string fall back to 12135.
                        parsedPort = Integer.parseInt(trimWhitespace(portText));
                    } else {
                        parsedPort = 12135;
                    }
                } catch (NumberFormatException e) {
                    ((Activity) context).runOnUiThread(new ContextActionRunnable(context, 0));
                    parsedPort = 12135;
                }
                port = parsedPort;
                host = ConnectionSettingsKt.getIpAddress(context);
            }
            // The ip and port given to the constructor are replaced here on every run.
            ip = host;
            Logger.log("TP_TEST", "Reconnecting Connect()");
            AtomicBoolean connecting = this.connecting;
            String tag = this.TAG;
            // If an attempt is already in progress, connecting is skipped and the thread goes
            // straight to the send loop.
            if (connecting.get()) {
                Logger.log("TP_TEST", "Connect() - already connecting?");
            } else {
                connecting.set(true);
                Logger.log(tag, "Connecting to " + ip + " on port " + port + "...");
                // On success, break connect skips closeConnection. Every failure path ends the
                // failed block and reaches closeConnection below, so a half-opened socket is not
                // kept.
                connect:
                {
                    failed:
                    {
                        try {
                            int sdk = Build.VERSION.SDK_INT;
                            InputStream goodImageStream;
                            if (sdk >= 17) {
                                goodImageStream = context.getResources().openRawResource(R.raw.test_image2_good);
                            } else {
                                goodImageStream = context.getResources().openRawResource(R.raw.test_image2_good_v1);
                            }
                            InputStream badImageStream;
                            if (sdk >= 17) {
                                badImageStream = context.getResources().openRawResource(R.raw.test_image_bad);
                            } else {
                                badImageStream = context.getResources().openRawResource(R.raw.test_image_bad_v1);
                            }
                            String password = ToolUtil.buildKey();
                            // When buildKey returns null, no socket is created, and the code still
                            // leaves through break connect. The writer stays null and the send
                            // loop removes queued lines without writing them.
                            if (password != null) {
                                SSLSocket sslSocket = ConnectionHelper.createTlsSocket(InetAddress.getByName(ip), port,
                                        goodImageStream, badImageStream, password, 5000);
                                socket = sslSocket;
                                // A zero read timeout lets the reader block indefinitely between
                                // messages. Keep-alive and the 1 MiB buffers suit a long-lived
                                // stream, and TCP_NODELAY sends each short line at once.
                                sslSocket.setSoTimeout(0);
                                sslSocket.setKeepAlive(true);
                                sslSocket.setUseClientMode(true);
                                sslSocket.setReceiveBufferSize(1048576);
                                sslSocket.setSendBufferSize(1048576);
                                sslSocket.setTcpNoDelay(true);
                                // The handshake runs here, not on the first read, so that a port that does not
                                // speak TLS gets the wrong-port answer (12134) below.
                                sslSocket.startHandshake();
                                OutputStream outputStream = sslSocket.getOutputStream();
                                this.writer = new PrintWriter(outputStream);
                                InputStream inputStream = sslSocket.getInputStream();
                                ClientMessageListener callback = new ClientMessageListener(this);
                                this.reader = new ReaderThread(inputStream, callback);
                                // The state changes before the reader starts, so any reply it
                                // handles already sees STATE_AUTHENTICATING.
                                changeState(ConnectionState.STATE_AUTHENTICATING, 0, "Started the connection");
                                ReaderThread reader = this.reader;
                                if (reader != null) {
                                    reader.start();
                                }
                            }
                            break connect;
                        } catch (SocketTimeoutException e) {
                            Logger.log(tag, "Connection timed out. Is Touch Portal running on your network?");
                            changeState(notConnected, 1, "Connection Timed Out");
                        } catch (Exception e) {
                            String message = e.getMessage();
                            if (message != null) {
                                Logger.log(tag, "ERROR: ".concat(message));
                                ConnectionState waitForUserInput = ConnectionState.STATE_NOT_CONNECTED_WAIT_FOR_USER_INPUT;
                                // These substring matches on the exception text map to codes 12134
                                // and 15156 with the wait-for-user-input state. changeState then
                                // keeps that state when later not-connected updates arrive.
                                if (message.contains("TLS")) {
                                    changeState(waitForUserInput, 12134, "Wrong port maybe?");
                                    break failed;
                                }
                                if (message.contains("ENETUNREACH")) {
                                    changeState(waitForUserInput, 15156, "No network?");
                                    break failed;
                                }
                            }
                            // Any other failure reports code 7; only the message text differs
                            // between USB and Wi-Fi.
                            if ("USB".equals(PreferenceManager.getDefaultSharedPreferences(context)
                                    .getString("Settings_connection_type", "WiFi"))) {
                                changeState(notConnected, 7, "USB Connection Fail due to Exception");
                                break failed;
                            }
                            changeState(notConnected, 7, "Connection Fail due to Exception");
                            e.printStackTrace();
                            break failed;
                        }
                    }
                    closeConnection();
                }
            }
            // Each pass sends at most one queued line and then sleeps 2 ms. When the queue is
            // empty and the state is not connected, it sleeps an extra 4 s, so a new line can wait
            // up to about 4 s.
            while (running) {
                List<String> queue = this.messageQueue;
                if (queue.size() > 0) {
                    String message = queue.remove(0);
                    if (message != null) {
                        String logText;
                        // Pings are logged with a short fixed text so the log does not fill with
                        // ping bodies.
                        if (message.contains("\"ping\"")) {
                            logText = "Ping Send";
                        } else {
                            logText = "Message send: ".concat(message);
                        }
                        Logger.log(tag, logText);
                        PrintWriter writer = this.writer;
                        if (writer != null) {
                            // println ends each message with a line separator, making the stream
                            // newline-delimited. The flush pushes it out immediately.
                            writer.println(message);
                            writer.flush();
                        }
                    }
                } else if (state == notConnected) {
                    Thread.sleep(4000L);
                }
                Thread.sleep(2L);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * ip and port are only starting values, because run() overwrites both from preferences.
     * JSONException from put is rethrown unchecked through sneakyThrow.
     */
    public ConnectionThread(String ip, int port, String deviceIp, boolean primary, Context context, String[] extras,
            Listener listener) {
        try {
            this.deviceIp = deviceIp;
            this.context = context;
            this.extras = extras;
            this.listener = listener;
            timeoutMillis = 10000L;
            TAG = "MultiConnection";
            JSONObject close = new JSONObject();
            close.put("type", "close");
            closeMessage = close;
            JSONObject ping = new JSONObject();
            ping.put("type", "ping");
            pingMessage = ping;
            running = true;
            // The list is synchronized because producers and the run loop touch it from different
            // threads.
            messageQueue = Collections.synchronizedList(new ArrayList<>());
            state = ConnectionState.STATE_NOT_CONNECTED;
            lastMessageTime = System.currentTimeMillis();
            role = primary ? "Primary" : "Secondary";
            connecting = new AtomicBoolean(false);
            reconnecting = new AtomicBoolean(false);
            this.port = port;
            this.ip = ip;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the same fixed name on every call. encrypt passes it both as the transformation
     * prefix and as the SecretKeySpec algorithm, so the key and cipher always agree.
     */
    public static String getAlgorithm() {
        StringBuilder builder = new StringBuilder();
        builder.append((char) (int) Math.sqrt(4225.0));
        String upper = "EntityClass".toUpperCase(Locale.ROOT);
        builder.append(upper);
        builder.delete(2, 11);
        return builder.toString();
    }

    /**
     * The listener is told only when the state actually changes or code is positive, so repeating
     * the same state with code 0 is silent. For example, from CONNECTED, calling
     * changeState(NOT_CONNECTED, 0, ...) sets reconnecting, clears connecting, notifies, and
     * stores NOT_CONNECTED.
     */
    public final void changeState(ConnectionState newState, int code, String message) {
        Logger.log("TP_TEST",
                "Reconnection changeState() " + this.state.ordinal() + " -> " + newState.ordinal() + " (" + code + ") - " + message);
        ConnectionState previousState = this.state;
        if (newState != previousState || code > 0) {
            ConnectionState connected = ConnectionState.STATE_CONNECTED;
            AtomicBoolean reconnecting = this.reconnecting;
            AtomicBoolean connecting = this.connecting;
            if (previousState == connected) {
                connecting.set(false);
                reconnecting.set(true);
                Logger.log("TP_TEST", "Reconnecting = true");
            }
            if (newState == connected) {
                connecting.set(false);
                reconnecting.set(false);
                Logger.log("TP_TEST", "Reconnecting = false");
            }
            ConnectionState notConnected = ConnectionState.STATE_NOT_CONNECTED;
            ConnectionState waitForUserInput = ConnectionState.STATE_NOT_CONNECTED_WAIT_FOR_USER_INPUT;
            // A not-connected update that arrives while waiting for user input returns early. It
            // changes neither the state nor the flags and notifies nobody, so the user-facing
            // error stays up.
            if (newState == notConnected) {
                // Stay waiting for user input instead of falling back to not connected
                if (this.state == waitForUserInput) {
                    return;
                }
                connecting.set(false);
            }
            if (newState == waitForUserInput) {
                reconnecting.set(false);
                connecting.set(false);
                Logger.log("TP_TEST", "Reconnecting = false");
            }
            // The callback runs on whichever thread called changeState.
            listener.onConnectionStateChanged(newState, code, message);
        }
        this.state = newState;
    }

    /**
     * The close message is written straight to the writer, not queued, so it goes out before
     * closeConnection shuts the writer. Clearing running ends the run loop after its current
     * sleep.
     */
    public final void disconnect() {
        Logger.log("TP_TEST", "Disconnecting... (triggered)");
        PrintWriter writer = this.writer;
        if (writer != null) {
            writer.println(closeMessage.toString());
            writer.flush();
        }
        Logger.log("TP_TEST", "Disconnecting... (Change state)");
        changeState(ConnectionState.STATE_NOT_CONNECTED, 0, "disconnect called");
        running = false;
        closeConnection();
    }

    /**
     * Each resource is nulled after closing, so a second call, from the failure path or from
     * disconnect, does nothing.
     */
    public final void closeConnection() {
        try {
            Logger.log("TP_TEST", "Removing old connection object... (Kill command)");
            PrintWriter writer = this.writer;
            if (writer != null) {
                writer.close();
            }
            this.writer = null;
            Socket socket = this.socket;
            if (socket != null) {
                socket.close();
            }
            this.socket = null;
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
            }
            this.timer = null;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The unchecked cast to T is erased at runtime, which lets a checked throwable escape without
     * a throws clause. This method never returns; its RuntimeException return type lets callers
     * write "throw sneakyThrow(e)" so the compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Callbacks the connection makes to its owner. The connection-state callback is invoked from
     * changeState, on the calling thread.
     */
    public interface Listener {
        void onFullButtonUpdate(String pageName, int btnX, int btnY, JSONObject data);

        void onImageUpload(JSONObject json);

        void onConnectionStateChanged(ConnectionState state, int code, String message);

        void onButtonUpdate(JSONArray array);

        void onDeviceUpdate(String pageJson);

        void onConnectorValue(String id, double value) throws JSONException;
    }
}
