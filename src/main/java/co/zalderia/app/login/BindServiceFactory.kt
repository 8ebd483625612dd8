/*
 * Function object that BindAccountViewModel passes to lazy. On first access it builds apiService
 * from the application's component.
 */
package co.zalderia.app.login

import co.zalderia.app.AcceleratorApplication
import app.net.HttpRequester
import requester.RequesterFactory

object BindServiceFactory : () -> Any {
    override fun invoke(): Any {
        val appGraph = AcceleratorApplication.getApplicationLike().getAppComponent()
        return appGraph.i(RequesterFactory::class.java).v(HttpRequester::class.java)
    }
}
