/*
 * Shows one module's details and its list of steps, reading the module and progress objects from
 * the launching intent. The header views are filled once in onCreate from the module object. The
 * step list, the selected step and the info text come from the view model's response. That
 * response is refreshed on create, on swipe, on error retry and after a step screen returns. Each
 * response calls invalidateOptionsMenu, so onPrepareOptionsMenu can reveal the info item after
 * infoText is set; choosing that item opens a dialog with the text.
 */
package com.zenrivel.mobile.ui.modules

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.extras.module
import app.extras.progressObject
import app.data.provider.getCurrentStep
import app.data.provider.getDescription
import app.data.provider.getDurationM
import app.data.provider.id
import app.data.provider.getInfo
import app.data.provider.getModuleData
import app.data.provider.getPosition
import app.data.provider.getSteps
import app.data.provider.getTitle
import app.data.provider.hasCurrentStep
import app.data.provider.hasDuration
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.bindRefreshState
import com.zenrivel.mobile.ui.dialogs.InfoDialog
import com.zenrivel.mobile.ui.viewmodels.ModuleViewModel
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class ModuleActivity : BaseActivity() {
    companion object {
        /**
         * Request code passed to startModuleStep; onActivityResult never compares it, so any
         * returning result leads to the same refresh.
         */
        private const val SELECT_STEP = 3
    }

    private val toolbar: Toolbar? by lazy { findViewById(R.id.toolbar) }

    private val titleView: AppCompatTextView? by lazy { findViewById(R.id.title) }
    private val statusView: AppCompatTextView? by lazy { findViewById(R.id.status) }
    private val descriptionView: AppCompatTextView? by lazy { findViewById(R.id.description) }
    private val stepsList: RecyclerView? by lazy { findViewById(R.id.stepsList) }
    private val swipeRefresh: SwipeRefreshLayout? by lazy { findViewById(R.id.swipe_to_refresh) }
    private val errorView: PIErrorView? by lazy { findViewById(R.id.error_view) }

    /**
     * Both intent objects are read lazily and may be null if the intent lacks the extras; their
     * ids become the view model's parameters.
     */
    private val module: JsonObject? by lazy { intent.module }
    private val intentObject: JsonObject? by lazy { intent.progressObject }
    /**
     * Latest info text from the response; it stays null until a response supplies one, and the
     * menu callbacks read it.
     */
    private var infoText: String? = null

    private val stepsAdapter = ModuleStepAdapter(::onStepClick)


    /**
     * Parameters are resolved on first access to viewModel, which is the refresh call in onCreate,
     * after the intent is available.
     */
    private val viewModel: ModuleViewModel by viewModel {
        parametersOf(
            module.id,
            intentObject.id
        )
    }

    /**
     * Does nothing while module is null; the step is opened with the progress object's id and
     * title alongside it.
     */
    private fun onStepClick(step: JsonObject) {
        module?.let { module ->
            startModuleStep(
                module, step,
                intentObject.id,
                intentObject.getTitle(),
                SELECT_STEP
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val moduleId = module.id
        val intentId = intentObject.id

        // Refreshes only when both ids are present, whatever the request or result code.
        if (moduleId != null && intentId != null)
            viewModel.refresh()
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module)
        setSupportActionBar(toolbar)
        toolbar?.let {
            it.setNavigationOnClickListener {
                finish()
            }
            it.title = module.getTitle()
        }

        // With a blank title only the position shows, e.g. "3"; otherwise it reads "3: Title".
        if (intentObject.getTitle().isNullOrBlank())
            titleView?.text = "${module.getPosition()}"
        else
            titleView?.text = "${module.getPosition()}: ${intentObject.getTitle()}"

        if (module.hasDuration()) {
            // Falls back to 0 minutes when hasDuration is true but getDurationM yields null.
            statusView?.text = getString(R.string.module_duration, module.getDurationM() ?: 0)
            statusView?.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the status line's space in the layout.
            statusView?.visibility = View.INVISIBLE
        }
        descriptionView?.text = module.getDescription()

        viewModel.refresh()

        errorView?.setOnRetry {
            viewModel.refresh()
        }

        swipeRefresh?.setColorSchemeColors(getColor(R.color.colorPrimary))

        swipeRefresh!!.setOnRefreshListener {
            viewModel.refresh()
        }

        stepsList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        stepsList?.adapter = stepsAdapter
        viewModel.response.observe(this) { response ->
            swipeRefresh?.bindRefreshState(response)
            errorView?.bindErrorView(response)
            // The list is hidden only after loading ends with no result; during loading it stays
            // visible so the adapter can show its loading state.
            stepsList?.visibility =
                if (!response.isLoading && response.result == null) View.GONE else View.VISIBLE
            // Loading mode applies only before any result exists; on a refresh with a result, the
            // current items stay on screen.
            stepsAdapter.isLoading = response.isLoading && response.result == null

            stepsAdapter.items = response.result.getModuleData().getSteps()
            stepsAdapter.selectedItem =
                if (response.result.getModuleData().hasCurrentStep()) response.result.getCurrentStep() else null

            infoText = response.result.getModuleData().getInfo()
            // Forces onPrepareOptionsMenu to run again so the info item can react to the new
            // infoText.
            invalidateOptionsMenu()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.module_steps, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.info -> {
                // Returns false when there is no info text, leaving the click unhandled.
                infoText?.let {
                    InfoDialog.show(supportFragmentManager, it)
                    true
                } ?: false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The info item is only switched on once info text has arrived
        menu?.findItem(R.id.info)?.let {
            if (infoText != null)
                it.isVisible = true
        }
        return true
    }
}
