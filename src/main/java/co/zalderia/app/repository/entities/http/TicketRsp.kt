/*
 * Ticket query response that keeps its own errno and errmsg rather than extending Rsp; Data
 * carries a refresh interval and the ticket list.
 */
package co.zalderia.app.repository.entities.http

import com.alibaba.fastjson.annotation.JSONField as b_2

class TicketRsp {
    /**
     * Starts at -1, so isSuccess stays false unless the response sets errno to 0.
     */
    var errno: Int = -1
    var errmsg: String = ""
    var data: Data = Data()

    fun isSuccess(): Boolean {
        return errno == 0
    }

    fun hasTicket(): Boolean {
        // False for both a null and an empty ticket list.
        return !data.tickets.isNullOrEmpty()
    }

    class Data {
        @b_2(name = "interval_time")
        var refreshInterval: Int = 3000

        @b_2(name = "order")
        var tickets: List<Ticket>? = null

        class Ticket {
            var productid: Int = 0
            var orderid: String = ""
            var userid: String = ""
            var flow: String = ""
            var state: Int = 0
            var createtime: String = ""
        }
    }
}
