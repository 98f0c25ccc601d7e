/*
 * Shows a text module component: a toolbar title, a description, a paragraph list and a submit
 * button. The view model's component state drives the list, the error view and whether the button
 * shows, and the button's click handler is replaced on every emission. Progress state drives the
 * button's spinner, closes the screen once a result arrives, and shows congratulations when that
 * result has selection keys.
 */
package com.zenrivel.mobile.ui.modules

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.provider.getDescription as descriptionText
import app.data.provider.getTitle as displayTitle
import app.dataprovider.hasSelectionKeys
import app.data.provider.isSucceed
import app.data.provider.textContent
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.congrats.showGymModuleCongratulations
import com.zenrivel.xmobile.R

class ModuleTextComponentActivity : ModuleComponentActivity() {

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val descriptionView by lazy { findViewById<AppCompatTextView>(R.id.description) }
    private val listView by lazy { findViewById<RecyclerView>(R.id.list) }
    private val submitButton by lazy { findViewById<LoadingActionButton>(R.id.submit) }
    private val errorView by lazy { findViewById<PIErrorView>(R.id.error_view) }
    /**
     * The adapter is built with the activity, before any view exists, and gets attached to the
     * list in onCreate.
     */
    private val adapter = ModuleParagraphAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_component_text)

        toolbar?.apply {
            setNavigationOnClickListener { finish() }
            title = component.displayTitle()
        }

        descriptionView?.text = component?.descriptionText()
        submitButton?.setLoading(false)
        submitButton.setText(R.string.done)

        listView?.layoutManager = LinearLayoutManager(
            this,
            RecyclerView.VERTICAL,
            false
        )
        listView?.adapter = adapter

        // Each response installs a new click listener, so a tap always checks the most recent
        // result rather than the one present when the screen opened.
        viewModel.componentStateLiveData.observe(this) { response ->
            submitButton?.setVisibleIfHasData(response)
            errorView?.bindErrorView(response)
            adapter.isLoading = response.isLoading
            adapter.items = response.result.textContent()
            submitButton?.setOnClickListener {
                if (response.result.isSucceed) {
                    finish()
                } else {
                    errorView?.visibility = View.VISIBLE
                }
            }
        }

        // Retry restarts the load, and the component state observer redraws the list and error
        // view from the new response.
        errorView?.setOnRetry { startProgress() }

        viewModel.progressStateLiveData.observe(
            this@ModuleTextComponentActivity
        ) {
            submitButton.setLoading(it.isLoading)
            // Closing needs both a finished load and a non-null result. finish() only schedules
            // the close, so the congratulations call that follows it still runs from this
            // activity.
            if (!it.isLoading && it.result != null) {
                finish()
                if (it.result.hasSelectionKeys()) {
                    showGymModuleCongratulations(it.result)
                }
            }
        }
    }
}
