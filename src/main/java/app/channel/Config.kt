package app.channel

import app.market.MarketLinks

/**
 * The app's built-in settings.
 */
object Config {
    @JvmField
    val baseConfig = BaseConfig()

    @JvmStatic
    fun getInstance(): Config = this

    class BaseConfig {
        /** The link shared from the side menu: the app's store page. */
        val share: String
            get() = MarketLinks.getPlayStoreUrl()
    }
}
