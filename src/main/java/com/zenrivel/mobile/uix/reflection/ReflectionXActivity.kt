/*
 * Shows a day's reflection questions in a horizontal pager that cannot be swiped, with one
 * text-answer page per element. The adapter flattens the nested element lists into page positions,
 * and findElement maps a position back to its element the same way. One AnswerWatcher per position
 * links that page's EditText to a delegate that is set when the page is selected, which enables
 * the next button only for non-blank text. Next saves the answer, and the update result either
 * moves the pager or closes the screen.
 */
package com.zenrivel.mobile.uix.reflection

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.dataprovider.AudioItemHelpers
import app.data.provider.rewarded
import app.extras.dayId
import app.extras.dayString
import app.extras.toJsonObjectList
import com.zenrivel.mobile.viewmodels.ReflectionsViewModel
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.SimpleTextWatcher
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.congrats.showReflectionCongratulations
import com.zenrivel.xmobile.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf

class ReflectionXActivity : BaseActivity() {

    private val pager:ViewPager2? by lazy { findViewById(R.id.pager)  }
    private val contentGroup:View? by lazy { findViewById(R.id.content_group)  }
    private val loadingView:View? by lazy { findViewById(R.id.loading_view)  }

    private val previousButton:View? by lazy {  findViewById(R.id.previous)  }
    private val nextButton:LoadingActionButton? by lazy {  findViewById(R.id.next)  }
    private val errorView: PIErrorView? by lazy { findViewById(R.id.error_view)  }

    private val pageListener = PageChangeListener()
    /**
     * Keyed by flat page position; refilled with one watcher per page whenever reflection data
     * arrives, and kept when views are recycled.
     */
    private val watchers = HashMap<Int, AnswerWatcher>()
    /**
     * Koin view model built from the intent's day id and day string; the unsynchronised lazy is
     * only reached from onCreate and its observers.
     */
    private val presenter by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<ReflectionsViewModel> { parametersOf(
            intent?.dayId, intent?.dayString) }
    }

    /**
     * Does nothing when the position has no watcher, for example before data has arrived;
     * otherwise the watcher records the EditText so page selection and the next button can find
     * it.
     */
    private fun attachWatcher(text:AppCompatEditText, position:Int) {
        watchers[position]?.also {
            it.editText = text
            text.addTextChangedListener(it)
        }
    }

    /**
     * Unhooks every watcher holding this EditText, because a reused view may still be linked to an
     * earlier position.
     */
    private fun detachWatcher(text: AppCompatEditText) {
        watchers.values.filter { it.editText == text }.forEach {
            text.removeTextChangedListener(it)
            it.editText = null
        }
    }

    // Maps a flat page position onto the element inside the nested module item lists.
    private fun findElement(audioItem: JsonObject, position:Int): JsonObject? {
        // Example: module items with 2 and 3 elements give pages 0 to 4; for position 3 the first
        // item is skipped (the offset becomes 2), then 3 < 2 + 3 returns element 1 of the second
        // item.
        val moduleItems = AudioItemHelpers.getElements(audioItem)?.toJsonObjectList()
        if(moduleItems != null) {

            var itemOffset = 0;
            for(innerItemJson in moduleItems) {

                // A module item without elements counts as zero pages.
                val innerItem = AudioItemHelpers.getElements(innerItemJson) ?: JsonArray()
                if(position < itemOffset + innerItem.size()) {

                    return innerItem.get(position - itemOffset)?.asJsonObject
                }

                itemOffset += innerItem.size()
            }

        }

        // Reached for positions past the total or when there are no module items.
        return null
    }

    /**
     * Stays attached to one EditText while only its delegate changes, so selecting a page never
     * swaps listeners on the view.
     */
    private inner class AnswerWatcher: TextWatcher {

        var editText:AppCompatEditText? = null

        var delegate:TextWatcher? = null

        override fun afterTextChanged(s: Editable?) {
            delegate?.afterTextChanged(s)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            delegate?.beforeTextChanged(s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            delegate?.onTextChanged(s, start, before, count)
        }
    }

    private inner class PageChangeListener: ViewPager2.OnPageChangeCallback() {

        private var currentPosition = -1;

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)

            if(currentPosition >= 0) {
                watchers[position]?.delegate = null
            }

            // INVISIBLE keeps the button's layout space on the first page.
            previousButton?.visibility = if(position > 0) View.VISIBLE else View.INVISIBLE
            watchers[position]?.editText?.also {
                it.requestFocus()
                it.setSelection(it.text?.length ?: 0)
            }

            nextButton?.apply {
                // Enabled only if the existing answer has non-whitespace text; the button is
                // disabled when the page has no bound EditText.
                isEnabled = watchers[position]?.editText?.text?.let {
                    !it.isEmpty() && !it.isBlank()
                } ?: false
            }
            watchers[position]?.apply {
                // Rechecked on every edit; trimming first keeps input made only of spaces
                // disabled.
                delegate = SimpleTextWatcher().apply {
                    setOnTextChanged { sequence: CharSequence?, start: Int, before: Int, count: Int ->
                        nextButton?.apply {
                            isEnabled = sequence?.trim()?.toString()?.let {
                                !it.isBlank() && it.isNotEmpty()
                            } ?: false

                        }
                    }
                }
            }

            currentPosition = position

        }

    }

    private inner class ReflectionPagerAdapter(private val reflection: JsonObject) :
     RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            // Sums the element counts of each module item, for example 2 + 3 gives 5 pages,
            // matching the positions findElement accepts.
            return AudioItemHelpers.getElements(reflection)?.map{
                AudioItemHelpers.getElements(it.asJsonObject)?.size() ?: 0
            }?.sum() ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if(holder !is ElementViewHolder) {
                return
            }
            findElement(reflection, position)?.also {
                holder.bind(it, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.page_item_x_text_input_element, parent, false)

            return ElementViewHolder(v)
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            super.onViewRecycled(holder)
            if(holder !is ElementViewHolder) {
                return
            }

            // Stops a recycled view from forwarding typing to its old position's watcher.
            holder.answerInput?.let { detachWatcher(it) }
        }
    }

    private inner class ElementViewHolder(view: View):
        RecyclerView.ViewHolder(view) {
        private val questionView:AppCompatTextView? = view.findViewById(R.id.question)
        val answerInput:AppCompatEditText? = view.findViewById(R.id.answer)
        fun bind(element: JsonObject, position: Int) {

            questionView?.apply {
                text = HtmlCompat.fromHtml(getString(R.string.reflection_question_format_string,
                    AudioItemHelpers.getTitle(AudioItemHelpers.getData(element))),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)}

            answerInput?.apply {
                // Detaching first leaves the reused EditText linked only to this position's
                // watcher.
                detachWatcher(this)
                attachWatcher(this, position)
            }
            answerInput?.hint = AudioItemHelpers.getHint(AudioItemHelpers.getData(element))

            // Set after attaching, so an active delegate for this page sees the loaded answer and
            // updates the next button.
            answerInput?.setText(AudioItemHelpers.getAnswer(element))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_reflection)

        findViewById<View>(R.id.close)?.setOnClickListener {
            finish()
        }

        // Every emission updates the loading, error and content views; only emissions that carry a
        // result rebuild the pager.
        presenter.reflections.observe(this) {
            loadingView?.also { v -> v.setVisibleIfLoading(it)}
            errorView?.also {v -> v.bindErrorView(it)}

            contentGroup?.also { v -> v.setVisibleIfHasData(it)}
            it.result?.also { reflection ->
                watchers.clear()
                pager?.adapter = ReflectionPagerAdapter(reflection)
                pager?.orientation = ViewPager2.ORIENTATION_HORIZONTAL
                (0 until (pager?.adapter?.itemCount ?: 0)).forEach {index ->
                    watchers[index] = AnswerWatcher()
                }

                // Nothing is sent when the page has no bound EditText or its element has no id.
                nextButton?.setOnClickListener {
                    pager?.currentItem?.also { position ->
                        (pager?.adapter?.itemCount ?: 0).let { max ->
                            if(max > 0) {
                                val answer = watchers[position]?.editText?.text?.toString()
                                val element = findElement(reflection, position)
                                val elementId = AudioItemHelpers.getId(element)
                                if(elementId != null && answer != null) {
                                    presenter.updateReflection(position, elementId, answer)
                                }
                            }
                        }
                    }
                }
            }
        }

        // result.first is the page to show next, and result.second is the item used for the
        // congratulation check.
        presenter.reflectionUpdates.observe(this) {
            nextButton!!.setLoading(it.isLoading)
            if(!it.isLoading && it.result != null) {
                val result = it.result

                (pager?.adapter?.itemCount ?: 0).let { max ->
                    if(max > 0 && result.first < max) {
                        pager?.currentItem = result.first
                    } else {
                        finish()
                        // The congratulation appears only when the item is rewarded or already has
                        // an answer.
                        result.second.takeIf { it.rewarded || AudioItemHelpers.hasAnswer(it) }?.also { defaultItem ->
                            showReflectionCongratulations(defaultItem)
                        }
                    }
                }

            }
        }

        pager?.apply {
            // Swiping is off, so pages change only through the previous button and the update
            // result.
            isUserInputEnabled = false
            registerOnPageChangeCallback(pageListener)
            // Keeps up to three pages on each side of the current page alive.
            offscreenPageLimit = 3
        }

        previousButton?.setOnClickListener {
           pager?.currentItem?.also {
               if(it > 0) {
                   pager?.currentItem = it - 1
               }
           }
        }

        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }


}
