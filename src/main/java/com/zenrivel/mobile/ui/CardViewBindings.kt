/*
 * Exposes child views of any nullable View as extension properties, each backed by a finder
 * delegate keyed on a layout id, and adds touch, pager, like and sizing helpers. Every property
 * read calls findViewById again on the receiver, so nothing is cached, and a null receiver or an
 * id not found below it yields null. The view under an id must have the delegate's type, because
 * the cast happens on each read. The two gesture helpers each install a single OnTouchListener, so
 * whichever runs last on a view wins.
 */
package com.zenrivel.mobile.ui

import android.animation.Animator
import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.annotation.AnimatorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zenrivel.xmobile.R

val View?.iconView by ImageViewFinder(R.id.icon)

val View?.headerView by TextViewFinder(R.id.header)

val View?.titleView by TextViewFinder(R.id.title)

/**
 * Same id as titleView but read as an UnderlinedTextView, so it only suits layouts that put that
 * widget under the title id.
 */
val View?.underlinedTitleView by IdPassthrough(R.id.title)

val View?.subtitleView by TextViewFinder(R.id.subtitle)

val View?.textView by TextViewFinder(R.id.text)

val View?.messageView by TextViewFinder(R.id.message)

val View?.descriptionView by TextViewFinder(R.id.description)

val View?.statusView by TextViewFinder(R.id.status)

val View?.progressBarView by ProgressBarFinder(R.id.progressBar)

val View?.progressLabelView by TextViewFinder(R.id.progress_label)

val View?.progressValueView by TextViewFinder(R.id.progress_value)

val View?.startNewActionView by TextViewFinder(R.id.start_new)

val View?.reviewActionView by TextViewFinder(R.id.review)

val View?.answerView by EditTextFinder(R.id.answer)

val View?.pointsView by TextViewFinder(R.id.points)

val View?.dividerView by ViewFinder(R.id.divider)

val View?.lockIconView by ViewFinder(R.id.lock_icon)

val View?.timeView by TextViewFinder(R.id.time)

val View?.likeView by ImageViewFinder(R.id.like)

val View?.likesCountView by TextViewFinder(R.id.likes_count)

val View?.statusIconView by ImageViewFinder(R.id.status_icon)

val View?.questionView by TextViewFinder(R.id.question)

/**
 * Shares R.id.answer with answerView, but reads it as a text view rather than an edit text.
 */
val View?.answerTextView by TextViewFinder(R.id.answer)

val View?.orderView by TextViewFinder(R.id.order)

val View?.goalTextView by TextViewFinder(R.id.goal)

/**
 * This replaces any touch listener already set on the view, including one set by onScrollListener.
 */
internal fun View.onLongPressListener(listener: () -> Unit) {
    this.setOnTouchListener(object : View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, ev: MotionEvent): Boolean {
            // Every callback here returns false, so the detector never reports an event as
            // consumed and the view's own touch handling still runs; the long press reaches
            // listener through onLongPress, not through this return value.
            return detector.onTouchEvent(ev)
        }

        // Built with the view's context when the listener object is created, before any touch
        // arrives.
        private val detector = GestureDetectorCompat(context, object : GestureDetector.OnGestureListener {
            override fun onLongPress(ev: MotionEvent) = listener()
            override fun onDown(ev: MotionEvent?) = false
            override fun onFling(ev: MotionEvent?, ev2: MotionEvent?, vX: Float, vY: Float) = false
            override fun onScroll(ev1: MotionEvent?, ev2: MotionEvent?, dX: Float, dY: Float) = false
            override fun onShowPress(ev: MotionEvent?) = Unit
            override fun onSingleTapUp(ev: MotionEvent?) = false
        })
    })
}

/**
 * This replaces any touch listener already set on the view, including one set by onLongPressListener.
 */
internal fun View.onScrollListener(listener: () -> Unit) {
    this.setOnTouchListener(object : View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View, ev: MotionEvent): Boolean {
            return detector.onTouchEvent(ev)
        }

        private val detector = GestureDetectorCompat(context, object : GestureDetector.OnGestureListener {
            override fun onDown(ev: MotionEvent?) = false
            override fun onFling(ev: MotionEvent?, ev2: MotionEvent?, vX: Float, vY: Float): Boolean {
                listener()
                return false
            }
            override fun onLongPress(ev: MotionEvent?) = Unit
            // onScroll fires on each move during a drag and onFling once at release, so listener
            // can run many times per gesture; returning false lets the view keep scrolling.
            override fun onScroll(ev1: MotionEvent?, ev2: MotionEvent?, dX: Float, dY: Float): Boolean {
                listener()
                return false
            }
            override fun onShowPress(ev: MotionEvent?) = Unit
            override fun onSingleTapUp(ev: MotionEvent?) = false
        })
    })
}

// Doubles the inner RecyclerView's touch slop, read and written through reflection.
internal fun ViewPager2.reduceDragSensitivity() {
    // If no field has this declared name, getDeclaredField throws NoSuchFieldException and the
    // pager is left unchanged.
    val recyclerViewField = ViewPager2::class.java.getDeclaredField("mRecyclerView")
    recyclerViewField.setAccessible(true)
    val recyclerView = recyclerViewField.get(this) as RecyclerView

    val touchSlopField = RecyclerView::class.java.getDeclaredField("mTouchSlop")
    touchSlopField.setAccessible(true)
    val touchSlop = touchSlopField.get(recyclerView) as Int
    // A slop of 8 px becomes 16 px, so a drag must travel twice as far before scrolling starts;
    // each further call doubles it again.
    touchSlopField.set(recyclerView, touchSlop*2)
}

fun ViewPager2.setPagerOverScrollMode(overScrollMode: Int) {
    // Acts only when the pager's first child exists and is a RecyclerView; otherwise nothing
    // happens.
    getChildAt(0)?.let {
        if (it is RecyclerView) {
            it.overScrollMode = overScrollMode
        }
    }
}

internal fun View.toggleLike(@AnimatorRes animatorResId: Int, onLike: (Boolean) -> Unit) {
    // Flipped before the animation, so an unselected view later yields onLike(true).
    isSelected = isSelected.not()

    val animator = AnimatorInflater.loadAnimator(context, animatorResId)
    animator.setTarget(this)
    animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {}
        // isSelected is read when the animation ends, so a second toggle in the meantime changes
        // the value passed; Animator also calls onAnimationEnd after a cancel.
        override fun onAnimationEnd(animation: Animator) = onLike(isSelected)
        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationRepeat(animation: Animator) {}
    })
    animator.start()
}

internal fun View.updateDimenRatio(w: Int, h: Int) {
    val params = layoutParams
    if (params is ConstraintLayout.LayoutParams) {
        // For w = 16 and h = 9 this stores "16:9"; reassigning layoutParams makes the view request
        // a new layout.
        params.dimensionRatio = "$w:$h"
        layoutParams = params
    }
}
