package com.zenrivel.mobile.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentManager
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown
import com.zenrivel.xmobile.R

/**
 * Shows a module's or step's info text, which may hold HTML, with an OK button.
 */
class InfoDialog : AppCompatDialogFragment() {

    /**
     * A missing text argument shows an empty message. Legacy HTML mode puts blank lines between
     * block elements.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext(), R.style.MainX_Dialog)
            .setMessage(HtmlCompat.fromHtml(arguments?.getString(EXTRA_TEXT).orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY))
            .setPositiveButton(R.string.ok, null)
            .create()

    companion object {
        private const val EXTRA_TEXT = "extra_text"

        // The text is kept in the arguments, not a field, so the fragment gets it back when it is
        // recreated.
        fun show(fm: FragmentManager, text: String) {
            fm.showDialogIfNotShown(InfoDialog().apply {
                arguments = Bundle().apply { putString(EXTRA_TEXT, text) }
            }, "INFO_DIALOG_TAG")
        }
    }
}
