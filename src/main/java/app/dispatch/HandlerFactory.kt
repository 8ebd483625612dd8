package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

/**
 * 创建 Handler
 *
 * - Android 9.0+：使用 Handler.createAsync
 * - Android<9.0：反射创建
 */
object HandlerFactory {
    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Any exception while building on the main Looper becomes null, so initializing this object
     * does not fail on it.
     */
    init {
        // 基于主线程 Looper 创建调度器，失败时为 null
        val mainDispatcher: AbstractMainDispatcher? = kotlin.runCatching {
            HandlerDispatcher(createHandler(Looper.getMainLooper(), true), null, false)
        }.getOrNull()
    }

    /**
     * 创建 [Handler] 实例
     *
     * @param looper Looper 实例
     * @param async 是否可以异步执行
     * @return Handler 实例
     */
    @JvmStatic
    fun createHandler(looper: android.os.Looper, async: Boolean): Handler = if (!async) {
        // 同步执行
        Handler(looper)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // Android 9.0+：使用 Handler.createAsync
        val method = Handler::class.java.getDeclaredMethod(
            "createAsync", Looper::class.java
        )
        // createAsync is static, so the receiver is null. It exists from API 28, which the version
        // check guarantees.
        method.invoke(null, looper) as Handler
    } else {
        // Android<9.0：反射创建
        try {
            // Uses the (Looper, Callback, boolean) constructor, where true requests asynchronous
            // messages. Only NoSuchMethodException falls back to a plain synchronous Handler;
            // other reflection errors propagate.
            val constructor: Constructor<Handler> = Handler::class.java.getDeclaredConstructor(
                Looper::class.java, Handler.Callback::class.java, Boolean::class.java
            )
            constructor.newInstance(looper, null, true)
        } catch (e: NoSuchMethodException) {
            // 兼容性保护
            Handler(looper)
        }
    }
}
