/*
 * Shows a web page inside settings. onViewCreated puts the title and url from the fragment's
 * arguments into the toolbar and the WebView. SettingsWebFactory.newInstance stores those
 * arguments.
 */
package com.zenrivel.mobile.uix.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.extras.title
import app.extras.url
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.xmobile.R

class WebSettingsFragment : SettingsBaseFragment() {

    private val toolbarHolder = UIFragment.ViewHolder<Toolbar>(R.id.toolbar)

    private val toolbar: Toolbar? by toolbarHolder

    private val webContentHolder = UIFragment.ViewHolder<WebView>(R.id.web_content)

    private val webView: WebView? by webContentHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(
        R.layout.fragment_settings_web, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar?.apply { title = arguments?.title }
        // The back arrow goes to the dashboard settings screen.
        toolbar?.setNavigationOnClickListener { navigateToDashboardSettings() }
        // The page loads again each time the view is created, for example after returning from the
        // back stack.
        webView?.apply { loadUrl(arguments?.url) }
    }
}
