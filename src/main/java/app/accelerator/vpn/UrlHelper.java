package app.accelerator.vpn;

import co.zalderia.app.repository.entities.http.ConfigBean;

public final class UrlHelper {

    /**
     * Delegates down the repository chain. A null link anywhere along it throws.
     */
    public static ConfigBean.Result.Url acquireUrl(ConfigProvider provider) {
        return provider.getRepository().getConfigManager().acquireUrl();
    }
}
