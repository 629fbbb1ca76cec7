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
            var str = sharedPreferences.getString("Settings_Connection_AppIdCode", "")!!
            // Padding keeps the existing characters, e.g. "AB" gains ten random ones to reach 12;
            // the value is stored only when padded.
            if (str.trim { it <= ' ' }.isEmpty() || str.length < 4) {
                val strArr =
                    arrayOf<String>("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
                val random = SecureRandom()
                while (str.length < 12) {
                    str += strArr[random.nextInt(35)]
                }
                sharedPreferences.edit().putString("Settings_Connection_AppIdCode", str).apply()
            }
            return str
        }

        @JvmStatic
        fun recordIpHistory(context: Context?, str: String?) {
            // Shorter than 7 characters or without a dot means nothing is recorded.
            if (str == null || (if (str.length == 0) true else !str.contains(
                    "."
                )) || str.length < 7
            ) {
                return
            }
            if (context == null) {
                return
            }
            val substring = str.substring(0, str.indexOf("."))
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            val asList = Arrays.asList(
                *Regex("\\|").split(
                    PreferenceManager.getDefaultSharedPreferences(context).getString("ipHistoryString-$substring", "")!!, 0
                ).toTypedArray()
            )
            val arrayList = java.util.ArrayList(asList)
            // An exact, case-sensitive duplicate leaves the history unchanged.
            for (s2 in arrayList) {
                if (s2.equals(str, ignoreCase = false)) {
                    return
                }
            }
            arrayList.add(str)
            // At most five entries are kept; the oldest is dropped first.
            if (arrayList.size > 5) {
                arrayList.removeAt(0)
            }
            sharedPreferences.edit().putString("ipHistoryString-$substring", TextUtils.join("|", arrayList))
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
        fun createTlsSocket(
            inetAddress: InetAddress, i: Int,
            inputStream: InputStream, inputStream2: InputStream,
            str: String, i2: Int
        ): SSLSocket {
            // The one password str opens both key stores and the client keys.
            val instance = KeyStore.getInstance("BKS")
            inputStream.use { instance.load(it, str.toCharArray()) }
            val instance2 = SSLContext.getInstance("TLSv1.2")
            val instance3 = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            instance3.init(instance, str.toCharArray())
            // first X509 key manager of the client key store, or null
            var keyManager: X509KeyManager? = null
            for (km in instance3.keyManagers) {
                if (km is X509KeyManager) {
                    keyManager = km
                    break
                }
            }
            val keyManagerArr = arrayOf<X509KeyManager?>(keyManager)
            val instance4 = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            // The client key store also serves as the first trust source.
            instance4.init(instance)
            var keyStoreTrustManager: X509TrustManager? = null
            for (tm in instance4.trustManagers) {
                if (tm is X509TrustManager) {
                    keyStoreTrustManager = tm
                    break
                }
            }
            val trustManager = arrayOfNulls<TrustManager>(1)
            // The second store is read only when the client store yields an X509 trust manager.
            trustManager[0] = if (keyStoreTrustManager != null) {
                val instance5 = KeyStore.getInstance("BKS")
                inputStream2.use { instance5.load(it, str.toCharArray()) }
                val instance6 =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                instance6.init(instance5)
                val trustManagers = instance6.trustManagers
                val length = trustManagers.size
                var i3 = 0
                var trustManager2: X509TrustManager? = null
                while (true) {
                    if (i3 < length) {
                        val trustManager3 = trustManagers[i3]
                        if (trustManager3 is X509TrustManager) {
                            trustManager2 = trustManager3
                            break
                        }
                        i3++
                    } else {
                        break
                    }
                }
                if (trustManager2 != null) {
                    CombinedTrustManager(keyStoreTrustManager, trustManager2)
                } else {
                    null
                }
            } else {
                null
            }
            // A null SecureRandom makes SSLContext use its default source.
            instance2.init(keyManagerArr, trustManager, null)
            val createSocket: SSLSocket
            // The socket is created unconnected so that connect can apply the timeout i2, in
            // milliseconds; zero waits without limit.
            createSocket = instance2.socketFactory.createSocket() as SSLSocket
            try {
                createSocket.connect(InetSocketAddress(inetAddress, i), i2)
            } catch (e: Exception) {
                createSocket.close()
                throw e
            }
            return createSocket
        }

        // adds a closed polygon through the points to the path; needs more than two points
        @JvmStatic
        fun drawPolyline(path: Path, vararg pointFArr: PointF) {
            if (pointFArr.size > 2) {
                path.moveTo(pointFArr[0].x, pointFArr[0].y)
                for (i in 1 until pointFArr.size) {
                    path.lineTo(pointFArr[i].x, pointFArr[i].y)
                }
                // Closing adds the edge from the last point back to the first.
                path.close()
            }
        }
    }
}
