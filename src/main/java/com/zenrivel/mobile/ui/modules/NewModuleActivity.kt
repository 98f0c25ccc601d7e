/*
 * Screen for naming a new progress on a module. Typing a non-blank title enables submit, which
 * asks the view model to create a progress for the module's id with that title. When the view
 * model returns the created progress, the module screen starts with it under request code 4. This
 * screen finishes when that returns, and the title view mirrors the input, falling back to an
 * untitled label.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import app.dataprovider.AudioItemHelpers
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.viewmodels.NewModuleViewModel
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class NewModuleActivity : BaseActivity() {

    /**
     * The module is taken from this item with getModule at each use.
     */
    private val moduleItem: JsonObject? by lazy { intent.getStringExtra("extra_item")?.let { AudioItemHelpers.fromJson(it) } }

    private val titleView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.title) }

    private val descriptionView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.description) }

    private val helpView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.help) }

    private val submitButton: LoadingActionButton? by lazy { findViewById<LoadingActionButton>(R.id.submit) }

    private val cancelButton: View by lazy { findViewById<View>(R.id.cancel) }

    private val inputField: AppCompatEditText? by lazy { findViewById<AppCompatEditText>(R.id.input) }

    private val viewModel: NewModuleViewModel by viewModel()

    private inner class TitleTextWatcher : TextWatcher {

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            if (text != null && text.isNotBlank()) {
                titleView?.text = text
                submitButton?.isEnabled = true
                // The listener is replaced on every text change and captures the current text; if
                // the module has no id, clicks do nothing.
                submitButton?.setOnClickListener {
                    AudioItemHelpers.getId(AudioItemHelpers.getModule(moduleItem))?.let {
                        viewModel.createProgress(it, text.toString())
                    }
                }
            } else {
                // Blank or null text disables submit and clears the listener, so an earlier title
                // cannot be sent.
                titleView?.text = getString(R.string.untitled)
                submitButton?.isEnabled = false
                submitButton?.setOnClickListener(null)
            }
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Matches the request code passed to startModule in onCreate; the result code and data
            // are ignored.
            4 -> {
                // close this screen once the started module returns.
                finish()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_module)

        descriptionView?.text =
                AudioItemHelpers.getTitle(AudioItemHelpers.getModule(moduleItem))
        helpView?.text =
                AudioItemHelpers.getSubtitle(AudioItemHelpers.getModule(moduleItem))

        submitButton?.let { it.setLoading(false) }
        submitButton?.let { it.setText(R.string.continue_action) }
        cancelButton.setOnClickListener {
            finish()
        }

        // Stays disabled until the watcher sees non-blank text.
        submitButton?.isEnabled = false

        inputField?.addTextChangedListener(TitleTextWatcher())
        inputField?.requestFocus()

        // Each emission updates the button's loading state, and any non-null result starts the
        // module screen with the new progress.
        viewModel.progress.observe(this) {
            submitButton?.setLoading(it.isLoading)
            it.result?.let { progress ->
                startModule(AudioItemHelpers.getModule(moduleItem), progress, 4)
            }
        }

        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(
            InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }
}
