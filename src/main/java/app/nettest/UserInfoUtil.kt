package app.nettest

import co.zalderia.app.AcceleratorApplication
import co.zalderia.app.repository.entities.http.UserBean
import app.device.MidProvider
import app.settings.AppCache

/**
 * Both accessors parse the stored "user" JSON on each call, so they always reflect the latest
 * saved user.
 */
object UserInfoUtil {

    fun currentUserId(): Long {
        val user = JsonUtil.parseJson(
            AppCache.userStore.value?.decodeString("user", ""),
            UserBean::class.java
        ) ?: UserBean()
        val userId = user.result?.userID ?: 0L
        // A missing user or a userID of 0 is reported as -1.
        return if (userId == 0L) -1L else userId
    }

    fun currentToken(): String {
        val user = JsonUtil.parseJson(
            AppCache.userStore.value?.decodeString("user", ""),
            UserBean::class.java
        ) ?: UserBean()
        val token = user.result?.tokenID ?: ""
        // An empty or missing token is replaced by the device mid, so the result is never the
        // empty token.
        return token.ifEmpty { MidProvider.getMid(AcceleratorApplication.getApplicationLike()) }
    }

}
