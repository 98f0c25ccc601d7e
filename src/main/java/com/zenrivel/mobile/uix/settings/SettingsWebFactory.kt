package com.zenrivel.mobile.uix.settings

import android.os.Bundle
import app.extras.title
import app.extras.url

object SettingsWebFactory {

/**
 * Creates Web settings fragment.
 *
 * @param title - title.
 * @param url - url.
 *
 * @return fragment
 */
fun newInstance(title: String, url: String): WebSettingsFragment {
    // The arguments bundle stays with the fragment when it is recreated, so the title and URL
    // outlive configuration changes.
    val dashboardSettingsFragment = WebSettingsFragment()
    val bundle = Bundle()
    bundle.url = url
    bundle.title = title
    dashboardSettingsFragment.setArguments(bundle)
    return dashboardSettingsFragment
}
}
