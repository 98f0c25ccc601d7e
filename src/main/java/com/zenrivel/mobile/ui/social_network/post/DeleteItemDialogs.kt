/*
 * Shows a DeletePostDialog under the given tag unless a fragment with that tag already exists. The
 * item id, title and description resource ids, and the tag are stored as arguments for the dialog
 * to read back on confirm.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown

fun FragmentManager.showDeleteItemDialog(itemId: String, title: Int, description: Int, fragmentTag: String) {
    val listener = findFragmentByTag(fragmentTag)
    if (listener == null) {
        val dialog = DeletePostDialog().apply {
            arguments = Bundle().apply {
                putString("extra_item_id", itemId)
                putInt("extra_title", title)
                putInt("extra_description", description)
                putString("extra_tag", fragmentTag)
            }
        }
        showDialogIfNotShown(dialog, fragmentTag)
    }
}
