/*
 * Reads newline-delimited JSON from a stream on its own thread and passes each message to a
 * MessageListener. An outer loop runs until kill. An inner loop accumulates read lines until the
 * text parses, retrying with a growing back-off while it is not yet valid JSON. Read failures are
 * mapped to error codes for onError and end the thread.
 */
package app.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.List;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import app.background.Logger;

public final class ReaderThread extends Thread {
    /**
     * These are plain non-volatile flags; kill clears both.
     */
    public boolean running;
    public boolean reading;
    public final InputStream input;
    public final MessageListener listener;

    /**
     * Only clears the flags, so a thread blocked in readLine stays blocked until the stream yields
     * a line, ends or fails.
     */
    public final void kill() {
        Logger.log("Communication", "Reader Kill initiated...");
        reading = false;
        running = false;
    }

    public ReaderThread(InputStream inputStream, MessageListener messageListener) {
        this.input = inputStream;
        this.listener = messageListener;
        this.running = true;
        this.reading = true;
    }

    @Override
    public void run() {
        try {
            Logger.log("Communication", "BiDirectional communication handler started.");
            Charset utf8Charset = Charset.forName("UTF8");
            InputStreamReader inputReader = new InputStreamReader(this.input, utf8Charset);
            BufferedReader bufferedReader = new BufferedReader(inputReader);
            while (this.running) {
                this.reading = true;
                // Each outer pass starts with an empty buffer and a zero retry count.
                String receivedData = "";
                int retryCount = 0;
                while (this.reading) {

                    try {
                        String readData = bufferedReader.readLine();
                        // readLine strips the newline, so appended lines join directly: "{\"a\":"
                        // followed by "1}" becomes "{\"a\":1}".
                        receivedData = receivedData + readData;
                    } catch (OutOfMemoryError outOfMemoryError) {
                        Logger.log("Communication", "Out of memory issue (String) - skipping communication request...");
                        break;
                    } catch (SocketException socketException) {
                        Logger.log("Communication", "Connection failed... " + socketException.getMessage());
                        String exceptionMessage = socketException.getMessage();
                        // Only an exception message containing "Connection reset" maps to code 1;
                        // everything else maps to 2.
                        if (exceptionMessage != null && exceptionMessage.contains("Connection reset")) {
                            listener.onError(1);
                        } else {
                            listener.onError(2);
                        }
                        kill();
                        return;
                    } catch (SSLException sslException) {
                        String exceptionMessage = sslException.getMessage();
                        if (exceptionMessage != null && exceptionMessage.contains("Connection reset")) {
                            listener.onError(1);
                        } else {
                            listener.onError(2);
                        }
                        kill();
                        return;
                    } catch (IOException ioException) {
                        Logger.log("Communication", "Failed reading data from communication...");
                        ioException.printStackTrace();
                        kill();
                        return;
                    } catch (Exception exception) {
                        // Any other exception is logged and reading continues with the text
                        // gathered so far.
                        Logger.log("Communication", "Failed reading data from communication... Unknown error: " + exception.getMessage());
                        exception.printStackTrace();
                    }
                    // Nothing has been gathered yet, so read again.
                    if (receivedData.length() == 0) {
                        continue;
                    }
                    // A closed stream makes readLine() return null, which concatenates to "null".
                    if (receivedData.equals("null") || receivedData.equals("nullnull")) {
                        listener.onError(3);
                        kill();
                        return;
                    }
                    try {
                        List<String> lines = StringsKt.lines(receivedData);

                        for (String line : lines) {
                            if (!StringsKt.isBlank(line)) {
                                String message = StringsKt.trim(line).toString();
                                // Parsing first makes a line that is not yet valid JSON throw
                                // before onMessage is called; receivedData is kept so the next
                                // read appends to it. A JSONException raised inside onMessage is
                                // caught below the same way.
                                new JSONObject(message);
                                listener.onMessage(message);
                            }
                        }
                        // All lines were dispatched, so the inner loop ends and the outer loop
                        // starts a fresh buffer.
                        reading = false;
                    } catch (JSONException jse) {
                        Logger.log("Communication", "Broken data found (1), trying to fix this... " + retryCount + " tries - " + receivedData.length() + " - " + jse.getMessage());
                        // Before giving up the loop waits 51, 101, up to 401 ms over eight
                        // retries; the ninth failure breaks out and discards the buffered text.
                        if (retryCount >= 8) {
                            Logger.log("Communication", "Broken data found (3), too many tries... Skipping this communication request.");
                            break;
                        }
                        retryCount++;
                        Thread.sleep(1L + (retryCount * 50L));
                    } catch (StringIndexOutOfBoundsException sioobe) {
                        Logger.log("Communication", "Broken data found (2), trying to fix this... " + retryCount + " tries - " + receivedData.length());
                        // Index errors wait 20 ms and do not count toward the retry limit.
                        Thread.sleep(20L);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        Logger.log("Communication", "Out of memory issue (JSON) - skipping communication request...");
                        break;
                    }
                }
            }
            Logger.log("Communication", "Reader Natural End reached...");
        } catch (Throwable th) {
            // Rethrows unchanged, including InterruptedException from the back-off sleeps and
            // exceptions thrown by the listener.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
