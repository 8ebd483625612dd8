/*
 * Response bean whose result is a single ReduceFlowEntry, or null when absent.
 */
package co.zalderia.app.repository.entities.http

import com.belvetec.ang.dto.ReduceFlowEntry

class ReduceFlowBean : Rsp() {

    var result: ReduceFlowEntry? = null
}
