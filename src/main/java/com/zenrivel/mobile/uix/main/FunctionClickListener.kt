/*
 * Wraps a lambda as a View.OnClickListener, passing the clicked view through.
 */
package com.zenrivel.mobile.uix.main

import android.view.View

class FunctionClickListener(private val action: (View?) -> Unit): View.OnClickListener {

    override fun onClick(v: View?) {
        action.invoke(v)
    }
}
