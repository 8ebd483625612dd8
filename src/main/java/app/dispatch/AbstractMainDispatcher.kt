package app.dispatch

import common.ContextHolder
import runtime.DispatcherBase
import runtime.DispatcherMarker

/**
 * 调度器的基类
 *
 */
abstract class AbstractMainDispatcher() : DispatcherBase(), DispatcherMarker {

    /**
     * The argument is not stored; this only delegates to the empty constructor.
     */
    constructor(storeFacade: ContextHolder) : this()
}
