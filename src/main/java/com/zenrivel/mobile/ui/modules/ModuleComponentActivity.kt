/*
 * Base screen for one module component. It rebuilds module, step and component JSON from string
 * extras and asks the view model to sync the component on first creation. It then sends progress
 * values through the same view model, and a synced component replaces the intent's component for
 * later submits.
 */
package com.zenrivel.mobile.ui.modules

import android.os.Bundle
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.ui.viewmodels.ModuleComponentViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

abstract class ModuleComponentActivity : BaseActivity() {

    protected val moduleExtra: JsonObject? by lazy { intent.getStringExtra("extra_module")?.let { AudioItemHelpers.fromJson(it) } }

    protected val stepExtra: JsonObject? by lazy { intent.getStringExtra("extra_step")?.let { AudioItemHelpers.fromJson(it) } }

    protected val progressId: String? by lazy { intent.getStringExtra("extra_progress_id") }

    protected val viewModel: ModuleComponentViewModel by viewModel()

    protected var selectedModule: JsonObject? = null

    /**
     * Getter, not lazy: it is re-read on each access. It returns the synced component once one
     * arrives and otherwise parses the extra again.
     */
    protected val component get() = selectedModule ?: intent.getStringExtra("extra_component")?.let { AudioItemHelpers.fromJson(it) }

    protected fun submitProgress(element: JsonElement? = null, timestamp: Boolean = true) {
        // Each guard silently drops the submit if the module id, the progress id or the component
        // is missing, and no error is shown.
        val module = AudioItemHelpers.getId(moduleExtra) ?: return
        val progress = progressId ?: return
        val component = component ?: return
        val value = JsonObject()
        if (timestamp) {
            AudioItemHelpers.setTimestamp(value, System.currentTimeMillis())
        }
        if (element != null) {
            value.add("value", element)
        }
        viewModel.submitProgress(module, progress, component, value)
    }

    protected fun startProgress() {
        val module = AudioItemHelpers.getId(moduleExtra) ?: return
        val step = AudioItemHelpers.getId(stepExtra) ?: return
        // Uses the id of the current component, which before any sync comes from the intent extra.
        val proxy = AudioItemHelpers.getId(component) ?: return
        viewModel.syncComponent(module, step, proxy, progressId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipped when restoring from saved state, so a recreated activity does not start a second
        // sync.
        if (savedInstanceState == null) {
            startProgress()
        }

        viewModel.componentStateLiveData.observe(this) { state ->
            state?.result?.let {
                selectedModule = it
            }
        }

        // Submit errors reported in the progress state are shown as a dialog tagged submit_error.
        viewModel.progressStateLiveData.observe(this) { state ->
            state?.error?.let {
                supportFragmentManager.showErrorDialog(this, "submit_error", it)
            }
        }
    }
}
