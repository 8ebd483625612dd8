package app.accelerator.vpn;

import co.zalderia.app.repository.entities.http.ConfigBean;

public final class UrlHelper {

    /**
     * Delegates down the repository chain. A null link anywhere along it throws.
     */
    public static ConfigBean.Result.Url acquireUrl(ConfigProvider provider) {
        return provider.getRepository().getConfigManager().acquireUrl();
    }

    /** acquireUrl under the name the main screen's helpers use. */
    public static ConfigBean.Result.Url acquireUrl2(ConfigProvider provider) {
        return acquireUrl(provider);
    }
}
