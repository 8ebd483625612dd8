/*
 * Declares an abstract base that is both a main-thread coroutine dispatcher and a Delay; the
 * marker constructor only delegates to the no-argument one.
 */
package app.dispatch

import kotlin.jvm.internal.DefaultConstructorMarker
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * 调度器的基类
 *
 */
@OptIn(InternalCoroutinesApi::class)
abstract class AbstractMainDispatcher() : MainCoroutineDispatcher(), Delay {

    constructor(marker: DefaultConstructorMarker?) : this()
}
