package app.market

import co.zalderia.app.AcceleratorApplication

/**
 * Store links of this app.
 */
object MarketLinks {
    /** The app's page in the Play Store. */
    @JvmStatic
    fun getPlayStoreUrl(): String =
        "https://play.google.com/store/apps/details?id=" + AcceleratorApplication.instance.packageName
}
