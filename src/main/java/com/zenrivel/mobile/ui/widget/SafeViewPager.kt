/*
 * Wraps ViewPager's touch handling so that any Throwable thrown while intercepting or handling a
 * touch is swallowed and reported as not consumed.
 */
package com.zenrivel.mobile.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SafeViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // Returning false on failure means the pager does not intercept, so the event continues on
        // to its children.
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: Throwable) {
            // touch handling failures are ignored
            false
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // A failed touch is reported as unhandled, so the pager does not claim the gesture.
        return try {
            super.onTouchEvent(ev)
        } catch (e: Throwable) {
            // touch handling failures are ignored
            false
        }
    }
}
