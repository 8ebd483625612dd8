/*
 * User account response whose Result carries credentials, a token and IDs, plus integer flags that
 * the helper methods compare with the companion constants.
 */
package co.zalderia.app.repository.entities.http

import com.alibaba.fastjson.annotation.JSONField as b_2

class UserBean : Rsp() {

    /**
     * Starts as an empty Result rather than null, so its defaults can be read before parsing fills
     * them.
     */
    var result: Result = Result()

    // Not inner: fastjson can't write an inner class's getters while kotlin-reflect is present.
    class Result {

        @b_2(name = "uname")
        var username: String = ""

        @b_2(name = "pwd")
        var password: String = ""

        var hasInit: Int = 0
        var bindState: Int = 0
        var checkEnv: Int = 0
        var googleEmail: String = ""
        var tokenID: String = ""
        var userID: Long = 0

        @b_2(name = "isForbidden")
        var forbidden: Int = 0

        var expireTime: Long = 0L

        // True only when hasInit equals REGISTERED (1).
        fun registered(): Boolean {
            return hasInit == REGISTERED
        }

        // 是否通过审核
        fun audited(): Boolean {
            // Any checkEnv other than AUDITING (1) counts as passed, so 0 and 2 both return true.
            return checkEnv != AUDITING
        }

        fun isBindAccount(): Boolean {
            return bindState == ACCOUNT_BIND
        }
    }

    companion object {

        /**
         * AUDITING, ACCOUNT_BIND and REGISTERED all equal 1, but they are compared with different
         * fields: checkEnv, bindState and hasInit.
         */
        const val AUDITING = 1

        const val ACCOUNT_BIND = 1
        const val ACCOUNT_UNBIND = 0

        const val REGISTERED = 1
    }
}
