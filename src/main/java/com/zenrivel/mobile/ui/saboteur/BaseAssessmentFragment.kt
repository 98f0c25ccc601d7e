/*
 * Base class for assessment page fragments that turns the toolbar back arrow and a shared "next"
 * view into calls on the host activity's AssessmentNavigator. The host is captured in onAttach,
 * which runs before onViewCreated, so the listener is set before any click handler can fire. The
 * two argument flags decide whether the next view is shown and whether tapping it advances or
 * finishes. Subclasses may override the click hooks but must call super, or navigation stops.
 */
package com.zenrivel.mobile.ui.saboteur

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R

open class BaseAssessmentFragment : UIFragment() {
    private val toolbarHolder = ViewHolder<Toolbar>(R.id.toolbar)
    private val nextViewHolder = ViewHolder<View>(R.id.next)
    private val nextIconHolder = ViewHolder<View>(R.id.next_icon)
    private val actionViewHolder = ViewHolder<View>(R.id.action)

    /**
     * Set only in onAttach; readable by subclasses but not replaceable by them.
     */
    protected var listener: AssessmentNavigator? = null
        private set

    protected val toolbar: Toolbar? by toolbarHolder

    protected val nextView: View? by nextViewHolder

    protected val nextIcon: View? by nextIconHolder

    /**
     * Reads false when there are no arguments or the key is absent, so a bare fragment shows no
     * next view.
     */
    protected val hasAction: Boolean
        get() = arguments?.getBoolean(
            "extra_has_action",
            false
        ) ?: false

    protected val hasNext: Boolean
        get() = arguments?.getBoolean(
            "extra_has_next",
            false
        ) ?: false

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.setNavigationOnClickListener {
            onPreviousClicked()
        }
        nextView?.apply {
            // With hasAction true and hasNext false the view is shown but finishes; with both
            // false it is removed from layout.
            visibility = if (hasAction || hasNext) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setOnClickListener {
                // hasNext wins when both flags are set, so such a page advances rather than
                // finishes.
                if (hasNext) {
                    onNextClicked()
                } else {
                    onFinishClicked()
                }
            }
        }
        // The arrow icon appears only when a tap advances, not when it finishes.
        nextIcon?.isVisible = hasNext
    }

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement AssessmentNavigator, otherwise this cast throws
        // ClassCastException on attach.
        listener = context as AssessmentNavigator
    }

    @CallSuper
    protected open fun onPreviousClicked() {
        listener?.goToPreviousPage()
    }

    @CallSuper
    protected open fun onNextClicked() {
        listener?.goToNextPage()
    }

    @CallSuper
    protected open fun onFinishClicked() {
        listener?.finishWithSuccess()
    }
}
