/*
 * Shows a help dialog built from dialog_reminder_help. Back presses and outside taps can't cancel
 * it, so only its action view closes it.
 */
package com.zenrivel.mobile.ui.modules

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class ReminderHelpDialogFragment: AppCompatDialogFragment() {

    init {
        isCancelable = false
    }

    /**
     * Throws if the fragment has no context. The layout is inflated without a parent because the
     * dialog has none yet, and the title bar is removed from the built dialog.
     */
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = AlertDialog.Builder(
        context
            ?: throw RuntimeException("Null context")
    ).run {
        val view = LayoutInflater.from(this@ReminderHelpDialogFragment.context)
            .inflate(R.layout.dialog_reminder_help, null, false)
        view.findViewById<View>(R.id.action)?.setOnClickListener { dismiss() }
        setView(view)
        create()
    }.also { it.requestWindowFeature(Window.FEATURE_NO_TITLE) }

}
