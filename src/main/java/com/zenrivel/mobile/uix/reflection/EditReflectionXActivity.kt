/*
 * Lets the user edit the answer to one reflection question, chosen by the intent's element id. The
 * view model is built from the intent's day id and day string. Its reflections stream sets the
 * loading, error and content visibility and fills in the question, hint and saved answer. The next
 * button stays disabled while the answer is blank, sends the text through updateReflection, and
 * the screen closes once the update result's first value is positive.
 */
package com.zenrivel.mobile.uix.reflection

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.data.provider.data
import app.data.provider.hint
import app.data.provider.getTitle
import app.data.provider.id
import app.data.provider.answer
import app.data.provider.getElements as getModuleElements
import app.data.provider.children
import app.extras.dayId
import app.extras.dayString
import app.extras.elementId
import app.extras.toJsonObjectList
import com.google.gson.JsonObject
import com.zenrivel.mobile.viewmodels.ReflectionsViewModel
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.SimpleTextWatcher
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class EditReflectionXActivity : BaseActivity() {

    /**
     * Lazy lookups must first run after setContentView in onCreate, because a null found earlier
     * would be cached for good.
     */
    private val contentGroup: View? by lazy {
        findViewById(R.id.content_group)
    }

    private val loadingView: View? by lazy {
        findViewById(R.id.loading_view)
    }

    private val nextButton: LoadingActionButton? by lazy {
        findViewById(R.id.next)
    }

    private val errorView: PIErrorView? by lazy {
        findViewById(R.id.error_view)
    }

    private val questionView: AppCompatTextView? by lazy {
        findViewById(R.id.question)
    }

    private val answerEdit: AppCompatEditText? by lazy {
        findViewById(R.id.answer)
    }

    // Returns the first item, across all module elements, whose element id matches [key].
    private fun JsonObject.findChildByKey(key: String?): JsonObject? {
        // The fold keeps the first match: once found is non-null, the elvis skips later elements.
        // Elements without children give null, and the search goes on. Example: for elements A
        // with children x and y, and B with child z, the key z gives null for A, then z for B.
        val child = getModuleElements()
            ?.map { it.asJsonObject }
            ?.fold(null as JsonObject?) { found, element ->
                found ?: element.children?.toJsonObjectList()?.firstOrNull { it.id == key }
            }
        return child
    }

    private val viewModel: ReflectionsViewModel by viewModel {
        parametersOf(intent.dayId, intent.dayString)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_edit_reflection)

        findViewById<View>(R.id.close)?.setOnClickListener { finish() }

        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT opens the keyboard without an explicit user request, and
        // HIDE_IMPLICIT_ONLY limits hiding to a keyboard that was shown implicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)

        // The button starts disabled until a loaded, non-blank answer enables it.
        nextButton?.isEnabled = false
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        viewModel.reflections.observe(this) { response ->
            loadingView?.setVisibleIfLoading(response)
            errorView?.bindErrorView(response)
            contentGroup?.setVisibleIfHasData(response)
            // This runs on every emission, but the question and answer views change only when an
            // element matches the intent's element id.
            response.result?.findChildByKey(intent.elementId)?.let { element ->
                questionView?.text =
                    HtmlCompat.fromHtml(
                        getString(
                            R.string.reflection_question_format_string,
                            element.data.getTitle()
                        ),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                answerEdit?.hint = element.data.hint
                answerEdit?.setText(element.answer)
                answerEdit?.requestFocus()
                answerEdit?.apply {
                    // Puts the cursor after the existing answer, or at 0 when there is no text.
                    setSelection(text?.length ?: 0)
                }
                nextButton?.isEnabled = answerEdit?.text?.isNotBlank() ?: false
                // The watcher keeps the button in step with typing, and whitespace-only text
                // counts as blank.
                answerEdit!!.addTextChangedListener(
                    SimpleTextWatcher().apply {
                        setOnTextChanged { s, _, _, _ ->
                            nextButton?.isEnabled = s?.toString()?.isNotBlank() ?: false
                        }
                    }
                )
            }
        }

        nextButton?.setOnClickListener {
            val elementId = intent.elementId ?: return@setOnClickListener
            // Nothing is sent without an element id or with a blank answer. Any other text is sent
            // exactly as typed.
            val updateText = answerEdit?.text?.toString()?.takeIf { it.isNotBlank() } ?: return@setOnClickListener
            viewModel.updateReflection(0, elementId = elementId, value = updateText)
        }
        
        viewModel.reflectionUpdates.observe(this) { response ->
            nextButton?.setLoading(response.isLoading)
            // A null result or a first value of 0, as while loading, keeps the screen open, while
            // 1 or more closes it.
            if ((response.result?.first ?: 0) > 0) {
                finish()
            }
        }
        
        // Retry reloads through refresh, and the new data arrives through the reflections observer
        // above.
        errorView?.setOnRetry { viewModel.refresh() }
    }
}
