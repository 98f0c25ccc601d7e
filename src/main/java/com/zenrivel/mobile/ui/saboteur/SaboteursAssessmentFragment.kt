/*
 * Shows a user's saboteur assessment as a horizontal strip with one icon per saboteur type, plus a
 * detail panel for the selected type. onViewCreated reads the stored scores, orders the nine icons
 * by score and gives each icon view a resource id, and that id serves as the saboteur key
 * everywhere else. selectSaboteur is the single path for changing the selection: it flips the
 * icons' selected flags, records the id on the listener, and fills the title, description, info
 * items and score bar from the matching repository item. The repository observer and onResume both
 * call it again, so the panel fills once data arrives and the remembered page is restored.
 */
package com.zenrivel.mobile.ui.saboteur

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.lifecycle.Observer
import app.data.provider.AudioItem
import app.data.provider.ModuleItemList
import app.data.provider.getInfoItems
import app.data.provider.getDescription
import app.data.provider.getInfo
import app.data.provider.getName as getSaboteurType
import app.data.provider.getSaboteursAssessment
import app.data.provider.getScore
import app.data.provider.getTitle
import app.userprefs.UserPrefs
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.viewmodels.SaboteursAssessmentViewModel
import com.zenrivel.mobile.ui.widget.SaboteursDetailsView
import com.zenrivel.xmobile.R
import kotlin.math.roundToInt
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * A fragment representing saboteurs assessments details screen.
 */
class SaboteursAssessmentFragment : BaseAssessmentFragment() {

    /**
     * Row that receives the inflated icon views; the selected flags of its children are the only
     * record of which saboteur is current.
     */
    private val saboteursLayout by UIFragment.ViewHolder<LinearLayout>(R.id.saboteurs_layout)

    private val detailsView by UIFragment.ViewHolder<SaboteursDetailsView>(R.id.details)
    private val descriptionView by UIFragment.ViewHolder<TextView>(R.id.description)
    private val titleView by UIFragment.ViewHolder<TextView>(R.id.title)
    private val valueView by UIFragment.ViewHolder<TextView>(R.id.value)
    private val progressValueView by UIFragment.ViewHolder<ProgressBar>(R.id.progress_value)
    private val horizontalScrollView by UIFragment.ViewHolder<HorizontalScrollView>(R.id.horizontal_scroll_view)
    private val assessmentStore by inject<UserPrefs>()
    private val viewModel by viewModel<SaboteursAssessmentViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_saboteurs_assessment_details, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Restores the page the listener remembers, falling back to the avoider, and scrolls the
        // strip so that icon is in view.
        selectSaboteur(listener?.currentPage ?: R.id.avoider, scrollTo = true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        super.onViewCreated(view, savedInstanceState)

        val userAssessment = assessmentStore.profile.getSaboteursAssessment()

        // A missing score counts as 0, and the descending sort puts the highest score first:
        // scores 3, 8 and 5 give the order 8, 5, 3, and the icon for 8 is the one pre-selected
        // below.
        val saboteurItems = listOf(
            SaboteurItem(
                id = R.id.avoider,
                icon = R.drawable.ic_saboteur_avoider,
                name = R.string.avoider,
                value = userAssessment.getScore("avoider") ?: 0f
            ),
            SaboteurItem(
                id = R.id.controller,
                icon = R.drawable.ic_saboteur_controller,
                name = R.string.controller,
                value = userAssessment.getScore("controller") ?: 0f
            ),
            SaboteurItem(
                id = R.id.hyper_achiever,
                icon = R.drawable.ic_saboteur_hyper_achiever,
                name = R.string.hyper_achiever,
                value = userAssessment.getScore("hyper_achiever") ?: 0f
            ),
            SaboteurItem(
                id = R.id.restless,
                icon = R.drawable.ic_saboteur_restless,
                name = R.string.restless,
                value = userAssessment.getScore("restless") ?: 0f
            ),
            SaboteurItem(
                id = R.id.pleaser,
                icon = R.drawable.ic_saboteur_pleaser,
                name = R.string.pleaser,
                value = userAssessment.getScore("pleaser") ?: 0f
            ),
            SaboteurItem(
                id = R.id.victim,
                icon = R.drawable.ic_saboteur_victim,
                name = R.string.victim,
                value = userAssessment.getScore("victim") ?: 0f
            ),
            SaboteurItem(
                id = R.id.hyper_rational,
                icon = R.drawable.ic_saboteur_hyper_rational,
                name = R.string.hyper_rational,
                value = userAssessment.getScore("hyper_rational") ?: 0f
            ),
            SaboteurItem(
                id = R.id.hyper_vigilant,
                icon = R.drawable.ic_saboteur_hyper_vigilant,
                name = R.string.hyper_vigilant,
                value = userAssessment.getScore("hyper_vigilant") ?: 0f
            ),
            SaboteurItem(
                id = R.id.stickler,
                icon = R.drawable.ic_saboteur_stickler,
                name = R.string.stickler,
                value = userAssessment.getScore("stickler") ?: 0f
            )
        ).sortedByDescending { it.value }

        val inflater = LayoutInflater.from(view.context)

        saboteurItems.forEachIndexed { index, element ->
            saboteursLayout?.apply {
                val iconView = inflater.inflate(R.layout.list_item_saboteurs_icon, saboteursLayout, false) as ImageView
                // This view id is the saboteur key that findSelectedChildId and
                // findSaboteurByViewId read back.
                iconView.id = element.id
                iconView.setImageResource(element.icon)
                iconView.setOnClickListener {
                    selectSaboteur(element.id)
                }
                // Only the top scorer starts selected, until onResume calls selectSaboteur with
                // the listener's page.
                iconView.isSelected = index == 0
                addView(iconView)
            }
        }

        // Repository data may arrive after the icons exist, so each emission re-renders the
        // details for whichever icon is selected at that moment.
        viewModel.repository.observe(viewLifecycleOwner, object : Observer<ModuleItemList> {

            override fun onChanged(savedItems: ModuleItemList?) {
                selectSaboteur(currentSelectedId)
            }
        })
    }

    private inline val currentSelectedId
        get() = findSelectedChildId()

    /**
     * Scans the row for the first selected child and returns its id, or 0 when none is selected; 0
     * matches no branch in findSaboteurByViewId, so nothing gets rendered.
     */
    private fun findSelectedChildId(): Int {
        saboteursLayout?.apply {
            (0..childCount).forEach { iteration ->
                val view = getChildAt(iteration)

                if (view != null && view.isSelected) {
                    return view.id
                }
            }
        }

        return 0
    }

    /**
     * Maps an icon id to its saboteur key, then returns the first repository item whose name
     * equals that key; returns null for an unknown id or while the repository holds no value.
     */
    private fun findSaboteurByViewId(viewId: Int): AudioItem? {
        val saboteur = when (viewId) {
            R.id.avoider -> "avoider"
            R.id.controller -> "controller"
            R.id.hyper_achiever -> "hyper_achiever"
            R.id.hyper_rational -> "hyper_rational"
            R.id.hyper_vigilant -> "hyper_vigilant"
            R.id.pleaser -> "pleaser"
            R.id.restless -> "restless"
            R.id.stickler -> "stickler"
            R.id.victim -> "victim"

            else -> null
        } ?: return null

        return viewModel.repository
            .value
            ?.firstOrNull { it.asJsonObject.getSaboteurType() == saboteur }
            ?.asJsonObject
    }

    /**
     * Stores the id on the listener so that the next onResume can restore it, then updates the
     * selection and the details; the details stay unchanged when no repository item matches.
     */
    internal fun selectSaboteur(viewId: Int, scrollTo: Boolean = false) {
        listener?.currentPage = viewId

        saboteursLayout?.apply {
            (0..childCount).forEach { iteration ->
                val view = getChildAt(iteration)

                // Every child is rewritten, so only the child whose id matches stays selected and
                // any earlier selection is cleared.
                view?.isSelected = viewId == view?.id

                if (scrollTo && view != null && viewId == view.id) {
                    // Scrolls the strip so the icon's left edge lines up with the strip's start.
                    horizontalScrollView?.scrollTo(view.left, 0)
                }
            }
        }

        findSaboteurByViewId(viewId)?.let {
            it.getInfoItems()?.let { detailsView?.setInfo(it) }
            descriptionView?.text = it.getDescription()
            titleView?.text = it.getTitle()

            // The score comes from the stored profile, not from the repository item, and is
            // rounded to whole points, so 7.6 becomes 8; a missing type or score shows 0.
            val value = it.getSaboteurType()?.let { saboteur ->
                val userAssessment = assessmentStore.profile?.getSaboteursAssessment()

                userAssessment?.getScore(saboteur)?.let { value ->
                    value.roundToInt()
                }
            } ?: 0
            valueView?.text = value.toString()
            // The bar uses a 0 to 10 scale, and the full secondary progress draws the whole track
            // behind the score.
            progressValueView?.apply {
                progress = value
                max = 10
                secondaryProgress = 10
            }
        }
    }

    /**
     * Per-icon data used only while building the row; value is the sort key.
     */
    private data class SaboteurItem(
        val id: Int,
        @DrawableRes val icon: Int,
        @StringRes val name: Int,
        val value: Float
    )
}
