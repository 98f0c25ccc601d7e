/*
 * Builds a dialog that shows a title and description read from its fragment arguments, with a
 * close view that dismisses it. The layout is inflated without a parent and handed to an
 * AlertDialog, whose window title feature is turned off.
 */
package com.zenrivel.mobile.uix.gym

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import app.extras.description
import app.extras.title
import com.zenrivel.xmobile.R

class GymItemLockedDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = context ?: throw RuntimeException("Null context")

        val builder = AlertDialog.Builder(context, R.style.MainX_Dialog)

        val view = LayoutInflater.from(context).inflate(R.layout.dialog_gym_item_locked, null, false)
        view.findViewById<AppCompatTextView?>(R.id.title)?.apply {
            text = arguments?.title
        }

        view.findViewById<AppCompatTextView?>(R.id.description)?.apply {
            text = arguments?.description
        }

        view.findViewById<View?>(R.id.close)?.setOnClickListener {
            dismiss()
        }

        builder.setView(view)
        return builder.create().apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
    }

    init {
        // Back presses and touches outside the dialog do not dismiss it, so the close view is the
        // user's way to leave.
        isCancelable = false
    }
}
