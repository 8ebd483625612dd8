/*
 * Suspend function object that, when invoked, starts overdue-log cleanup in a separate GlobalScope
 * coroutine on the IO dispatcher and returns without waiting for it.
 */
package app.accelerator.vpn

import co.zalderia.app.main.MainViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AutoUploadLogCoroutine(private val model: MainViewModel) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // GlobalScope is not tied to the passed scope, so cancelling the caller's scope does not
        // stop the cleanup.
        GlobalScope.launch(Dispatchers.IO, block = DeleteOverdueLogCoroutine())
    }
}
