/*
 * Shows the user's nine saboteur scores as a ranked list of tappable rows. onCreateView inflates
 * the screen, then onViewCreated reads the stored assessment from UserPrefs, turns each score into
 * a SaboteurItem, sorts them highest first and inflates one row per item into saboteursLayout.
 * Tapping a row hands that row's view id to the listener as currentPage and then asks it for the
 * next page.
 */
package com.zenrivel.mobile.ui.saboteur

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.dataprovider.AudioItemHelpers
import app.userprefs.UserPrefs
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R
import org.koin.android.ext.android.get
import kotlin.math.roundToInt

class SaboteursPreviewFragment : BaseAssessmentFragment() {

    /**
     * Resolved from the fragment's view through the UIFragment.ViewHolder delegate; it is
     * nullable, and when it is null onViewCreated adds no rows.
     */
    private val saboteursLayout: LinearLayout? by UIFragment.ViewHolder<LinearLayout>(R.id.saboteurs_layout)

    /**
     * Fetched from Koin on first use; LazyThreadSafetyMode.NONE skips locking, so it must be read
     * from one thread only, here the main thread in onViewCreated.
     */
    private val presenter: UserPrefs by lazy(LazyThreadSafetyMode.NONE) { get<UserPrefs>() }

    /**
     * One row of the preview; id is the view id set as currentPage when the row is tapped.
     */
    private data class SaboteurItem(
        val id: Int,
        @DrawableRes val icon: Int,
        @StringRes val name: Int,
        val value: Float
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val audioItem = presenter.saboteursAssessment

        /**
         * A missing score becomes 0f, so its row still appears and shows 0. sortedByDescending is
         * stable, so equal scores keep the order listed here: avoider 8, controller 8 and stickler
         * 3 put avoider above controller.
         */
        val items = arrayListOf(
            SaboteurItem(R.id.avoider,
                R.drawable.ic_saboteur_avoider,
                R.string.avoider,
                AudioItemHelpers.getScore(audioItem, "avoider")
                    ?: 0f
            ),
            SaboteurItem(R.id.controller,
                    R.drawable.ic_saboteur_controller,
                    R.string.controller,
                    AudioItemHelpers.getScore(audioItem, "controller")
                        ?: 0f
            ),
            SaboteurItem(R.id.hyper_achiever,
                    R.drawable.ic_saboteur_hyper_achiever,
                    R.string.hyper_achiever,
                    AudioItemHelpers.getScore(audioItem, "hyper_achiever")
                        ?: 0f
            ),
            SaboteurItem(R.id.restless,
                    R.drawable.ic_saboteur_restless,
                    R.string.restless,
                    AudioItemHelpers.getScore(audioItem, "restless")
                        ?: 0f
            ),
            SaboteurItem(R.id.pleaser,
                    R.drawable.ic_saboteur_pleaser,
                    R.string.pleaser,
                    AudioItemHelpers.getScore(audioItem, "pleaser")
                        ?: 0f
            ),
            SaboteurItem(R.id.victim,
                    R.drawable.ic_saboteur_victim,
                    R.string.victim,
                    AudioItemHelpers.getScore(audioItem, "victim")
                        ?: 0f
            ),
            SaboteurItem(R.id.hyper_rational,
                    R.drawable.ic_saboteur_hyper_rational,
                    R.string.hyper_rational,
                    AudioItemHelpers.getScore(audioItem, "hyper_rational")
                        ?: 0f
            ),
            SaboteurItem(R.id.hyper_vigilant,
                    R.drawable.ic_saboteur_hyper_vigilant,
                    R.string.hyper_vigilant,
                    AudioItemHelpers.getScore(audioItem, "hyper_vigilant")
                        ?: 0f
            ),
            SaboteurItem(R.id.stickler,
                    R.drawable.ic_saboteur_stickler,
                    R.string.stickler,
                    AudioItemHelpers.getScore(audioItem, "stickler")
                        ?: 0f
            )
        ).sortedByDescending { it.value }

        /**
         * Taken from the view's context so the rows are inflated with the same theme as the
         * screen.
         */
        val inflater = LayoutInflater.from(view.context)
        items.forEach { item ->
            saboteursLayout?.let { layout->
                val v = inflater.inflate(R.layout.list_item_saboteur_value, saboteursLayout, false)
                v.findViewById<ImageView>(R.id.icon)?.setImageResource(item.icon)
                v.findViewById<TextView>(R.id.title)?.setText(item.name)
                // Text and bar use the same rounding; roundToInt rounds halves up, so a score of
                // 6.5 shows 7 and fills the bar to 7 of 10.
                v.findViewById<TextView>(R.id.value)?. text = item.value.roundToInt().toString()
                v.findViewById<ProgressBar>(R.id.progress_value)?.let {
                    it.progress = item.value.roundToInt()
                    it.max = 10
                    // A secondaryProgress equal to max draws the whole track behind the primary
                    // fill.
                    it.secondaryProgress = 10
                }
                // currentPage is assigned before goToNextPage is called; with a null listener the
                // tap does nothing.
                v.setOnClickListener {
                    listener?.currentPage = item.id
                    listener?.goToNextPage()
                }
                layout.addView(v)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view to
        // container.
        return inflater.inflate(R.layout.fragment_sabteurs_assessment_preview, container, false)
    }
}
