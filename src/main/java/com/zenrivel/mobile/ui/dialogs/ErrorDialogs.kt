/*
 * Turns a thrown error into dialog text and shows it through a fragment manager under a tag the
 * caller gives. The context-based overload picks strings by error type, then calls the string
 * overload. That overload packs the strings into arguments for ErrorDialogFragment2 under the keys
 * declared at the bottom, which the dialog reads back.
 */
package com.zenrivel.mobile.ui.dialogs

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import app.api.ApiException
import com.zenrivel.xmobile.R
import java.net.SocketTimeoutException
import java.net.UnknownHostException

fun FragmentManager.showErrorDialog(
        context: Context,
        tag: String,
        error: Throwable
){
    fun FragmentManager.showNoInternetConnectionDialog() = showErrorDialog(tag,
            context.getString(R.string.no_internet_connection),
            context.getString(R.string.check_internet_settings),
            null,
            context.getString(R.string.ok))
    // An ApiException puts its localized message in the title slot and its code in the message
    // slot. Unknown host and socket timeout both count as having no connection. Any other error
    // gets generic try-again text.
    when(error){
        is ApiException -> showErrorDialog(
                tag,
                context.getString(R.string.server_error),
                error.localizedMessage,
                error.code,
                context.getString(R.string.ok)
        )
        is UnknownHostException,
        is SocketTimeoutException -> showNoInternetConnectionDialog()
        else -> showErrorDialog(tag,
                context.getString(R.string.something_went_wrong),
                context.getString(R.string.please_try_again_later),
                null,
                context.getString(R.string.ok))

    }
}

fun FragmentManager.showErrorDialog(
        tag: String,
        header: String?,
        title: String?,
        message: String?,
        button: String?
) {
    // Nothing is shown if a fragment with this tag already exists, so repeated errors do not stack
    // dialogs.
    if (findFragmentByTag(tag)==null) {
        ErrorDialogFragment2().apply {
            arguments = Bundle().apply {
                putString(EXTRA_HEADER, header)
                putString(EXTRA_TITLE, title)
                putString(EXTRA_MESSAGE, message)
                putString(EXTRA_BUTTON, button)
            }
        }.show(this, tag)
    }
}

internal const val EXTRA_HEADER = "extra_header"
internal const val EXTRA_TITLE = "extra_title"
internal const val EXTRA_MESSAGE = "extra_message"
internal const val EXTRA_BUTTON = "extra_button"
