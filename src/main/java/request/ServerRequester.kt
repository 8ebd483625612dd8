package request

import app.core.AppDataStore
import app.core.ServiceUtils
import app.net.HttpRequester
import app.nettest.UserInfoUtil
import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.repository.entities.http.ReduceFlowBean
import logging.Logger2
import requester.RequesterFactory
import rx.Subscriber

/**
 * Asks the API server for the signed-in user's daily traffic quota and stores it
 * ("traffic_day_entry"), where the traffic count goes on from; then the app redraws the day
 * traffic (activity message 55).
 */
object ServerRequester {
    private val logger = Logger2.create(ServerRequester::class.java.name)

    fun request() {
        val app = AcceleratorApplication.getInstance()
        val requester = app.appComponent.i(RequesterFactory::class.java).create(HttpRequester::class.java)
        val url = requester.getApi().reduceFlowUrl(UserInfoUtil.currentUserId().toString())
        requester.newObservable(url, ReduceFlowBean::class.java).subscribe(object : Subscriber<ReduceFlowBean?>() {
            override fun onNext(bean: ReduceFlowBean?) {
                val entry = bean?.result
                if (bean == null || !bean.isSuccess || entry == null) {
                    logger.info("reduceFlow not stored: ${bean?.digestString}")
                    return
                }
                AppDataStore.saveReduceFlowEntry(entry)
                ServiceUtils.sendActivityMessage(app, 55, "")
            }

            override fun onCompleted() {}

            override fun onError(e: Throwable?) {
                logger.error("reduceFlow: $e")
            }
        })
    }
}
