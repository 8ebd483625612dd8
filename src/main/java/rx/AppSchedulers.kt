package rx

import rx.android.schedulers.AndroidSchedulers

/** The scheduler the connect flow observes request results on: the main thread. */
object AppSchedulers {
    @JvmStatic
    fun scheduler(): Scheduler = AndroidSchedulers.mainThread()
}
