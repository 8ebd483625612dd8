package task

import co.zalderia.app.main.MainViewModel

/** The next ticket check, posted refreshInterval ms after one that found tickets. */
class DelayedTicketCheck(private val viewModel: MainViewModel) : Runnable {
    override fun run() {
        viewModel.checkTicketStatus(true)
    }
}
