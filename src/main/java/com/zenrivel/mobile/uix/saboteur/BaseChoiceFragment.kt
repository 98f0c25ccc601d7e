/*
 * Base for two-button choice screens: after the view is created it wires the views with ids
 * action_yes and action_no to onPositiveAction and onNegativeAction, which subclasses implement.
 * If the layout lacks either view, the holder yields null and that handler is never set.
 */
package com.zenrivel.mobile.uix.saboteur

import android.os.Bundle
import android.view.View
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R

abstract class BaseChoiceFragment: BaseSaboteurFragment() {

    private val positiveButton by UIFragment.ViewHolder<View>(R.id.action_yes)
    private val negativeButton by UIFragment.ViewHolder<View>(R.id.action_no)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        positiveButton?.setOnClickListener {
            onPositiveAction()
        }
        negativeButton?.setOnClickListener {
            onNegativeAction()
        }
    }

    abstract fun onNegativeAction()
    abstract fun onPositiveAction()

}
