/*
 * Bottom-sheet keypad for entering a rep count and logging it. Every button routes through one
 * onClick dispatcher keyed by view id. Digit and backspace presses change reps, then updateDisplay
 * refreshes the text and the submit button. Submit enqueues a log work item with today's formatted
 * day and then dismisses the sheet. Once the view has been laid out, a one-time layout listener
 * sets the sheet's peek height to the full content height.
 */
package com.zenrivel.mobile.uix.gym

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.widget.AppCompatTextView
import app.extras.DateUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrivel.mobile.workers.enqueuePQLogWorker
import com.zenrivel.xmobile.R
import java.util.Locale

class ManualRepsDialog : BottomSheetDialogFragment() {

    private var reps: Int = 0

    private var repsView: AppCompatTextView? = null
    private var submitButton: View? = null

    private fun appendDigit(digit: Int) {
        // Digits are ignored once reps reaches 100, so the count has at most three digits: 99 then
        // 9 gives 999, and later digits are dropped.
        if (reps < 100) {
            reps = (reps * 10) + digit
        }
        updateDisplay()
    }

    private fun deleteDigit() {
        // Integer division drops the last digit, so 123 becomes 12; at 0 it stays 0.
        reps /= 10
        updateDisplay()
    }

    private fun updateDisplay() {
        repsView?.text = java.lang.String.format(Locale.US, "%d", reps)
        // Submit is enabled only for a positive count, so zero can't be logged from the button.
        submitButton?.isEnabled = reps > 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.MainX_BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        state: Bundle?
    ) = layoutInflater.inflate(
        R.layout.fragment_manual_pq_reps,
        parent,
        false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset each time the view is created, so a recreated sheet starts from zero rather than a
        // leftover count.
        reps = 0

        val v = view

        repsView = v.findViewById(R.id.reps)
        submitButton = v.findViewById(R.id.submit)

        // Each listener wraps the same onClick, which tells buttons apart by view id.
        v.findViewById<View>(R.id.close)?.setOnClickListener(ClickCallbackListener(::onClick))
        submitButton?.setOnClickListener(ClickCallbackListener(::onClick))

        v.findViewById<View>(R.id.one)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.two)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.three)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.four)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.five)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.six)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.seven)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.eight)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.nine)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.zero)?.setOnClickListener(ClickCallbackListener(::onClick))
        v.findViewById<View>(R.id.backspace)?.setOnClickListener(ClickCallbackListener(::onClick))

        // The first render shows 0 with submit disabled.
        updateDisplay()

        // Measured height exists only after layout, so the peek height is set from a global layout
        // callback.
        v.getViewTreeObserver().addOnGlobalLayoutListener(SheetHeightListener())
    }

    private fun onClick(view: View) = when (view.id) {
        R.id.close -> dismiss()

        R.id.submit -> {
            // The work item is enqueued only while a context is attached; the sheet is dismissed
            // either way.
            context?.apply {
                enqueuePQLogWorker(
                    this,
                    reps,
                    "gym_manual",
                    null,
                    DateUtils.formatDay(System.currentTimeMillis())
                )
            }
            dismiss()
        }

        R.id.one -> appendDigit(1)
        R.id.two -> appendDigit(2)
        R.id.three -> appendDigit(3)
        R.id.four -> appendDigit(4)
        R.id.five -> appendDigit(5)
        R.id.six -> appendDigit(6)
        R.id.seven -> appendDigit(7)
        R.id.eight -> appendDigit(8)
        R.id.nine -> appendDigit(9)
        R.id.zero -> appendDigit(0)

        R.id.backspace -> deleteDigit()

        else -> {}
    }

    // Sets the sheet's peek height to the full content height once it has been laid out.
    private inner class SheetHeightListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Returns early if the fragment no longer has a view.
            val contentView = view ?: return
            val vto = contentView.getViewTreeObserver()
            // Removed on the first call, so the peek height is set once rather than on every later
            // layout pass.
            vto?.removeOnGlobalLayoutListener(this)

            val parent = contentView.parent
            // The fragment's view sits inside the sheet container, whose behavior owns the peek
            // height.
            val behavior = BottomSheetBehavior.from(parent as View)
            behavior.setPeekHeight(contentView.measuredHeight)
        }
    }
}
