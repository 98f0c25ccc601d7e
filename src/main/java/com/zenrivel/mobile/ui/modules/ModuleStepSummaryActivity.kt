/*
 * Shows the points earned for a finished module step. It parses the module and step JSON from
 * intent extras, asks the view model to sync when both ids are present, and observes the
 * repository response. It uses that response to switch the content, error and loading views and to
 * rebuild the list of point rows. The rows are added in order: reps, then the saboteur buster,
 * then one row per summary element, whose icon and title come from IconResolver and TitleResolver.
 * The continue action closes the screen.
 */
package com.zenrivel.mobile.ui.modules

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.data.provider.getElements as elementsOf
import app.data.provider.saboteurBuster
import app.data.provider.id
import app.data.provider.parseAudioItem
import app.data.provider.getPoints as pointsOf
import app.data.provider.repsItemOf
import app.data.provider.summaryOf
import app.data.provider.getTitle as titleOf
import app.data.provider.getType as typeOf
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.dividerView
import com.zenrivel.mobile.ui.iconView
import com.zenrivel.mobile.ui.pointsView
import com.zenrivel.mobile.ui.titleView
import com.zenrivel.mobile.ui.viewmodels.ModuleStepSummaryViewModel
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class ModuleStepSummaryActivity : BaseActivity() {
    companion object {
        private const val EXTRA_MODULE_ITEM = "extra_module_item"
        private const val EXTRA_STEP_ITEM = "extra_step_item"
        private const val EXTRA_PROGRESS_ID = "extra_progress_id"
    }

    /**
     * A missing extra leaves the item null, and then no sync is started and no retry handler is
     * installed.
     */
    private val moduleItem: JsonObject? by lazy {
        intent.getStringExtra(EXTRA_MODULE_ITEM)?.parseAudioItem()
    }
    private val stepItem: JsonObject? by lazy {
        intent.getStringExtra(EXTRA_STEP_ITEM)?.parseAudioItem()
    }
    /**
     * May be null; it is passed to sync unchanged.
     */
    private val progressId by lazy {
        intent.getStringExtra(EXTRA_PROGRESS_ID)
    }

    private val descriptionView by lazy {
        findViewById<AppCompatTextView>(R.id.description)
    }
    private val pointsLayout by lazy {
        findViewById<LinearLayout>(R.id.points_layout)
    }

    private val contentGroup by lazy {
        findViewById<View>(R.id.content_group)
    }
    private val loadingView by lazy {
        findViewById<View>(R.id.loading_view)
    }
    private val errorView by lazy {
        findViewById<PIErrorView>(R.id.error_view)
    }

    private val continueAction by lazy {
        findViewById<View>(R.id.continue_action)
    }

    private val viewModel: ModuleStepSummaryViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_step_summary)

        val moduleId = moduleItem?.id
        val stepId = stepItem?.id
        if (moduleId != null && stepId != null) {
            // Syncing only on a fresh start keeps a recreated activity from fetching again; it
            // relies on the view model's retained state instead.
            if (savedInstanceState == null) {
                viewModel.sync(moduleId, stepId, progressId)
            }

            // The retry reuses the ids captured here, so it repeats the same sync request.
            errorView?.setOnRetry {
                viewModel.sync(moduleId, stepId, progressId)
            }
        }

        // The step title is read from the raw step JSON, so it is set even before any response
        // arrives.
        descriptionView?.text = getString(R.string.summary_step_is_completed, stepItem.titleOf())
        viewModel.repository.observe(this) { response ->
            contentGroup?.setVisibleIfHasData(response)
            errorView?.bindErrorView(response)
            loadingView?.setVisibleIfLoading(response)

            // Visibility is bound before this early return, so loading and error states still
            // update when there is no result yet.
            val content = response?.result ?: return@observe

            // Clearing first keeps repeated emissions from stacking duplicate rows.
            pointsLayout?.removeAllViews()

            // reps
            content.repsItemOf()?.let { repsItem ->
                val itemView = layoutInflater.inflate(R.layout.list_item_module_point, pointsLayout, false)
                // Only the reps row gets its own background and a white tint; the other rows keep
                // the layout's defaults.
                itemView.iconView?.setBackgroundResource(R.drawable.module_pq_reps_background)
                itemView.iconView?.setImageResource(R.drawable.ic_bottom_bar_gym)
                itemView.iconView?.imageTintList = getColorStateList(android.R.color.white)
                itemView.titleView?.text = getString(R.string.pq_reps)
                // A missing points value is shown as 0.
                itemView.pointsView?.text = getString(R.string.plus_format_string, repsItem.pointsOf() ?: 0)
                pointsLayout.addView(itemView)
            }
            // saboteur buster
            content.summaryOf().saboteurBuster?.let { busterItem ->
                val itemView = layoutInflater.inflate(R.layout.list_item_module_point, pointsLayout, false)
                itemView.iconView?.setImageResource(R.drawable.ic_saboteur_buster)
                itemView.titleView?.text = getString(R.string.saboteur_buster)
                itemView.pointsView?.text =getString(R.string.plus_format_string, busterItem.pointsOf() ?: 0)
                pointsLayout.addView(itemView)
            }
            // others
            content.summaryOf().elementsOf()?.let { elements ->
                val lastElementIndex = elements.size() - 1
                val elementItems = elements.map { it.asJsonObject }
                elementItems.forEachIndexed { index, item ->
                    val itemView = layoutInflater.inflate(R.layout.list_item_module_point, pointsLayout, false)
                    // An unrecognised type gives resource id 0 here.
                    itemView.iconView?.setImageResource(IconResolver(item.typeOf()))
                    // TitleResolver returns 0 for unknown types, and takeIf turns that into a null
                    // title instead of calling getString(0).
                    itemView.titleView?.text = TitleResolver(item.typeOf()).takeIf { it > 0 }?.let { getString(it) }
                    itemView.pointsView?.text = getString(R.string.plus_format_string, item.pointsOf() ?: 0)
                    itemView.dividerView?.visibility = if (index == lastElementIndex) View.GONE else View.VISIBLE
                    pointsLayout.addView(itemView)
                }
            }
        }

        // The button only closes this screen and returns to whatever launched it.
        continueAction?.setOnClickListener {
            this.finish()
        }
    }
}
