/*
 * Shows a dialog that cannot be cancelled, built from an inflated layout whose action view opens
 * this app's store listing. onCreateDialog inflates the layout, wires the click handler, puts the
 * view into an AlertDialog and drops its title. The click tries the market link first and falls
 * back to a web URL when no activity handles it.
 */
package com.zenrivel.mobile.ui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.zenrivel.xmobile.R

class ErrorDialogFragment : AppCompatDialogFragment() {

	init {
		// Back press and outside taps cannot dismiss this dialog.
		isCancelable = false
	}

	@SuppressLint("InflateParams")
	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val context = context ?: throw RuntimeException("Null context")
		val builder = AlertDialog.Builder(context)

		val dialog = LayoutInflater.from(context).inflate(R.layout.dialog_version_not_supported, null, false).apply {
			findViewById<View>(R.id.action)?.setOnClickListener {
				try {
					val appPackageName = this.context.packageName
					startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
				} catch (e: ActivityNotFoundException) {
					// No store app to handle the market link, open the store page in a browser instead
					val appPackageName = this.context.packageName
					startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
				}
			}
		}
		builder.setView(dialog)
		val result = builder.create()
		// Asked for before the dialog is shown, so no title bar takes space above the custom view.
		result.requestWindowFeature(Window.FEATURE_NO_TITLE)
		return result
	}

}
