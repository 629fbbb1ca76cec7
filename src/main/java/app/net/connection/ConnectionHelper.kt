/*
 * Holds static helpers for connection code. One keeps a random app id in the default shared
 * preferences, and one keeps short per-prefix lists of seen IP strings there. One opens a client
 * TLS socket from two BKS key store streams, and one adds a closed outline to a Path. The two
 * preference helpers share only the Context's default shared preferences and need no call order.
 * createTlsSocket builds key and trust managers, initializes a TLSv1.2 context, then connects a
 * fresh socket and closes it if the connect fails.
 */
package app.net.connection

import android.content.Context
import android.graphics.Path
import android.graphics.PointF
import android.text.TextUtils
import app.connection.CombinedTrustManager
import androidx.preference.PreferenceManager
import java.io.IOException
import java.io.InputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import java.util.Arrays
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509KeyManager
import javax.net.ssl.X509TrustManager

class ConnectionHelper {
    companion object {
        @JvmField
        var enabled = true

        // returns the stored app id code; a blank or too short one is padded with random characters and stored
        @JvmStatic
        fun getAppIdCode(context: Context): String {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            var code = sharedPreferences.getString("Settings_Connection_AppIdCode", "")!!
            // A stored code of four or more characters that is not all whitespace is returned
            // unchanged. Otherwise its existing characters are kept and random ones are appended
            // until it has twelve, so a stored "AB" becomes "AB" plus ten random characters. The
            // result is written back, so later calls return the same code.
            if (code.trim { it <= ' ' }.isEmpty() || code.length < 4) {
                val characters =
                    arrayOf<String>("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
                val random = SecureRandom()
                while (code.length < 12) {
                    code += characters[random.nextInt(35)]
                }
                sharedPreferences.edit().putString("Settings_Connection_AppIdCode", code).apply()
            }
            return code
        }

        @JvmStatic
        fun recordIpHistory(context: Context?, ip: String?) {
            if (ip == null || (if (ip.length == 0) true else !ip.contains(
                    "."
                )) || ip.length < 7
            ) {
                return
            }
            if (context == null) {
                return
            }
            val firstPart = ip.substring(0, ip.indexOf("."))
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // The stored value is the list joined with "|". Splitting it back gives the entries
            // oldest first, since new ones are appended at the end.
            val asList = Arrays.asList(
                *Regex("\\|").split(
                    PreferenceManager.getDefaultSharedPreferences(context).getString("ipHistoryString-$firstPart", "")!!, 0
                ).toTypedArray()
            )
            val arrayList = java.util.ArrayList(asList)
            // An address already in the list, compared case-sensitively, leaves the stored value
            // untouched, so a repeat never moves or re-adds an entry.
            for (entry in arrayList) {
                if (entry.equals(ip, ignoreCase = false)) {
                    return
                }
            }
            arrayList.add(ip)
            // The list is capped at five: adding a sixth drops the entry at index 0, the oldest.
            if (arrayList.size > 5) {
                arrayList.removeAt(0)
            }
            sharedPreferences.edit().putString("ipHistoryString-$firstPart", TextUtils.join("|", arrayList))
                .apply()
        }

        @JvmStatic
        @Throws(
            IOException::class,
            KeyManagementException::class,
            KeyStoreException::class,
            NoSuchAlgorithmException::class,
            UnrecoverableKeyException::class,
            CertificateException::class
        )
        /**
         * Loads the client key store from keyStoreStream and uses its first X509 key manager. It
         * hands the first X509 trust manager of that same key store, together with the first X509
         * trust manager of the trust store, to CombinedTrustManager. Each stream is closed by use
         * once loaded, and trustStoreStream is only read when the key store yields an X509 trust
         * manager. Load and init failures propagate as the declared exceptions.
         */
        fun createTlsSocket(
            inetAddress: InetAddress, port: Int,
            keyStoreStream: InputStream, trustStoreStream: InputStream,
            password: String, timeoutMillis: Int
        ): SSLSocket {
            // The one password opens both key stores and the client keys.
            val keyStore = KeyStore.getInstance("BKS")
            keyStoreStream.use { keyStore.load(it, password.toCharArray()) }
            val sslContext = SSLContext.getInstance("TLSv1.2")
            val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagerFactory.init(keyStore, password.toCharArray())
            // first X509 key manager of the client key store, or null
            var keyManager: X509KeyManager? = null
            for (km in keyManagerFactory.keyManagers) {
                if (km is X509KeyManager) {
                    keyManager = km
                    break
                }
            }
            val keyManagerArr = arrayOf<X509KeyManager?>(keyManager)
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // The key store serves here as a source of trusted certificates as well as of client
            // keys.
            trustManagerFactory.init(keyStore)
            var keyStoreTrustManager: X509TrustManager? = null
            for (tm in trustManagerFactory.trustManagers) {
                if (tm is X509TrustManager) {
                    keyStoreTrustManager = tm
                    break
                }
            }
            val trustManagerArr = arrayOfNulls<TrustManager>(1)
            // If either factory yields no X509 trust manager, the single trust manager slot is
            // left null.
            trustManagerArr[0] = if (keyStoreTrustManager != null) {
                val trustStore = KeyStore.getInstance("BKS")
                trustStoreStream.use { trustStore.load(it, password.toCharArray()) }
                val trustStoreFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                trustStoreFactory.init(trustStore)
                val trustManagers = trustStoreFactory.trustManagers
                val length = trustManagers.size
                var index = 0
                var trustStoreTrustManager: X509TrustManager? = null
                // This is the same first-X509 search as the loops above, written with an explicit
                // index.
                while (true) {
                    if (index < length) {
                        val candidate = trustManagers[index]
                        if (candidate is X509TrustManager) {
                            trustStoreTrustManager = candidate
                            break
                        }
                        index++
                    } else {
                        break
                    }
                }
                if (trustStoreTrustManager != null) {
                    CombinedTrustManager(keyStoreTrustManager, trustStoreTrustManager)
                } else {
                    null
                }
            } else {
                null
            }
            // No SecureRandom is passed, so the context uses its default source of randomness.
            sslContext.init(keyManagerArr, trustManagerArr, null)
            val socket: SSLSocket
            // The socket is created unconnected so that connect can apply timeoutMillis; zero
            // waits without limit.
            socket = sslContext.socketFactory.createSocket() as SSLSocket
            try {
                socket.connect(InetSocketAddress(inetAddress, port), timeoutMillis)
            } catch (e: Exception) {
                // Closing before rethrowing keeps a failed connect from leaving the socket open;
                // the caller receives a socket only once it is connected.
                socket.close()
                throw e
            }
            return socket
        }

        // adds a closed polygon through the points to the path; needs more than two points
        @JvmStatic
        fun drawPolyline(path: Path, vararg points: PointF) {
            if (points.size > 2) {
                path.moveTo(points[0].x, points[0].y)
                for (i in 1 until points.size) {
                    path.lineTo(points[i].x, points[i].y)
                }
                path.close()
            }
        }
    }
}
