/*
 * Shows a bottom sheet with a fixed charge reading. onCreate applies the sheet theme, onCreateView
 * inflates the layout, and onViewCreated looks up the close button, the progress bar and three
 * text views. Each view that is found is filled by its own bind helper. The numbers are hard-coded
 * rather than taken from any data source, so the bar and the value text both show 75.
 */
package com.zenrivel.mobile.uix.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrivel.mobile.uix.widget.PQXChargeProgressView
import com.zenrivel.xmobile.R

class PqChargeInfoDialog : BottomSheetDialogFragment() {


	private fun bindProgress(progressView: PQXChargeProgressView) {

		// The full-charge drawable is set, the primary track is filled to 75, and the secondary
		// track is cleared to 0.
		progressView.setProgressDrawableById(R.drawable.pq_charge_progress_full)
		progressView.progress = 75
		progressView.secondaryProgress = 0
	}

	private fun bindValue(valueView: AppCompatTextView) {
		valueView.text = getString(R.string.charge_format_string, 75)
	}

	private fun bindTitle(titleView: AppCompatTextView) {
		titleView.text = getString(R.string.pq_charge_meter_title)
	}

	private fun bindDescription(descriptionView: AppCompatTextView) {
		descriptionView.text = getString(R.string.pq_charge_info_description)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// setStyle only takes effect before the dialog is created, so it belongs in onCreate and
		// not in onCreateView.
		setStyle(
			DialogFragment.STYLE_NORMAL,
			R.style.MainX_BottomSheetDialog
		)
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		return layoutInflater.inflate(R.layout.fragment_pq_charge_info, container, false)
	}


	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Every lookup uses ?., so a layout that lacks one of these ids skips that binding instead
		// of crashing.
		view.findViewById<View>(R.id.close)?.setOnClickListener(object : OnClickListener {
			override fun onClick(view: View) {
				dismiss()
			}
		})

		// The bind helpers are independent of each other, so the order of these lookups does not
		// matter.
		view.findViewById<PQXChargeProgressView>(R.id.pq_progress)?.also {
			bindProgress(it)
		}
		view.findViewById<AppCompatTextView>(R.id.pq_value)?.also {
			bindValue(it)
		}
		view.findViewById<AppCompatTextView>(R.id.pq_title)?.also {
			bindTitle(it)
		}

		view.findViewById<AppCompatTextView>(R.id.dialog_description)?.also {
			bindDescription(it)
		}


	}


}
