/*
 * Builds a non-cancelable dialog that offers to resume a day passed in the fragment arguments. The
 * description is filled with the day's title as HTML. Yes reports the day's id and title to a host
 * DayActionListener, and no reports a dismissal; each button then closes the dialog.
 */
package com.zenrivel.mobile.uix.main

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.extras.unfinishedDay
import app.data.provider.getDayId
import app.data.provider.getTitle
import com.zenrivel.xmobile.R

class UnfinishedDayDialog : AppCompatDialogFragment() {

    init {
        isCancelable = false
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context ?: throw RuntimeException("Null context")
        val builder =
            AlertDialog.Builder(ctx, R.style.MainX_Dialog)

        val layout = LayoutInflater
            .from(context)
            .inflate(R.layout.dialog_previous_unfinished_day, null, false)

        layout.findViewById<View>(R.id.close)?.setOnClickListener { dismiss() }

        // Without an unfinished day argument, only the close button gets a listener and the
        // description and yes/no buttons are left unset.
        arguments
            ?.unfinishedDay
            ?.let { day ->
                layout.findViewById<AppCompatTextView>(R.id.description)?.let { view ->
                    view.text = view.context
                        ?.getString(R.string.unfinished_day_description, day.getTitle())
                        ?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_COMPACT) }
                }
                layout.findViewById<View>(R.id.action_yes)?.setOnClickListener {
                    // A day with no id still closes the dialog but tells the listener nothing.
                    day.getDayId()
                        ?.let { dayId ->
                            (activity as? DayActionListener)?.onDaySelected(dayId, day.getTitle())
                        }
                    dismiss()
                }
                // A host that does not implement DayActionListener gets no callback; the dialog
                // still closes.
                layout.findViewById<View>(R.id.action_no)?.setOnClickListener {
                    (activity as? DayActionListener)?.onDayDismissed()
                    dismiss()
                }
            }

        builder.setView(layout)
        return builder.create()
            .also { dialog -> dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) }
    }
}
