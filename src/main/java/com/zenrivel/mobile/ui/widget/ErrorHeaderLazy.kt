/*
 * Looks up the header text view inside the given PIErrorView by id.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.TextView
import com.zenrivel.xmobile.R

internal class ErrorHeaderLazy(private val errorView: PIErrorView) : () -> TextView {
  override fun invoke(): TextView {
    return errorView.findViewById(R.id.header)
  }
}
