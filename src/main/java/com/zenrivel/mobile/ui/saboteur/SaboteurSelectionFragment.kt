/*
 * Shows the stored saboteur assessment scores as a ranked list of rows, lets the user pick a first
 * and a second choice, and reports both picks on finish. onViewCreated reads scores from
 * UserPrefs, sorts them with ScoreComparator and inflates one row per saboteur into
 * saboteursLayout, giving each row the saboteur's resource id as its view id. The row buttons call
 * selectFirstChoice or selectSecondChoice, which update selection across all rows and the two
 * choice fields. onFinishClicked maps those ids back to string keys through getChoiceKey before
 * calling the view model.
 */
package com.zenrivel.mobile.ui.saboteur

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.data.provider.getScore
import app.userprefs.UserPrefs
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.social.PIUserViewModel
import com.zenrivel.xmobile.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class SaboteurSelectionFragment : BaseAssessmentFragment() {

    /**
     * Hold the view ids of the rows picked as first and second choice; null means no pick yet, and
     * a row can hold at most one of the two.
     */
    private var firstChoiceId: Int? = null
    private var secondChoiceId: Int? = null

    private val saboteursLayout: LinearLayout? by UIFragment.ViewHolder<LinearLayout>(R.id.saboteurs_layout)

    private val sessionState by inject<UserPrefs>()
    private val viewModel by viewModel<PIUserViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A saboteur with no score counts as 0.0. Because sortedWith is stable, ties keep the
        // order declared below. For example, stickler 0.9, avoider 0.4 and all others missing
        // gives stickler, avoider, then the rest in listed order.
        val results = sessionState.saboteursAssessment
        // Highest-scoring saboteurs are listed first
        val items = mutableListOf(
            SaboteurItem(
                id = R.id.avoider,
                icon = R.drawable.ic_saboteur_avoider,
                name = R.string.avoider,
                value = results.getScore("avoider") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.controller,
                icon = R.drawable.ic_saboteur_controller,
                name = R.string.controller,
                value = results.getScore("controller") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.hyper_achiever,
                icon = R.drawable.ic_saboteur_hyper_achiever,
                name = R.string.hyper_achiever,
                value = results.getScore("hyper_achiever") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.restless,
                icon = R.drawable.ic_saboteur_restless,
                name = R.string.restless,
                value = results.getScore("restless") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.pleaser,
                icon = R.drawable.ic_saboteur_pleaser,
                name = R.string.pleaser,
                value = results.getScore("pleaser") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.victim,
                icon = R.drawable.ic_saboteur_victim,
                name = R.string.victim,
                value = results.getScore("victim") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.hyper_rational,
                icon = R.drawable.ic_saboteur_hyper_rational,
                name = R.string.hyper_rational,
                value = results.getScore("hyper_rational") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.hyper_vigilant,
                icon = R.drawable.ic_saboteur_hyper_vigilant,
                name = R.string.hyper_vigilant,
                value = results.getScore("hyper_vigilant") ?: 0.0f
            ),
            SaboteurItem(
                id = R.id.stickler,
                icon = R.drawable.ic_saboteur_stickler,
                name = R.string.stickler,
                value = results.getScore("stickler") ?: 0.0f
            )
        ).sortedWith(ScoreComparator())
        val inflater = LayoutInflater.from(view.context)
        items.forEach {
            // If the layout is not present, no rows are built and nothing can be selected.
            saboteursLayout?.let { layout ->
                val item = inflater.inflate(
                    R.layout.list_item_saboteurs_selection,
                    saboteursLayout,
                    false
                ).apply {
                    // The row's view id becomes the saboteur's resource id. The select methods
                    // match rows by this id, and getChoiceKey turns it back into a key.
                    id = it.id
                }
                item.findViewById<ImageView?>(R.id.icon)?.setImageResource(it.icon)
                item.findViewById<TextView?>(R.id.title)?.setText(it.name)
                item.findViewById<View?>(R.id.first_choice)?.setOnClickListener { _ ->
                    selectFirstChoice(it.id)
                }
                item.findViewById<View?>(R.id.second_choice)?.setOnClickListener { _ ->
                    selectSecondChoice(it.id)
                }
                layout.addView(item)
            }
        }
        // Next stays disabled until both a first and a second choice exist.
        nextView?.isEnabled = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sabotuers_selection, container, false)
    }

    override fun onFinishClicked() {
        val firstChoice = firstChoiceId?.let { getChoiceKey(it) }
        val secondChoice = secondChoiceId?.let { getChoiceKey(it) }
        // Both choices are reported only when both map to known keys. Finishing still proceeds
        // either way.
        if (firstChoice != null && secondChoice != null) {
            viewModel.reportSaboteurs(firstChoice, secondChoice)
        }
        super.onFinishClicked()
    }

    // Marks the row as first choice; a row cannot be first and second choice at once
    private fun selectFirstChoice(id: Int) {
        // With no rows the click is ignored, and no choice is stored.
        val childCount = saboteursLayout?.childCount ?: 0
        if (childCount > 0) {
            for (index in 0..childCount) {
                val child = saboteursLayout?.getChildAt(index)
                val select = child?.id == id
                child?.findViewById<View?>(R.id.first_choice)?.isSelected = select
                if (select) {
                    child?.findViewById<View?>(R.id.second_choice)?.isSelected = false
                    // If the clicked row was the second choice, that pick is dropped. For example,
                    // with A first and B second, choosing B as first clears B's second pick and
                    // disables Next until a new second choice is made.
                    if (child?.id == secondChoiceId) {
                        secondChoiceId = null
                    }
                }
            }
            // Every other row's first-choice button was cleared in the loop above, so only this
            // row stays marked first.
            firstChoiceId = id
            nextView?.isEnabled = firstChoiceId != null && secondChoiceId != null
        }
    }

    // Marks the row as second choice; a row cannot be first and second choice at once
    private fun selectSecondChoice(id: Int) {
        val childCount = saboteursLayout?.childCount ?: 0
        if (childCount > 0) {
            for (index in 0..childCount) {
                val child = saboteursLayout?.getChildAt(index)
                val select = child?.id == id
                child?.findViewById<View?>(R.id.second_choice)?.isSelected = select
                if (select) {
                    child?.findViewById<View?>(R.id.first_choice)?.isSelected = false
                    // This mirrors selectFirstChoice: if the clicked row was the first choice,
                    // that pick is dropped.
                    if (child?.id == firstChoiceId) {
                        firstChoiceId = null
                    }
                }
            }
            secondChoiceId = id
            nextView?.isEnabled = firstChoiceId != null && secondChoiceId != null
        }
    }

    /**
     * Maps a row id to the key used both for score lookup and for reporting. Unknown ids give
     * null, which stops the report in onFinishClicked.
     */
    private fun getChoiceKey(id: Int): String? {
        return when (id) {
            R.id.avoider -> "avoider"
            R.id.controller -> "controller"
            R.id.hyper_achiever -> "hyper_achiever"
            R.id.restless -> "restless"
            R.id.pleaser -> "pleaser"
            R.id.victim -> "victim"
            R.id.hyper_rational -> "hyper_rational"
            R.id.hyper_vigilant -> "hyper_vigilant"
            R.id.stickler -> "stickler"
            else -> null
        }
    }

    /**
     * Holds one row's data: the view id, the icon and name resources, and the score used for
     * sorting.
     */
    private data class SaboteurItem(
        val id: Int,
        @DrawableRes val icon: Int,
        @StringRes val name: Int,
        val value: Float
    )

    // Orders items by descending score
    private class ScoreComparator<T> : Comparator<T> {
        override fun compare(first: T, second: T): Int {
            // The arguments are swapped so that larger scores sort first. Any element that is not
            // a SaboteurItem makes the cast throw.
            return (second as SaboteurItem).value.compareTo((first as SaboteurItem).value)
        }
    }
}
