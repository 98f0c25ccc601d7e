/*
 * Shows a confirmation dialog that cannot be cancelled. Its layout takes the title, description
 * and two button labels from the fragment arguments. Tapping a button reports true or false,
 * together with the argument tag, to the hosting activity when that activity implements
 * ConfirmationListener, and then dismisses the dialog.
 */
package com.zenrivel.mobile.confirmation

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import app.extras.description
import app.extras.negativeBtnText
import app.extras.positiveBtnText
import app.extras.tag
import app.extras.title
import com.zenrivel.mobile.ui.descriptionView
import com.zenrivel.mobile.ui.titleView
import com.zenrivel.xmobile.R

class ConfirmationDialog : AppCompatDialogFragment() {
    init {
        // Back presses and outside taps do not close the dialog, so it closes through the two
        // buttons.
        isCancelable = false
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Context is null when the fragment is not attached.
        val ctx = context ?: throw RuntimeException("Null context")
        var builder: AlertDialog.Builder = AlertDialog.Builder(ctx, R.style.MainX_Dialog)
        val inflater = LayoutInflater.from(ctx)
        // The root is null because the AlertDialog supplies the parent, which is why InflateParams
        // is suppressed.
        val v = inflater.inflate(R.layout.dialog_pq_confirmation, null, false)
        v.titleView?.text = arguments?.title
        v.descriptionView?.text = arguments?.description
        v.findViewById<AppCompatTextView?>(R.id.action_yes)?.also {
            it.text = arguments?.positiveBtnText
            it.setOnClickListener { notifyResultAndDismiss(true) }
        }
        v.findViewById<AppCompatTextView?>(R.id.action_no)?.also {
            it.text = arguments?.negativeBtnText
            it.setOnClickListener { notifyResultAndDismiss(false) }
        }
        builder = builder.setView(v)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    private fun notifyResultAndDismiss(result: Boolean) {
        // The activity is looked up at click time rather than stored, so a recreated activity
        // still gets the result.
        val cl: ConfirmationListener? =
            activity as? ConfirmationListener
        // The result is silently dropped when the activity is not a listener or the tag argument
        // is missing.
        cl?.also { listener -> arguments?.tag?.also { listener.onConfirmed(it, result) } }
        dismiss()
    }
}
