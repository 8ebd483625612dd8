package app.net;

import android.text.TextUtils;

import app.accelerator.vpn.InitMainHttp;

import co.zalderia.app.repository.entities.http.ConfigBean;

import logging.Logger2;

/**
 * The API's calls: each method builds the URL of one GET (the parameters go as JSON in
 * "parameter=", which HttpRequester encrypts), and {@link #config()} gives the init config already
 * loaded. The host is a placeholder name: a setting of the machine points it at the API server.
 */
public class ApiService {
    public static final Logger2 LOG = Logger2.getLogger(ApiService.class.getName());
    public static final String HOST = "api.service.example";
    public static final String BASE_URL = "https://" + HOST;

    public final ParamUrlBuilder configInit = new ParamUrlBuilder(BASE_URL + "/app/config/init.htm", 0);
    public final ParamUrlBuilder serverList = new ParamUrlBuilder(BASE_URL + "/app/server/list.htm", 0);
    public final ParamUrlBuilder ticket = new ParamUrlBuilder(BASE_URL + "/app/ticket/status.htm?parameter={userID}", 3);
    public final ParamUrlBuilder login = new ParamUrlBuilder(BASE_URL + "/app/user/login.htm?parameter={uname,pwd}", 3);
    public final ParamUrlBuilder userInfo = new ParamUrlBuilder(BASE_URL + "/app/user/change.htm?parameter={uname,pwd}", 3);
    public final ParamUrlBuilder google = new ParamUrlBuilder(BASE_URL + "/app/user/bindGoogle.htm?parameter={idToken,googleID}", 3);
    public final ParamUrlBuilder reduceFlow = new ParamUrlBuilder(BASE_URL + "/app/user/reduceFlow.htm?parameter={userID}", 3);
    public final ParamUrlBuilder version = new ParamUrlBuilder(BASE_URL + "/app/version/update.htm", 0);
    public final ParamUrlBuilder device = new ParamUrlBuilder(BASE_URL + "/app/user/device.htm", 0);

    /** The init config loaded so far (InitMainHttp), null before it is loaded. */
    public ConfigBean config() {
        return InitMainHttp.Companion.getMConfig().getConfig();
    }

    public String configUrl() {
        return configInit.format();
    }

    /** The server list at {@code url}; an empty url means the API's own list. */
    public String getServerListUrl(String url) {
        return TextUtils.isEmpty(url) ? serverList.format() : url;
    }

    public String ticketUrl(String userId) {
        return ticket.format(userId);
    }

    public String login(String username, String password) {
        return login.format(username, password);
    }

    public String changeUserInfo(String username, String password) {
        return userInfo.format(username, password);
    }

    public String bindGoogle(String idToken, String googleId) {
        return google.format(idToken, googleId);
    }

    /** The signed-in user's daily traffic quota (ReduceFlowBean). */
    public String reduceFlowUrl(String userId) {
        return reduceFlow.format(userId);
    }

    /** The device's own account (by its X-MID): its userID and tokenID (UserBean). */
    public String deviceUser() {
        return device.format();
    }

    public String versionUpdate() {
        return version.format();
    }
}
