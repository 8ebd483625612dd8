package app.net;

import app.settings.AppCache;

import co.zalderia.app.repository.entities.ApiDomain;

import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

/**
 * The API domains a failed request is retried on: the list the app saved (CONFIG store
 * "api_domain_list", AppCache.SystemPrefs.saveApiDomains), else the API host of ApiService. Each
 * call of {@link #getCurrentDomain()} gives the next one of the list, so retries go round it.
 */
public class DomainManager {
    private static final DomainManager instance = new DomainManager();
    private int index = -1;

    public static DomainManager getInstance() {
        return instance;
    }

    public List<ApiDomain> getDomains() {
        List<ApiDomain> domains = new ArrayList<>();
        MMKV store = AppCache.configStore.getValue();
        String json = store != null ? store.decodeString("api_domain_list", "") : "";
        if (json != null && !json.isEmpty()) {
            try {
                for (ApiDomain domain : new Gson().fromJson(json, ApiDomain[].class)) {
                    if (domain != null && domain.getDomain() != null && !domain.getDomain().isEmpty()) {
                        domains.add(domain);
                    }
                }
            } catch (Exception e) {
                ApiService.LOG.error("api_domain_list: " + e);
            }
        }
        if (domains.isEmpty()) {
            domains.add(new ApiDomain(ApiService.HOST, 0));
        }
        return domains;
    }

    public synchronized ApiDomain getCurrentDomain() {
        List<ApiDomain> domains = getDomains();
        index = (index + 1) % domains.size();
        return domains.get(index);
    }
}
