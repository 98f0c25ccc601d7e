/*
 * Confirmation dialog built from its arguments. On yes, it passes the stored tag and item id to
 * the host context when that context implements DeleteItemListener. Either button dismisses it.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class DeletePostDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(arguments?.getInt("extra_title") ?: R.string.delete_confirmation_title)
            .setMessage(arguments?.getInt("extra_description") ?: R.string.delete_confirmation_description)
            .setPositiveButton(R.string.yes) { _, _ ->
                val item = arguments?.getString("extra_item_id")
                val tag = arguments?.getString("extra_tag")
                if (context is DeleteItemListener && item != null && tag != null) {
                    (context as DeleteItemListener).onDeleteItem(tag, item)
                }
                dismiss()
            }
            .setNegativeButton(R.string.no) { _, _ ->
                dismiss()
            }
            .create()

    }
}
