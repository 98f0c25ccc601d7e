/*
 * Turns a lambda into a click listener that receives the clicked view.
 */
package com.zenrivel.mobile.uix.gym

import android.view.View

class ClickCallbackListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback(v!!)
    }
}
