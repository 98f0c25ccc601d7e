/*
 * Builds a dialog that cannot be cancelled, from the bonus score layout, and closes it only
 * through the layout's close view. Because isCancelable is false, back presses and outside taps do
 * not dismiss it.
 */
package com.zenrivel.mobile.uix.day

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class BonusScoreDialog : AppCompatDialogFragment() {
    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The dialog can only be built while the fragment is attached; otherwise this throws.
        val context = this.context ?: throw RuntimeException("Null context")

        val builder = AlertDialog.Builder(context, R.style.MainX_Dialog)
        val inflater = LayoutInflater.from(context)
        // The view is inflated with a null parent because the AlertDialog attaches it through
        // setView.
        val view = inflater.inflate(R.layout.dialog_bonus_score, null, false)
        view.findViewById<View>(R.id.close)?.setOnClickListener {
            dismiss()
        }
        builder.setView(view)
        val dialog = builder.create()
        // The title feature must be requested before the dialog is shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }
}
