/*
 * Looks up the action text view inside the given PIErrorView by id.
 */
package com.zenrivel.mobile.ui.widget

import android.widget.TextView
import com.zenrivel.xmobile.R

internal class ErrorActionLazy(private val errorView: PIErrorView) : () -> TextView {
  override fun invoke(): TextView {
    return errorView.findViewById(R.id.action)
  }
}
