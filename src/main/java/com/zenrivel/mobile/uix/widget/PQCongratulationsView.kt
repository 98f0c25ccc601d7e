/*
 * Shows a congratulations panel for a completed result given as JSON. The panel holds a random
 * title, an optional reps line, the standard or bonus message, an optional star icon and one
 * SageView card for each sage key the result contains. The cards are attached one at a time after
 * growing delays. The dark flag is read once from theme attributes in init and picks dark or light
 * layouts for both the panel and the cards. Confetti streams once across the top edge, started by
 * the first layout pass that has a nonzero width.
 */
package com.zenrivel.mobile.uix.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.Property
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.dataprovider.AudioItemHelpers
import com.zenrivel.mobile.StyleableIds
import com.zenrivel.mobile.ui.widget.SageView
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size

class PQCongratulationsView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    /**
     * One sage the result may carry: key is the JSON member looked up in the result, and name and
     * icon are the resources used for its card.
     */
    private data class SageItem(
        val key: String,
        @StringRes val name: Int,
        @DrawableRes val icon: Int
    )

    // view lookups
    private val congratulationContainer:  View?              by lazy { findViewById<View>(R.id.congrats_container) }
    private val congratulationText:       AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.textView) }
    private val congratulationTitle:      AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.titleTextView) }
    private val congratulationPQRepsValue: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.pqScoreValueTextView) }
    private val congratulationPQRepsLabel: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.pqScoreLabelTextView) }
    private val sagePointContainer:       LinearLayout?       by lazy { findViewById<LinearLayout>(R.id.sage_points_container) }
    private val congratulationIcon:       AppCompatImageView? by lazy { findViewById<AppCompatImageView>(R.id.iconView) }

    // flag for dark-theme variant
    private var dark = false

    // konfetti particle size and colors
    private val confettiConfig = Size(8)
    /**
     * Resolved once at construction from four color resources and spread into the emitter in
     * onLayout.
     */
    private val confettiColors = intArrayOf(
        ContextCompat.getColor(context, R.color.konfetti_1),
        ContextCompat.getColor(context, R.color.konfetti_2),
        ContextCompat.getColor(context, R.color.konfetti_3),
        ContextCompat.getColor(context, R.color.konfetti_4)
    )
    private val konfettiView: KonfettiView?     by lazy { findViewById<KonfettiView>(R.id.konfettiView) }
    /**
     * Keeps the confetti to a single launch for the view's lifetime, even though layout passes
     * repeat.
     */
    private var konfettiLaunched = false

    init {
        // inflate layout based on dark/light styleable attr
        val arr = context.theme.obtainStyledAttributes(
            attrs,
            StyleableIds.attrsFirst,
            0, 0
        )
        try {
            // Index 0 is the first attribute of StyleableIds.attrsFirst; when it is absent or
            // unset the light layout is used.
            dark = arr.getBoolean(0, false)
        } finally {
            // Recycling in finally returns the typed array even if reading it throws.
            arr.recycle()
        }
        // Inflation comes after the flag is read, because the flag chooses the layout.
        View.inflate(
            context,
            if (dark) R.layout.widget_pq_congratulations_dark
            else    R.layout.widget_pq_congratulations,
            this
        )
    }

    companion object {
    /**
     * Animates the given property from 1.05 back down to 1.0 over 250 ms.
     */
    fun shrinkAnimatorOf(view: PQCongratulationsView, property: Property<View, Float>): ObjectAnimator =
        ObjectAnimator.ofFloat(null, property, 1.05f, 1.0f).apply { duration = 250 }

    /**
     * The reverse of shrinkAnimatorOf: from 1.0 up to 1.05 over 250 ms.
     */
    fun growAnimatorOf(view: PQCongratulationsView, property: Property<View, Float>): ObjectAnimator =
        ObjectAnimator.ofFloat(null, property, 1.0f, 1.05f).apply { duration = 250 }
    }

    /**
     * Show the congratulations UI for a completed result.
     *
     * @param result    the completed result
     * @param text      the standard congrats message
     * @param bonusText the bonus variant of the message
     */
    fun showResult(
        result: JsonObject,
        text: String,
        bonusText: String
    ) {
        // 1) Reveal the container
        congratulationContainer?.visibility = View.VISIBLE
        // A new random entry is drawn on each call, so repeated results can show different titles.
        congratulationTitle?.text = context.resources
            .getStringArray(R.array.congrats_titles).random()

        // 2) Display PQ reps if present
        val pq = AudioItemHelpers.getRepsTarget(result) ?: 0
        // A missing or zero reps target hides both the value and its label.
        if (pq > 0) {
            val total = AudioItemHelpers.getRepsTarget(result) ?: 0
            congratulationPQRepsValue?.text =
                context.getString(R.string.audio_congrats_pq_reps_format_string, total)
            congratulationPQRepsValue?.visibility = View.VISIBLE
            congratulationPQRepsLabel?.visibility = View.VISIBLE
        } else {
            congratulationPQRepsValue?.visibility = View.GONE
            congratulationPQRepsLabel?.visibility = View.GONE
        }

        // 3) Standard text
        congratulationText?.text = text

        // 4) Clear out any previous SageView widgets
        sagePointContainer?.removeAllViews()

        // 5) Bonus text and star icon
        if (AudioItemHelpers.getReward(result) != null &&
            AudioItemHelpers.getRewardDetails(result) != null &&
            AudioItemHelpers.hasBonus(result)
        ) {
            // The bonus text replaces the standard text only when the reward, the reward details
            // and the bonus flag are all present.
            congratulationText?.text = bonusText
        }
        // The star depends on the bonus flag alone, so it can appear next to the standard text.
        if (AudioItemHelpers.hasBonus(result)) {
            congratulationIcon?.setImageResource(R.drawable.ic_congratulation_star)
        }

        // 6) Show a SageView card for each sage present in the result
        sequenceOf(
            SageItem("explore",         R.string.explore,         R.drawable.ic_explore),
            SageItem("activate",        R.string.activate,        R.drawable.ic_activate),
            SageItem("empathize",       R.string.empathize,       R.drawable.ic_empathize),
            SageItem("innovate",        R.string.innovate,        R.drawable.ic_innovate),
            SageItem("navigate",        R.string.navigate,        R.drawable.ic_navigate),
            SageItem("saboteur_buster", R.string.saboteur_buster, R.drawable.ic_saboteur_buster)
        )
            .filter { result.has(it.key) }
            .takeIf { it.firstOrNull() != null }
            ?.let { sages ->
                // no reward info: use the star icon and bonus text
                if (AudioItemHelpers.getReward(result) == null) {
                    // This block runs only when at least one sage key is present. With no reward,
                    // it shows the star and the bonus text whatever the bonus flag says,
                    // overriding step 5.
                    congratulationIcon?.setImageResource(R.drawable.ic_congratulation_star)
                    congratulationText?.text = bonusText
                }

                // add each SageView with staggered delay
                sages.forEachIndexed { idx, sage ->
                    val spv = LayoutInflater.from(context)
                        .inflate(
                            if (dark) R.layout.list_item_sage_view_congrats_dark
                            else    R.layout.list_item_sage_view_congrats,
                            sagePointContainer,
                            false
                        ) as SageView

                    // Only the saboteur_buster icon is scaled to fit; the others are drawn
                    // unscaled and centered.
                    spv.setIconResource(
                        sage.icon,
                        if (sage.key == "saboteur_buster")
                            ImageView.ScaleType.FIT_CENTER
                        else
                            ImageView.ScaleType.CENTER
                    )
                    spv.setTitleWithIcon(sage.name, false)

                    // Level details come from the sage's member in the result; a null from
                    // progressOf or getPowerPoints becomes 0f. The progressOf value is passed
                    // first and the power points second.
                    result.get(sage.key)?.asJsonObject?.let { level ->
                        val max = AudioItemHelpers.progressOf(level) ?: 0f
                        val cur = AudioItemHelpers.getPowerPoints(level) ?: 0f
                        spv.setProgressAndValue(max, cur)
                        spv.setLevelTitle(AudioItemHelpers.getLevelTitle(level))
                    }

                    // The delay is 500 ms plus 500 ms per position, so the first card appears
                    // after 1000 ms, the second after 1500 ms and the third after 2000 ms. Each
                    // card is inflated now but attached only when its post runs.
                    postDelayed(
                        { sagePointContainer?.addView(spv) },
                        500L + 500L * (idx + 1)
                    )
                }
            }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Width is 0 before the first real layout, so waiting for it lets the emitter span the
        // whole view.
        if (width > 0 && !konfettiLaunched) {
            val emitter = konfettiView?.build()
            emitter?.apply {
                addColors(*confettiColors)
                // Particles leave at angles from 0 to 180 degrees and speeds from 1 to 2, and each
                // one lives 1000 ms, fading out.
                setDirection(0.0, 180.0)
                setSpeed(1f, 2f)
                setFadeOutEnabled(true)
                setTimeToLive(1000L)
                addShapes(
                    Shape.Square,
                    Shape.Circle
                )
                addSizes(confettiConfig)
                // The emitter runs along x from 0 to the width at y -50, just above the top edge,
                // so particles enter from above.
                setPosition(0f, width.toFloat(), -50f, -50f)
                // Emits 150 particles per second for 2000 ms.
                streamFor(150, 2000L)
            }
            // Set even when konfettiView is missing, so later layouts never try again.
            konfettiLaunched = true
        }
    }
}
