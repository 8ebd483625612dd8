/*
 * Response to a Google-account bind request: result holds the bind state and credentials, with the
 * JSON keys uname and pwd mapped onto username and password.
 */
package co.zalderia.app.repository.entities.http

import com.alibaba.fastjson.annotation.JSONField as b_2

class BindGoogleBean : Rsp() {

    companion object {
        const val BIND_FAILED = 0
        const val BIND_SUCCEED = 1
        const val BIND_ALREADY = 2
    }

    var result: Result = Result()

    inner class Result {

        var bindState: Int = 0

        @b_2(name = "uname")
        var username: String = ""

        @b_2(name = "pwd")
        var password: String = ""

        // Each check reads bindState through the outer bean's result property and compares it with
        // BIND_FAILED (0), BIND_SUCCEED (1) or BIND_ALREADY (2).
        fun isBindFailed(): Boolean {
            return result.bindState == BIND_FAILED
        }

        fun isBindSucceed(): Boolean {
            return result.bindState == BIND_SUCCEED
        }

        fun isBindAlready(): Boolean {
            return result.bindState == BIND_ALREADY
        }
    }
}
