/*
 * Shows a dialog that cannot be cancelled, saying an item is locked. Its title comes from the
 * arguments, and its description is chosen by the isFocusCompleted flag. A countdown appears only
 * when focus is completed and a positive start time was passed. The fragment's lifecycle callbacks
 * are forwarded into a private LifecycleHolder, which owns the countdown's LiveData observer. Each
 * emission from viewModel.secondaryStore then redraws the remaining time, and the dialog dismisses
 * itself once that time reaches zero.
 */
package com.zenrivel.mobile.uix.day

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import app.extras.startTime
import app.extras.title
import app.extras.isFocusCompleted
import com.zenrivel.mobile.viewmodels.DayStoreHolder
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.LazyThreadSafetyMode

class ItemLockedDialog : AppCompatDialogFragment() {
    /**
     * The observer in onCreateDialog is tied to this owner, so it only receives updates between
     * the forwarded ON_START and ON_STOP events and is removed on ON_DESTROY.
     */
    private val lifecycleOwner = LifecycleHolder()
    private val viewModel: DayStoreHolder by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    init {
        isCancelable = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lifecycleOwner.onCreate()
    }

    override fun onPause() {
        super.onPause()
        lifecycleOwner.onPause()
    }

    override fun onResume() {
        super.onResume()
        lifecycleOwner.onResume()
    }

    override fun onStart() {
        super.onStart()
        lifecycleOwner.onStart()
    }

    override fun onStop() {
        super.onStop()
        lifecycleOwner.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        lifecycleOwner.onDestroy()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = this.context ?: throw RuntimeException("Null context")

        val builder = AlertDialog.Builder(context, R.style.MainX_Dialog)
        val inflater = LayoutInflater.from(context)
        // Missing arguments count as not completed, which hides the timer and selects the
        // locked-by-focus description.
        val isFocusCompleted = arguments?.isFocusCompleted ?: false

        val view = inflater.inflate(R.layout.dialog_focus_item_locked, null, false)
        view.findViewById<View>(R.id.close)?.setOnClickListener {
            dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.title)?.run {
            text = arguments?.title
        }

        val timerView = view.findViewById<AppCompatTextView>(R.id.timer)
        // -1L means no countdown; the timer is shown only if this ends up above 0.
        val startTime = if (isFocusCompleted) {
            arguments?.startTime ?: -1L
        } else {
            -1L
        }
        // Example: with 3,723,000 ms left, the Date holds 3,723,000 ms after the epoch, which the
        // UTC formatter prints as 01:02:03.
        fun updateCountdown() {
            // The startTime argument is treated as the end instant. The Long.MAX_VALUE fallback
            // keeps the countdown positive when the arguments are missing.
            val endsAt = arguments?.startTime ?: Long.MAX_VALUE
            val countdown = endsAt - System.currentTimeMillis()
            if (countdown > 0L) {
                timerView?.text = Date().run {
                    time = countdown
                    format.format(this)
                }
            } else {
                dismiss()
            }
        }
        if (startTime > 0L) {
            // The emitted value is ignored; each emission only serves as a tick to recompute the
            // remaining time.
            viewModel.secondaryStore.observe(lifecycleOwner, Observer {
                updateCountdown()
            })
            // Called once right away so the timer shows before the first emission, and so an
            // already expired time dismisses the dialog immediately.
            updateCountdown()
        } else {
            timerView?.visibility = View.GONE
        }

        view.findViewById<AppCompatTextView>(R.id.description)?.run {
            if (isFocusCompleted) {
                setText(R.string.day_item_locked_description)
            } else {
                setText(R.string.day_item_locked_by_focus_description)
            }
        }

        builder.setView(view)
        val dialog = builder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return dialog
    }

    // Lifecycle for observers, driven by the dialog fragment's callbacks
    private class LifecycleHolder : LifecycleOwner {
        /**
         * The registry starts in INITIALIZED and moves only when the methods below forward the
         * fragment's events.
         */
        private val lifecycleRegistry = LifecycleRegistry(this)

        fun onCreate() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }

        fun onStart() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        fun onResume() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        }

        fun onPause() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        }

        fun onStop() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        fun onDestroy() {
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        override fun getLifecycle(): LifecycleRegistry = lifecycleRegistry
    }

    companion object {
        /**
         * The formatter uses UTC so a raw millisecond duration prints as hours, minutes and
         * seconds with no time zone offset. Locale.US fixes the digits.
         */
        val format: SimpleDateFormat = SimpleDateFormat("HH:mm:ss", Locale.US).run {
            timeZone = TimeZone.getTimeZone("UTC")
            this
        }
    }
}
