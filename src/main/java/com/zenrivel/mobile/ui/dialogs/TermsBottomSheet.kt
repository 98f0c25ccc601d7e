/*
 * Shows the terms as a non-cancelable bottom sheet 90% of the screen tall that cannot be dragged
 * or hidden. The code here closes it only after acceptance succeeds. onCreate passes the
 * post-acceptance flag to the view model and starts loading the content. onViewCreated binds the
 * views and observes two states: the content, rendered as HTML in a web view, and the acceptance
 * request, which drives the button's loading state. A separate button opens the terms page in an
 * external browser.
 */
package com.zenrivel.mobile.ui.dialogs

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import app.data.provider.toHtml
import app.data.provider.getContent as unwrap
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrivel.mobile.ui.viewmodels.TermsAcceptanceViewModel
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class TermsBottomSheet: BottomSheetDialogFragment() {

    private val viewModel: TermsAcceptanceViewModel by viewModel()

    private lateinit var webView: WebView
    private lateinit var acceptBtn: LoadingActionButton

    private class TermsWebViewClient(private val progress: View) : WebViewClient() {

        /**
         * The progress view stays visible until the page has loaded.
         */
        override fun onPageFinished(view: WebView, url: String) {
            progress.visibility = View.GONE
        }

    }

    init {
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.dialog_terms, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet's container view exists only once the dialog is shown, so its size and
        // behavior are set in the show listener.
        dialog.setOnShowListener { configureBottomSheet(it as BottomSheetDialog) }
        return dialog
    }

    private fun configureBottomSheet(dialog: BottomSheetDialog) {
        (dialog.findViewById(
            com.google.android.material.R.id.design_bottom_sheet
        ) as? FrameLayout)?.apply {
            // For example, a 2000-pixel-tall display gives a sheet 1800 pixels tall.
            val height = (this@TermsBottomSheet.resources.displayMetrics.heightPixels * 0.9).toInt()
            layoutParams = layoutParams.apply {
                this.height = height
            }
            val behavior = BottomSheetBehavior.from(this)
            behavior.apply {
                isHideable = false
                isDraggable = false
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.findViewById(R.id.web_view)
        acceptBtn = view.findViewById(R.id.accept_terms)

        val progress = view.findViewById<View>(R.id.progress)
        val browserButton = view.findViewById<View>(R.id.browser_btn)

        webView.webViewClient = TermsWebViewClient(progress)

        acceptBtn.setLoading(false)
        acceptBtn.setText(R.string.i_agree)
        acceptBtn.setOnClickListener {
            viewModel.acceptTermsClick()
        }
        browserButton.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://www.company.example/terms-conditions/")
            })
        }

        // Content is rendered only when loading has finished with a non-null result, and
        // intermediate states are ignored.
        viewModel.content.observe(this, Observer { content ->
            if (content.result!=null && !content.isLoading) {

                val html = content.result.unwrap()?.toHtml()

                // With a null base URL the page loads as about:blank, so relative links in the
                // content have no site to resolve against.
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)

            }
        })

        // The button follows every loading state, and the sheet closes only when a result arrives
        // after loading ends.
        viewModel.acceptance.observe(this, Observer { acceptance ->
            acceptBtn.setLoading(acceptance.isLoading)
            if (acceptance.result!=null && !acceptance.isLoading) {
                dismiss()
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStyle must run before onCreateDialog builds the dialog, and onCreate comes first.
        setStyle(STYLE_NORMAL, R.style.MainX_BottomSheetDialog)

        // The true fallback applies only when there is no arguments bundle at all. A bundle
        // without the key gives false from getBoolean.
        viewModel.termsAccepted = arguments?.getBoolean("POST_ACCEPTANCE") ?: true
        viewModel.loadTermsContent()
    }

}
