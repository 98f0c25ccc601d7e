/*
 * Bottom sheet dialog that loads a URL from its arguments into a WebView and hides a progress view
 * once a page finishes. onCreate sets the style, onCreateView inflates the layout, and
 * onViewCreated reads the URL and either loads it or dismisses. When the dialog shows, the sheet
 * is sized to 90% of screen height and held expanded.
 */
package com.zenrivel.mobile.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrivel.xmobile.R

class WebViewDialog : BottomSheetDialogFragment() {
	private lateinit var webView: WebView

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val dialog = super.onCreateDialog(savedInstanceState)

		dialog.setOnShowListener { dialogInterface ->
			val bottomSheetDialog = dialogInterface as BottomSheetDialog
			setupBottomSheet(bottomSheetDialog)
		}

		return dialog
	}

	private fun setupBottomSheet(bottomSheetDialog: BottomSheetDialog) {
		val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as? FrameLayout
		bottomSheet?.let {
			val screenHeight = resources.displayMetrics.heightPixels
			// For example, a screen 2000 px tall gives a sheet 1800 px tall.
			val desiredHeight = (screenHeight * 0.9).toInt()
			val layoutParams = it.layoutParams
			layoutParams.height = desiredHeight
			bottomSheet.layoutParams = layoutParams

			val behavior = BottomSheetBehavior.from(it)
			// Swiping down cannot hide the sheet, and it keeps the set height rather than
			// shrinking to its content.
			behavior.isHideable = false
			behavior.isFitToContents = false
			behavior.state = BottomSheetBehavior.STATE_EXPANDED
		}
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		webView = view.findViewById(R.id.web_view)
		val progress = view.findViewById<View>(R.id.progress)
		webView.webViewClient = ProgressWebViewClient(progress)
		// An empty string counts as a missing URL, so the dialog closes instead of loading
		// nothing.
		val url = arguments?.getString(PARAM_URL)?.takeIf { it.isNotEmpty() }
		if (url != null) {
			webView.loadUrl(url)
		} else {
			dismiss()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NORMAL, R.style.MainX_BottomSheetDialog)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		return inflater.inflate(R.layout.dialog_web, container, false)
	}

	private class ProgressWebViewClient(private val progress: View) : WebViewClient() {
		/**
		 * Nothing here shows the progress view again, so it stays hidden after the first finished
		 * page.
		 */
		override fun onPageFinished(view: WebView, url: String) {
			progress.visibility = View.GONE
		}
	}

}
