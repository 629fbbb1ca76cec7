/*
 * Callback used by ReaderThread: onMessage receives each non-blank, trimmed line that parsed as a
 * JSON object. onError receives 1 for a connection reset, 2 for other socket or TLS failures and 3
 * for a closed stream.
 */
package app.connection;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;

public interface MessageListener {
    void onMessage(String message)
        throws IOException, InvalidAlgorithmParameterException,
        InvalidKeyException, NoSuchAlgorithmException,
        BadPaddingException, IllegalBlockSizeException,
        NoSuchPaddingException, JSONException;

    void onError(int code) throws IOException;
}
