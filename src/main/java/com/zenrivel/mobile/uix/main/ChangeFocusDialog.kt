/*
 * Builds a non-cancelable confirmation dialog from a custom layout. The confirm button notifies
 * the hosting activity through FocusChangeListener if it implements it, and both buttons dismiss
 * the dialog.
 */
package com.zenrivel.mobile.uix.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class ChangeFocusDialog : AppCompatDialogFragment() {

    init {
        // Back presses and outside touches cannot dismiss it, so only the two buttons close it.
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: throw RuntimeException("Null context")
        val builder =
            AlertDialog.Builder(ctx, R.style.MainX_Dialog)

        val layout = LayoutInflater
            .from(context)
            .inflate(R.layout.dialog_change_focus, null, false)

        // If the host activity is not a FocusChangeListener, the confirm press just closes the
        // dialog.
        layout.findViewById<View>(R.id.action)
            ?.setOnClickListener {
                (activity as? FocusChangeListener)?.onFocusChangeConfirmed()
                dismiss()
            }
        layout.findViewById<View>(R.id.close)
            ?.setOnClickListener { dismiss() }

        builder.setView(layout)
        return builder.create()
            .also { dialog -> dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }
}
