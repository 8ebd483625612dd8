/*
 * Server-list response split into free and vip groups of nodes. Each node holds a display name, a
 * speed, a selection state and its ServerConfigBean links.
 */
package co.zalderia.app.repository.entities.http

import co.zalderia.app.repository.entities.ServerConfigBean
import com.alibaba.fastjson.annotation.JSONField as b_2

class NetServerListBean : Rsp() {

    var result: Entry? = null

    inner class Entry {
        var free: List<ServerNode>? = null

        /**
         * The JSON key vip is mapped onto the vaip property.
         */
        @b_2(name = "vip")
        var vaip: List<ServerNode>? = null

        inner class ServerNode {
            var select: Boolean = false
            var linkInfoList: MutableList<ServerConfigBean>? = null
            var displayName: String = ""
            var speed: Int = 9999
        }
    }
}
