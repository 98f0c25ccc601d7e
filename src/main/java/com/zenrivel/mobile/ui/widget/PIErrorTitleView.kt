/*
 * Each call looks up the error view's title TextView by id, returning null when it is absent.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.TextView
import com.zenrivel.xmobile.R

internal class PIErrorTitleView internal constructor(
    private val view: PIErrorView
) : Function0<TextView?> {
    override operator fun invoke(): TextView? = view.findViewById(R.id.title)
}
