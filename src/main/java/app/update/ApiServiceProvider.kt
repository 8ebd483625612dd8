/*
 * Supplies the HttpRequester from the application's component as a plain function, so
 * UpdateInfoRepository can hand it straight to lazy.
 */
package app.update

import requester.RequesterFactory as ApiClient
import app.net.HttpRequester
import co.zalderia.app.AcceleratorApplication

object ApiServiceProvider: () -> HttpRequester {

    override fun invoke(): HttpRequester {
        val component = AcceleratorApplication.instance.appComponent
        val binding = component.i(ApiClient::class.java)
        return binding.v(HttpRequester::class.java)
    }

}
