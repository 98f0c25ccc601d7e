/*
 * A FrameLayout that inflates an error layout and turns a Throwable into user-facing text.
 * setError writes lasting text into the header, message and action views, while showError only
 * flashes a short Snackbar anchored to this view. A tap on the action view runs whatever callback
 * was last passed to setOnRetry, so the callback can be set at any time after construction. The
 * child views are looked up lazily, so they resolve only after init has inflated the layout.
 */
package com.zenrivel.mobile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.zenrivel.mobile.StyleableIds
import com.zenrivel.xmobile.R
import java.net.SocketTimeoutException
import java.net.UnknownHostException

class PIErrorView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

	/**
	 * Each lookup runs once on first access and yields null if the inflated layout has no such id;
	 * every use below is null-safe.
	 */
	private val headerView: TextView? by lazy { findViewById<TextView?>(R.id.header) }
	private val titleView: TextView? by lazy { findViewById<TextView?>(R.id.title) }
	private val messageView: TextView? by lazy { findViewById<TextView?>(R.id.message) }
	private val actionView: TextView? by lazy { findViewById<TextView?>(R.id.action) }
	private var onRetry: (() -> Unit)? = null

	init {
		init(context, attrs)
	}

	fun setOnRetry(action: () -> Unit) {
		onRetry = action
	}

	fun init(context: Context?, attrs: AttributeSet?) {
		// Styled attribute index 0 may name a different layout to inflate, and widget_error is
		// used when it is absent. The typed array is recycled in the finally block even if
		// inflation throws.
		context?.theme?.obtainStyledAttributes(attrs, StyleableIds.attrsThird, 0, 0)?.apply {
			try {
				inflate(
					context,
					getResourceId(0, R.layout.widget_error),
					this@PIErrorView
				)
				// The listener reads onRetry at click time, not when it is attached, so a later
				// setOnRetry call still takes effect.
				actionView?.setOnClickListener(object : OnClickListener {
					override fun onClick(v: View?) {
						onRetry?.invoke()
					}
				})
			} finally {
				recycle()
			}
		}
	}

	fun showError(error: Throwable) {
		// The inner when picks the text and the outer when has only an else branch, so every error
		// shows a Snackbar. For an ApiException the text is its localized message, a space, then
		// its code.
		when (val message = when(error) {
				is ApiException -> "${error.localizedMessage} ${error.code}"
				is UnknownHostException -> context.getString(R.string.no_internet_connection)
				is SocketTimeoutException -> context.getString(R.string.no_internet_connection)
				else -> context.getString(R.string.something_went_wrong)
		}) {
			else -> Snackbar.make(this@PIErrorView, message, Snackbar.LENGTH_SHORT).show()
		}
	}

	/**
	 * Only the offline branch touches titleView, so the other branches leave its visibility as it
	 * already is.
	 */
	fun setError(error: Throwable) {
		if (error is ApiException) {
			headerView?.text = error.localizedMessage
			messageView?.text = error.code
			actionView?.setText(R.string.retry)
		} else if (error is UnknownHostException) {
			showOfflineState()
		} else if (error is SocketTimeoutException) {
			showOfflineState()
		} else {
			headerView?.setText(R.string.something_went_wrong)
			messageView?.text = error.localizedMessage
			actionView?.setText(R.string.retry)
		}
	}

	private fun showOfflineState() {
		headerView?.setText(R.string.no_internet_connection)
		messageView?.setText(R.string.check_internet_settings)
		titleView?.visibility = View.GONE
		actionView?.setText(R.string.retry)
	}
}
