/*
 * Shows a toolbar and a WebView, and takes both the toolbar title and the page to load from the
 * intent action.
 */
package com.zenrivel.mobile.ui

import android.os.Bundle
import android.view.WindowManager
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.zenrivel.xmobile.R

class PrivacyPolicyActivity : AppCompatActivity() {
    /**
     * Resolved lazily on first use, which comes after setContentView in onCreate; a view missing
     * from the layout gives null, and the safe calls below skip it.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val webView by lazy { findViewById<WebView>(R.id.web_content) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        setContentView(R.layout.activity_policy)

        toolbar?.let { tb ->
            tb.setNavigationOnClickListener { finish() }
            // Any action other than these two keeps the default title.
            when (intent?.action) {
                "privacy_policy_action" -> {
                    tb.title = getString(R.string.privacy_policy)
                }
                "terms_and_conditions_action" -> {
                    tb.title = getString(R.string.terms_and_conditions)
                }
            }
        }

        // For any other action or a null intent, no page is loaded and the WebView stays blank.
        when (intent?.action) {
            "privacy_policy_action" -> {
                webView?.loadUrl("https://www.company.example/privacy-policy/")
            }
            "terms_and_conditions_action" -> {
                webView?.loadUrl("https://www.company.example/terms-conditions/")
            }
        }
    }
}
