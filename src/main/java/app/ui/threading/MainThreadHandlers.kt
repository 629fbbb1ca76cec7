/*
 * Makes Handlers for a Looper through reflection so that they can be asynchronous. The init block
 * calls createMainHandler for the main looper inside runCatching, so a reflection failure becomes
 * null rather than breaking initialization of the object.
 */
package app.ui.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandlers {
    @Volatile
    private var choreographer: Choreographer? = null

    init {
        val mainHandler = runCatching { MainHandler(createMainHandler(Looper.getMainLooper())) }.getOrNull()
    }

    // Builds an asynchronous handler: the public factory on API 28+, otherwise the hidden constructor if present
    @JvmStatic
    fun createMainHandler(looper: Looper): Handler {
        if (Build.VERSION.SDK_INT >= 28) {
            val method = Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java)
            return method.invoke(null, looper) as Handler
        }
        // Only NoSuchMethodException falls back, to a plain Handler; other reflection errors reach
        // the caller.
        val constructor = try {
            Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, java.lang.Boolean.TYPE)
        } catch (ignored: NoSuchMethodException) {
            return Handler(looper)
        }
        return constructor.newInstance(looper, null, true)
    }
}
