/*
 * Builds the dialog the goals screen shows when save is pressed with no non-blank goals. The
 * dialog is title-less and inflated from the dialog_no_goals layout, and only its close button
 * dismisses it.
 */
package com.zenrivel.mobile.uix.goals

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class NoGoalsDialogFragment: AppCompatDialogFragment() {

    init {
        // Not cancelable, so back presses and outside taps leave it open.
        isCancelable = false
    }

    @Override
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Throws a RuntimeException when the fragment has no context rather than building a dialog
        // without one.
        val context: Context = getContext() ?: throw RuntimeException("Null context")

        val builder = AlertDialog.Builder(context)

        val layoutInflater = LayoutInflater.from(getContext())
        val errorView = layoutInflater.inflate(R.layout.dialog_no_goals, null, false)

        errorView.findViewById<View?>(R.id.close)?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        builder.setView(errorView)

        val alertDialog = builder.create()
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return alertDialog
    }
}
