package app.accelerator.vpn

/**
 * Gives the holder of the current app config (the API's init config). UrlHelper reads the config's
 * links through it.
 */
interface ConfigProvider {
    fun getRepository(): InitMainHttp
}
