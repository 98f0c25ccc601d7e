/*
 * Base for bottom sheets that show a progress value. It inflates one shared layout, wires the
 * close view to dismiss, and passes the progress bar, value, title and description views to the
 * abstract bind hooks in that order. A hook is skipped when its view is not found in the layout,
 * so subclasses only fill in content and never look views up themselves.
 */
package com.zenrivel.mobile.uix.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrivel.mobile.uix.widget.PQXCircularProgressBar
import com.zenrivel.xmobile.R

abstract class ProgressInfoSheet : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_pq_progress_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.close)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<PQXCircularProgressBar>(R.id.pq_progress)?.apply {
            bindProgress(this)
        }
        view.findViewById<AppCompatTextView>(R.id.pq_value)?.apply {
            bindValue(this)
        }
        view.findViewById<AppCompatTextView>(R.id.pq_title)?.apply {
            bindTitle(this)
        }
        view.findViewById<AppCompatTextView>(R.id.dialog_description)?.apply {
            bindDescription(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it is called in onCreate.
        setStyle(STYLE_NORMAL, R.style.MainX_BottomSheetDialog)
    }

    /**
     * Each hook is called once per onViewCreated, with a view from fragment_pq_progress_info.
     */
    abstract fun bindTitle(text: AppCompatTextView)

    abstract fun bindDescription(text: AppCompatTextView)

    abstract fun bindValue(text: AppCompatTextView)

    abstract fun bindProgress(progressBar: PQXCircularProgressBar)

}
