/*
 * Builds a custom alert dialog from the error layout, filling its header, title, message and
 * button texts from string arguments. Any text view whose argument is missing or null is hidden
 * instead, so one layout serves every variant that showErrorDialog builds. The close view and the
 * submit button both just dismiss the dialog, and no result is passed back.
 */
package com.zenrivel.mobile.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class ErrorDialogFragment2 : AppCompatDialogFragment(){

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val ctx = context ?: throw RuntimeException("Null context")
            val builder = AlertDialog.Builder(ctx, R.style.MainX_Dialog)
            val inflater = LayoutInflater.from(ctx)
            val root: View = inflater.inflate(R.layout.dialog_x_error, null, false)
            // If the arguments bundle itself is null, the chain yields null and the header is
            // hidden. If the view is missing from the layout, this step is skipped.
            root.findViewById<TextView>(R.id.header)?.let { header ->
                arguments?.getString(EXTRA_HEADER)
                        ?.also { header.text = it }
                        ?: header.setVisibility(View.GONE)
            }
            root.findViewById<TextView>(R.id.title)?.let { title ->
                arguments?.getString(EXTRA_TITLE)
                        ?.also { title.text = it }
                        ?: title.setVisibility(View.GONE)
            }
            root.findViewById<TextView>(R.id.message)?.let { message ->
                arguments?.getString(EXTRA_MESSAGE)
                        ?.also { message.text = it }
                        ?: message.setVisibility(View.GONE)
            }
            root.findViewById<TextView>(R.id.submit)?.let { button ->
                arguments?.getString(EXTRA_BUTTON)
                        ?.also { button.text = it }
                        ?: button.setVisibility(View.GONE)
            }
            root.findViewById<View>(R.id.close)?.setOnClickListener {
                dismiss()
            }
            root.findViewById<View>(R.id.submit)?.setOnClickListener {
                dismiss()
            }

            builder.setView(root)
            val dialog = builder.create()
            // Drops the platform title bar, so only the inflated header and title show.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            return dialog
        }
    }
