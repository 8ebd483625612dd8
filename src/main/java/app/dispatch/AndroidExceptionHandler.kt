/*
 * Acts as a coroutine exception handler that, only on Android 8.0–8.1 (SDK 26–27), passes each
 * exception to the handler returned by Thread's getUncaughtExceptionPreHandler. That method is
 * looked up by reflection on first use and the result is cached in a volatile field.
 */
package app.dispatch

import android.os.Build
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.AbstractCoroutineContextElement
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * Android-优化的异常处理器
 *
 * 特性：
 * - 支持 Android 8.0-8.1 的 getUncaughtExceptionPreHandler
 * - 反射结果缓存，避免重复查找
 *
 */
class AndroidExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key), CoroutineExceptionHandler {

    // 缓存反射找到的方法，使用 volatile 保证线程安全
    @Volatile
    private var _preHandler: Any? = this // 使用 this 表示未初始化，null 表示未找到

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        // 只在 Android 8.0-8.1 处理
        if (Build.VERSION.SDK_INT !in Build.VERSION_CODES.O until Build.VERSION_CODES.P) {
            return
        }

        // 懒加载下一个处理器，缓存结果
        val nextHandler = _preHandler.let { cached ->
            when {
                // Any value other than the sentinel is a finished lookup: either the Method, or
                // null when none was found, so reflection is not repeated.
                cached !== this -> cached as Method? // 已初始化
                else -> {
                    // 首次调用，进行反射；只接受 public static 方法
                    runCatching {
                        // Any failure, or a method that is not public static, gives null, and that
                        // null is cached; the invoke(null) below needs a static method.
                        Thread::class.java.getDeclaredMethod("getUncaughtExceptionPreHandler")
                            .takeIf { Modifier.isPublic(it.modifiers) && Modifier.isStatic(it.modifiers) }
                    }.getOrNull().also { _preHandler = it }
                }
            }
        }

        // 调用下一个处理器
        (nextHandler?.invoke(null) as? Thread.UncaughtExceptionHandler)
            ?.uncaughtException(Thread.currentThread(), exception)
    }
}
