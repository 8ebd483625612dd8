/*
 * Every change on the screen funnels into refreshList, which rebuilds the whole list from the
 * cached servers. It runs on create, after each keyword edit, on each emptyStringState emission
 * and when dayTrafficState reaches 2. SwitchCountryClickListener handles the back button (0),
 * search clear (1) and the two global labels (2, 3). The view model starts the server request and
 * stores the picked country. onCountrySelected ends the screen with RESULT_OK and no data.
 */
package co.zalderia.app.main

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import app.accelerator.vpn.ServerSelectAdapter
import app.accelerator.vpn.SpeedComparator
import app.accelerator.vpn.SwitchCountryClickListener
import app.core.AppDataStore
import app.settings.AppCache
import co.zalderia.app.BaseFragmentActivity
import co.zalderia.app.R
import ui.report.SwitchCountryBinding

/**
 * The server list: rows sorted by speed (the pings that the connect flow measured), filtered by the
 * search keyword; picking a row selects its country and closes the screen. A fresh list is asked
 * for on opening. The global toggle is the proxy's global switch ("server_select_global").
 */
class SwitchCountryActivity : BaseFragmentActivity() {

    companion object {
        const val REQUEST_CODE = 10002
    }

    /**
     * Stays null until onCreate sets it; refreshList does nothing while it is null.
     */
    @JvmField
    var mBinding: SwitchCountryBinding? = null

    val viewModel: SwitchCountryViewModel by viewModels()

    fun viewModel(): SwitchCountryViewModel = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SwitchCountryBinding.inflate(layoutInflater)
        mBinding = binding
        setContentView(binding.root)
        (binding.actionbarLayout.third as TextView).setText(R.string.switch_country_title)
        (binding.actionbarLayout.second as View).setOnClickListener(SwitchCountryClickListener(this, 0))
        binding.tvGlobalOff.setOnClickListener(SwitchCountryClickListener(this, 2))
        binding.tvGlobalOn.setOnClickListener(SwitchCountryClickListener(this, 3))
        // The switch starts on when select-app mode is off. Changes are written only to MMKV, and
        // nothing is saved when getMmkv() returns null.
        binding.toggleSwitch.isChecked = !AppDataStore.isSelectAppMode()
        binding.toggleSwitch.setOnCheckedChangeListener { _, checked ->
            AppDataStore.getMmkv()?.encode("server_select_global", checked)
        }
        binding.tvSearchClear.setOnClickListener(SwitchCountryClickListener(this, 1))
        binding.etSearch.doAfterTextChanged {
            // The keyword is stored before the refresh, because refreshList reads it from the view
            // model and not from the field.
            viewModel.getKeyword().value = it?.toString().orEmpty()
            refreshList()
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // Each ping result and the end of the list request show at once.
        MainViewModel.emptyStringState.value.observe(this) { refreshList() }
        // The view model sets state 1 when its request starts; 2 marks the list's arrival.
        MainViewModel.dayTrafficState.observe(this) { if (it == 2) refreshList() }
        // The cached list is shown at once, before the fresh request runs.
        refreshList()
        viewModel.refreshServerList()
    }

    fun refreshList() {
        val binding = mBinding ?: return
        val keyword = viewModel.getKeyword().value.orEmpty()
        // A keyword cleared elsewhere also empties the field. The setText fires
        // doAfterTextChanged, which calls refreshList again with empty text, so this branch is not
        // taken a second time.
        if (keyword.isEmpty() && binding.etSearch.text.isNotEmpty()) {
            binding.etSearch.setText("")
        }
        val current = viewModel.selectedCountry().current()
        // Each server's speed is overwritten with its ping from idCache when there is one,
        // changing the cached objects themselves. The empty keyword matches every name.
        val servers = AppCache.ServerList.instance.getNetServers()
            .onEach { it.speed = MainViewModel.idCache[it.displayName] ?: it.speed }
            .filter { it.displayName.contains(keyword, ignoreCase = true) }
            .sortedWith(SpeedComparator())
        // Only rows whose name equals the stored country are marked; none are marked when no
        // country is stored ("").
        servers.forEach { it.select = it.displayName == current }
        // Each refresh installs a new adapter, which resets the scroll position.
        binding.recyclerView.adapter = ServerSelectAdapter(servers, this)
    }

    fun onCountrySelected() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
