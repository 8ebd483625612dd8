package task

import logging.Logger2

/** Runs a task on a handler so that an exception it throws is logged instead of crashing the app. */
class SafeRunnable(private val task: Runnable) : Runnable {
    override fun run() {
        try {
            task.run()
        } catch (e: Exception) {
            logger.error("task failed: %s", e)
        }
    }

    companion object {
        private val logger = Logger2.create(SafeRunnable::class.java.name)
    }
}
