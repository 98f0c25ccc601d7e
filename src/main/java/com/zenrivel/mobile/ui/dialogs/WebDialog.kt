/*
 * Extension that opens a WebViewDialog under a fixed tag, passing the URL in its arguments as
 * PARAM_URL.
 */
package com.zenrivel.mobile.ui.dialogs

import android.os.Bundle
import androidx.fragment.app.FragmentManager

private const val WEB_DIALOG_TAG = "WEB_DIALOG_TAG"
internal const val PARAM_URL = "URL"

fun FragmentManager.showWebViewDialog(url: String) {
	val bundle = Bundle().apply {
		this.putString(PARAM_URL, url)
	}
	val webDialog = WebViewDialog().apply {
		arguments = bundle
	}
	webDialog.show(this, WEB_DIALOG_TAG)
}
