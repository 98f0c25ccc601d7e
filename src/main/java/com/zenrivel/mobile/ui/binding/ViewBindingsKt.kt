/*
 * Binds data to views through extension helpers: Glide loads avatars and images, date and time
 * values become display text, and the fields of Response and PageableResponse decide which
 * content, loading, error and swipe-refresh views show. setAvatar records the URL it last
 * displayed in the R.id.avatar tag, so rebinding the same URL skips the reload.
 */
package com.zenrivel.mobile.ui.binding

import android.graphics.drawable.Drawable
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.ui.social.PageableResponse
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A placeholder of 0 means none. The tag gets url only after a successful load, and it is cleared
 * on failure or on a null url, so a failed URL is fetched again on the next bind.
 */
fun ImageView.setAvatar(url: String?, placeholder: Int) {
    // the tag holds the url of the avatar already shown
    if (url != null && getTag(R.id.avatar)?.toString() == url) {
        return
    }
    // Clearing cancels any pending load, so a late result cannot replace the placeholder.
    if (url == null) {
        Glide.with(this).clear(this)
        if (placeholder != 0)
            setImageResource(placeholder)
        else
            setImageDrawable(null)
        setTag(R.id.avatar, url)
        return
    }
    val requestBuilder = Glide.with(this)
        .load(url)
        .apply(RequestOptions().circleCrop())

    if (placeholder != 0) {
        setImageResource(placeholder)
    }

    requestBuilder.into(object : CustomViewTarget<ImageView, Drawable>(this) {
        // Leaving onResourceCleared empty keeps the last drawable when the request is cleared.
        override fun onResourceCleared(placeholder: Drawable?) {
        }

        override fun onLoadFailed(errorDrawable: Drawable?) {
            if (placeholder != 0)
                setImageResource(placeholder)
            setTag(R.id.avatar, null)
        }

        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
            setImageDrawable(resource)
            setTag(R.id.avatar, url)
        }
    })

}

/**
 * Maps a saboteur key to its icon resource; any other key, null included, yields 0.
 */
@DrawableRes
fun getSaboteurDrawable(key: String?): Int =
    when (key) {
        "hyper_rational" -> R.drawable.ic_saboteur_hyper_rational
        "hyper_vigilant" -> R.drawable.ic_saboteur_hyper_vigilant
        "victim" -> R.drawable.ic_saboteur_victim
        "avoider" -> R.drawable.ic_saboteur_avoider
        "pleaser" -> R.drawable.ic_saboteur_pleaser
        "restless" -> R.drawable.ic_saboteur_restless
        "hyper_achiever" -> R.drawable.ic_saboteur_hyper_achiever
        "judge" -> R.drawable.ic_saboteur_judge
        "controller" -> R.drawable.ic_saboteur_controller
        "stickler" -> R.drawable.ic_saboteur_stickler
        else -> 0
    }

/**
 * The bitmap is cleared on every call, so the previous image is not shown while the new url loads;
 * a null url also cancels the pending request.
 */
fun ImageView.setImage(url: String?) {
    if (url == null) Glide.with(this).clear(this)
    setImageBitmap(null)
    url?.let {
        Glide.with(this)
            .load(it)
            .into(this)
    }
}

private val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
private val shortDayFormat = SimpleDateFormat("EEE, MMM d", Locale.US)
private val dayMonthFormat = SimpleDateFormat("EEEE dd/MM", Locale.US)
private val longDateFormat = SimpleDateFormat("MMMM dd',' yyyy", Locale.US)
private val monthDayFormat = SimpleDateFormat("MMMM dd", Locale.US)

/**
 * Parses a yyyy-MM-dd string and shows the today string, the month name and day for the current
 * year, or month, day and year otherwise. Today is detected by string equality with the formatted
 * current date, and null or unparsable input leaves the text unchanged.
 */
fun TextView.setScheduleItemDate(date: String?) {
    date?.let {
        try {
            val dataString = isoDateFormat.format(Calendar.getInstance().time)
            if (dataString == date) {
                setText(R.string.today)
                return
            } else {
                val now = Calendar.getInstance().time
                val exitDate = isoDateFormat.parse(date)
                if (exitDate != null) {
                    if (now.year == exitDate.year) {
                        setText(monthDayFormat.format(exitDate))
                    } else {
                        setText(longDateFormat.format(exitDate))
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }
}

fun getLongDateFormat(): SimpleDateFormat = longDateFormat

/**
 * Each unit rounds up: 90 minutes is 5,400,000 ms, 5,400,000 / 3,600,000 = 1, and adding 1 gives 2
 * hours. Exactly one day is not over DAY_IN_MILLIS, so it shows 25 hours. A diff of one second or
 * less, including a negative one for a future time, shows the recent string.
 */
fun AppCompatTextView.setTimeAgo(time: Long) {
    val now = System.currentTimeMillis()
    val diff = now - time
    val resources = context?.resources
    var itemTime: String?
    itemTime = if (resources == null) {
        null
    } else if (diff > DateUtils.DAY_IN_MILLIS) {
        val num = diff / DateUtils.DAY_IN_MILLIS + 1
        resources.getQuantityString(R.plurals.days_ago, num.toInt(), num)
    } else {
        if (diff > DateUtils.HOUR_IN_MILLIS) {
            val num = diff / DateUtils.HOUR_IN_MILLIS + 1
            resources.getQuantityString(R.plurals.hours_ago, num.toInt(), num)
        } else {
            if (diff > DateUtils.MINUTE_IN_MILLIS) {
                val num = diff / DateUtils.MINUTE_IN_MILLIS + 1
                resources.getQuantityString(R.plurals.minutes_ago, num.toInt(), num)
            } else {
                if (diff > DateUtils.SECOND_IN_MILLIS) {
                    val num = diff / DateUtils.SECOND_IN_MILLIS + 1
                    resources.getQuantityString(R.plurals.seconds_ago, num.toInt(), num)
                } else {
                    resources.getString(R.string.recent)
                }
            }
        }
    }
    itemTime?.let {
        text = it
    }
}

fun <T> View?.setVisibleIfHasData(response: Response<T>) {
    this?.visibility = if (response.result == null) {
        View.GONE
    } else {
        View.VISIBLE
    }
}

/**
 * The view is visible only for a failed load with no data. Nothing else changes while loading;
 * otherwise the error goes to setError when no result exists and to showError when one does.
 */
fun <T> PIErrorView?.bindErrorView(response: Response<T>) {

    this?.visibility =
        if (response.error != null && response.result == null && !response.isLoading) {
            View.VISIBLE
        } else {
            View.GONE
        }

    if (response.isLoading) return

    response.error?.let { error ->

        if (response.result == null) {
            this?.setError(error)
        } else {
            this?.showError(error)
        }
    }
}


/**
 * Shows only during a first load with no result yet; reloads over existing data use the swipe
 * spinner from bindRefreshState.
 */
fun <T> View?.setVisibleIfLoading(response: Response<T>) {
    this?.visibility = if (response.isLoading && response.result == null) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

/**
 * Pull-to-refresh is enabled once a result exists, and its spinner runs only while reloading over
 * that result.
 */
fun <T> SwipeRefreshLayout?.bindRefreshState(response: Response<T>) {
    this?.isRefreshing = response.isLoading && response.result != null
    this?.isEnabled = response.result != null
}

/**
 * Same rule as bindRefreshState, keyed on whether any posts are loaded.
 */
fun SwipeRefreshLayout?.bindPagedRefreshState(response: PageableResponse) {
    this?.isRefreshing = response.isLoading && response.hasPosts()
    this?.isEnabled = response.hasPosts()
}
