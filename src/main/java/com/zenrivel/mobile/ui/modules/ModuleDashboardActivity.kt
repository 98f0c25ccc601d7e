/*
 * Shows one module's details and its saved progress sessions, and lets the user resume a saved
 * session, start a new one, read the module info or pull to refresh. Module data comes from the
 * launching intent's module extra. onCreate sets the layout and toolbar, then onPostCreate fills
 * the header views and observes the view model's progress LiveData, which rebuilds one card per
 * progress entry. The views are looked up lazily, so they must not be touched before
 * setContentView runs in onCreate.
 */
package com.zenrivel.mobile.ui.modules

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.bindRefreshState
import com.zenrivel.mobile.ui.binding.getLongDateFormat
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.dialogs.InfoDialog
import com.zenrivel.mobile.ui.progressBarView
import com.zenrivel.mobile.ui.progressLabelView
import com.zenrivel.mobile.ui.progressValueView
import com.zenrivel.mobile.ui.titleView
import com.zenrivel.mobile.ui.viewmodels.ModuleProgressesViewModel
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import app.data.provider.getDescription
import app.data.provider.getDurationM as getDurationMinutes
import app.data.provider.getInfo
import app.data.provider.updatedAt
import app.data.provider.getModule
import app.data.provider.getModuleId
import app.data.provider.getProgressList
import app.data.provider.getProgressPercent
import app.data.provider.getSubtitle
import app.data.provider.getTitle
import app.data.provider.hasDuration
import app.extras.module
import app.extras.toJsonObjectList
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Date

class ModuleDashboardActivity : BaseActivity() {

    private val toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private val swipeRefresh by lazy {
        findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)
    }

    private val errorView by lazy {
        findViewById<PIErrorView>(R.id.error_view)
    }

    private val loadingView by lazy {
        findViewById<View>(R.id.loading_view)
    }

    private val titleView by lazy {
        findViewById<AppCompatTextView>(R.id.title)
    }

    private val statusView by lazy {
        findViewById<AppCompatTextView>(R.id.status)
    }

    private val descriptionView by lazy {
        findViewById<AppCompatTextView>(R.id.description)
    }

    private val newSessionView by lazy {
        findViewById<View>(R.id.new_session)
    }

    private val savesSessionsContainer by lazy {
        findViewById<LinearLayout>(R.id.saves_sessions_container)
    }

    /**
     * Read from the intent once on first access and then cached. An empty string becomes null, so
     * the menu item and the dialog treat missing and empty info the same way.
     */
    private val infoText by lazy {
        intent.module?.getModule().getInfo()?.takeIf { it.isNotEmpty() }
    }

    /**
     * The view model is keyed by the module id and holds the progress list read from the launching intent, so
     * it is created only once that intent is available.
     */
    private val progressViewModel: ModuleProgressesViewModel by viewModel {
        parametersOf(intent.module.getModule().getModuleId(), intent.module.getProgressList())
    }


    /**
     * The card is inflated with attachToRoot false so it can be filled in before addView. Clicking
     * it resumes this particular progress entry against the intent's module.
     */
    private fun addModuleCard(module: com.google.gson.JsonObject) {

        val moduleCard = layoutInflater.inflate(R.layout.widget_x_module_progress_card, savesSessionsContainer, false)

        moduleCard.titleView?.text = module.getTitle()

        moduleCard.progressBarView?.let {

            // With max at 100 the percent maps straight onto the bar, so 40 fills 40 percent of
            // it. A missing percent gives an empty bar.
            it.max = 100
            it.progress = module.getProgressPercent() ?: 0
        }


        moduleCard.progressValueView?.let {

            it.text = getString(R.string.percent_format_string, module.getProgressPercent() ?: 0)
        }

        moduleCard.progressLabelView?.let {

            val format = getLongDateFormat()
            // updatedAt is used as epoch milliseconds. When it is missing the card falls back to
            // the current time, so it shows today's date instead of the epoch.
            it.text = format.format(Date().also { date -> date.time = module.updatedAt ?: System.currentTimeMillis() })
        }


        moduleCard.setOnClickListener {

            this.startModule(intent.module.getModule(), module, 1)
        }




        savesSessionsContainer?.addView(moduleCard)
    }


    private fun showDuration(item: com.google.gson.JsonObject?) {

        // INVISIBLE rather than GONE keeps the status line's space reserved, so the layout does
        // not shift between modules with and without a duration.
        if (item.hasDuration()) {

            val durationText = getString(R.string.module_duration, item.getDurationMinutes() ?: 0)
            statusView?.text = durationText
            statusView?.visibility = View.VISIBLE
        } else {
            statusView?.visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_module_dashboard)

        // Making the toolbar the action bar is what lets the menu inflated in onCreateOptionsMenu
        // appear on it.
        setSupportActionBar(toolbar)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {

        menuInflater.inflate(R.menu.module_dashboard, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            menu.findItem(R.id.info)?.let {
                // This only ever turns the item on. Its starting visibility comes from the menu
                // resource.
                if (infoText != null) {
                    it.isVisible = true
                }
            }
        }

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return when (item.itemId) {
            R.id.info -> {
                // Returns false when there is no info text, so the click is not consumed.
                infoText?.let {
                    InfoDialog.show(supportFragmentManager, it)
                    true
                } ?: false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        toolbar?.setNavigationOnClickListener {
            finish()
        }

        // Without a module extra the header stays empty and the new-session view gets no click
        // listener.
        intent.module?.let {

            toolbar?.title = it.getModule().getTitle()
            titleView?.text = it.getModule().getSubtitle()
            descriptionView?.text = it.getModule().getDescription()
            showDuration(it.getModule())

            newSessionView?.setOnClickListener { _ ->
                startNewModule(it, 1)

            }
        }

        // The observer is tied to this activity's lifecycle, so it only receives updates while the
        // activity is started and is removed when the activity is destroyed.
        progressViewModel.progressLiveData.observe(this, Observer { response ->

            swipeRefresh?.setVisibleIfHasData(response)
            newSessionView?.setVisibleIfHasData(response)
            loadingView?.setVisibleIfLoading(response)
            errorView?.bindErrorView(response)

            // Only a response with a non-null result clears and rebuilds the list. Loading and
            // error responses leave the previous cards in place.
            response.result?.let { moduleItems ->
                savesSessionsContainer?.removeAllViews()
                moduleItems.toJsonObjectList().forEach { module ->
                    addModuleCard(module)
                }
            }
            swipeRefresh?.bindRefreshState(response)
        })

        swipeRefresh?.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary))

        swipeRefresh?.setOnRefreshListener {

            // Nothing is returned here. The synced progresses come back through the LiveData
            // observer above, which rebuilds the cards and updates the refresh state.
            progressViewModel.syncProgresses()
        }
    }
}
