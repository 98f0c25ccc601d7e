/*
 * Hosts a reflection module in which each page of a ViewPager asks one question and takes a typed
 * answer, with a reveal-animated list of reminders that can be appended to the answer. The
 * component state LiveData builds both the reminder list and the answer pages, and it creates one
 * AnswerWatcher per page index before the pager adapter exists. Each page's EditText is then
 * attached to its watcher while the page is inflated. The progress LiveData merges saved answers
 * back and then moves to the next page, or finishes.
 */
package com.zenrivel.mobile.ui.modules

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.data.provider.AudioItem
import app.data.provider.ModuleItemList
import app.dataprovider.AudioItemHelpers
import app.dataprovider.hasSelectionKeys
import app.data.provider.children
import com.zenrivel.mobile.ui.answerView
import com.zenrivel.mobile.ui.binding.SimpleTextWatcher
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.binding.showDialogIfNotShown
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.congrats.showGymModuleCongratulations
import com.zenrivel.xmobile.R
import com.zenrivel.mobile.ui.titleView

/**
 * Expects the inherited viewModel and component to be ready before onCreate observes them.
 */
class ModuleReflectionComponentActivity : ModuleComponentActivity() {
    private val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val pager: ViewPager? by lazy { findViewById<ViewPager>(R.id.pager) }

    private val contentGroup: View? by lazy { findViewById<View>(R.id.content_group) }
    private val loadingView: View? by lazy { findViewById<View>(R.id.loading_view) }

    private val goBackView: View? by lazy { findViewById<View>(R.id.go_back) }
    private val submitButton: LoadingActionButton? by lazy { findViewById<LoadingActionButton>(R.id.submit) }
    private val skipView: View? by lazy { findViewById<View>(R.id.skip) }

    private val remindersList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.remindersList) }

    private val errorView: PIErrorView? by lazy { findViewById<PIErrorView>(R.id.error_view) }

    private var adapter: AnswerPagerAdapter? = null

    /**
     * One AnswerWatcher per page index, filled in onCreate before the pager adapter is set so that
     * instantiateItem and onPageSelected can look them up by position.
     */
    private val watchers = SparseArray<AnswerWatcher>()

    /**
     * Stays at -1 until the first page is selected; every code path that reads it by index checks
     * for that value first.
     */
    private var currentPosition = -1

    inner class AnswerPagerAdapter(context: Context, val inputs: ModuleItemList) : PagerAdapter() {
        private val inflater = LayoutInflater.from(context)
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj
        override fun getCount(): Int = inputs.size()
        /**
         * Detaches the page's EditText from its watcher so that a recycled page stops forwarding
         * edits and the watcher holds no destroyed view.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            view.answerView?.let { answerView ->
                val watcher = watchers[position]
                watcher.editText = null
                answerView.removeTextChangedListener(watcher)
            }
            container.removeView(view)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = inflater.inflate(R.layout.item_component_reflection_answer, container, false)
            view.answerView?.let { answerView ->
                val watcher = watchers[position]
                watcher.editText = view.answerView
                answerView.addTextChangedListener(watcher)
            }

            // Inputs are treated as JSON objects. A stored answer wins, and the hint is used as
            // the starting text only when there is no answer.
            inputs[position]?.asJsonObject?.let { item ->

                view.titleView?.apply {
                    text = AudioItemHelpers.getTitle(item)
                }
                view.answerView?.apply {

                    hint = AudioItemHelpers.getHint(item)
                    setText(AudioItemHelpers.getAnswer(item)
                            ?: if (AudioItemHelpers.hasHint(item)) AudioItemHelpers.getHint(item) else null)
                    // Puts the cursor after the prefilled text.
                    setSelection(text?.length ?: 0)
                }
            }

            container.addView(view)
            return view
        }
    }

    // Forwards text changes of a page's answer field to the watcher set for that page.
    inner class AnswerWatcher : TextWatcher {
        /**
         * Set by instantiateItem and cleared by destroyItem; it is null while the page is not
         * inflated.
         */
        var editText: AppCompatEditText? = null
        /**
         * The page-specific delegate, replaced by onPageSelected; while it is null, text changes
         * are ignored.
         */
        var watcher: TextWatcher? = null
        override fun afterTextChanged(editable: Editable?) {
            watcher?.afterTextChanged(editable)
        }

        override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            watcher?.beforeTextChanged(charSequence, start, count, after)
        }

        override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
            watcher?.onTextChanged(charSequence, start, before, count)
        }
    }

    inner class PageChangeListener(private val inputs: ModuleItemList) : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        /**
         * ViewPager does not report the initial page, so onCreate calls this with 0 right after
         * registering the listener.
         */
        override fun onPageSelected(position: Int) {

            if (currentPosition >= 0) {
                watchers[position]?.watcher = null
            }

            // Back is hidden on the first page and skip on the last one. With three inputs,
            // position 2 hides skip and position 0 hides back.
            goBackView?.visibility = if (position == 0) View.INVISIBLE else View.VISIBLE
            skipView?.visibility = if (position != inputs.size() - 1) View.VISIBLE else View.INVISIBLE

            val item = inputs[position].asJsonObject
            // On the first call from onCreate the pager adapter is not yet set, so editText is
            // still null and this refill is skipped.
            watchers[position]?.let {
                it.editText?.let { editText ->
                    editText.setText(AudioItemHelpers.getAnswer(item)
                            ?: if (AudioItemHelpers.hasHint(item)) AudioItemHelpers.getHint(item) else null)
                    editText.setSelection(editText.text?.length ?: 0)
                }
            }

            submitButton?.apply {
                // Submit is enabled only when the selected page already holds non-blank text.
                isEnabled = watchers[position]?.editText?.text?.takeIf { text -> text.isNotEmpty() && !text.isBlank() } != null
            }

            // Keeps the submit button's enabled state in step with typing, using trimmed text; "
            // " disables it and " a " enables it.
            watchers[position].watcher = SimpleTextWatcher().apply {
                setOnTextChanged { s, start, before, count ->
                    val answer = s?.trim()?.toString()
                    submitButton?.apply {
                        isEnabled = answer != null && !answer.isBlank() && answer.isNotEmpty()
                    }
                }
            }
            currentPosition = position
        }
    }

    @SuppressLint("SetTextI18n")
    private fun onReminderSelected(reminder: String) {
        if (currentPosition >= 0) {
            watchers[currentPosition]?.editText?.let { editText ->
                val answer = editText.text?.toString() ?: ""
                if (answer.isEmpty()) {
                    editText.setText(reminder)
                } else {
                    editText.setText(answer + "  " + reminder)
                }
                editText.setSelection(editText.text?.length ?: 0)
            }
        }
        showReminders()
    }

    /**
     * Copies answers from the module element of a server response into the pager inputs, matching
     * on key. A child with key "q2" updates only the input whose key is "q2", and children with no
     * matching input are dropped.
     */
    private fun applyResponse(response: AudioItem?) {

        val moduleElement = AudioItemHelpers.findModuleElement(response)
        if (moduleElement != null) {

            moduleElement.children
                    ?.map { it.asJsonObject }
                    ?.forEach { answer ->

                        adapter?.inputs?.find {
                            AudioItemHelpers.getKey(it.asJsonObject) == AudioItemHelpers.getKey(answer)
                        }?.asJsonObject?.apply {

                            AudioItemHelpers.setAnswer(this, AudioItemHelpers.getAnswer(answer))
                        }
                    }
        }

        // Runs even when no module element is found, so the pages are asked to refresh in either
        // case.
        adapter?.notifyDataSetChanged()
    }

    // Circular animation of the reminders list centred on the toolbar's right edge.
    private fun createRevealAnimator(show: Boolean): Animator {
        // Centre (toolbar width, 0) is the top right corner of the list. The radius grows from 0
        // to 3000 px when show is true and shrinks from 3000 to 0 otherwise, over 300 ms.
        val revealCenterX = toolbar?.width ?: 0
        val revealCenterY = 0

        return ViewAnimationUtils.createCircularReveal(remindersList, revealCenterX, revealCenterY, if (show) 0f else 3000f,
                if (show) 3000f else 0f).apply {
            duration = 300
        }
    }

    /**
     * Plays the shrinking reveal and sets the list to GONE only when it ends. The toolbar menu is
     * rebound after that, so it sees the new visibility, and focus returns to the current answer
     * field.
     */
    private fun showReminders() {
        remindersList?.apply {
            visibility = View.VISIBLE
        }
        createRevealAnimator(false).apply {
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                }

                override fun onAnimationEnd(animation: Animator?) {
                    remindersList?.apply {
                        visibility = View.GONE
                    }
                    toolbar?.apply {
                        bindToolbar(this)
                    }

                    watchers[currentPosition]?.editText?.requestFocus()
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                }
            })
            start()
        }
    }

    /**
     * Makes the list visible and plays the growing reveal. The toolbar is rebound at once, so the
     * menu matches the now visible list, and focus leaves the answer field.
     */
    private fun hideReminders() {
        remindersList?.apply {
            visibility = View.VISIBLE
        }
        createRevealAnimator(true).start()
        toolbar?.apply {
            bindToolbar(this)
        }

        if (currentPosition >= 0) {
            watchers[currentPosition]?.editText?.clearFocus()
        }
    }

    /**
     * Counts as the last page when the current item is at or past count - 1; with 3 pages, item 2
     * is last. With no adapter the bound is -1, so any item counts as last. Throws if the pager
     * view is missing.
     */
    private fun isLastPage(): Boolean {
        return pager!!.currentItem >= (adapter?.count ?: 0) - 1
    }

    /**
     * The menu is rebuilt from the list's visibility on each call, so callers must change
     * visibility first. A GONE list gets reminders_off, and any other state gets reminders_on.
     */
    private fun bindToolbar(toolbar: Toolbar) {
        toolbar.menu.clear()
        toolbar.inflateMenu(if (remindersList?.visibility == View.GONE) R.menu.reminders_off else R.menu.reminders_on)
        toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                // Each branch acts only when the list is in the matching state, and both return
                // true to consume the click.
                R.id.remindersOn -> {
                    if (remindersList?.visibility == View.GONE) {
                        hideReminders()
                    }
                    true
                }
                R.id.remindersOff -> {
                    if (remindersList?.visibility == View.VISIBLE) {
                        showReminders()
                    }
                    true
                }
                else -> false
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_module_reflection)

        // Starts the submit button out of its loading state before any progress is observed.
        submitButton?.setLoading(false)
        toolbar?.apply {
            setNavigationOnClickListener {
                finish()
            }
            title = AudioItemHelpers.getTitle(this@ModuleReflectionComponentActivity.component)
        }

        viewModel.componentStateLiveData.observe(this) { response ->
            loadingView?.setVisibleIfLoading(response)
            errorView?.bindErrorView(response)
            contentGroup?.setVisibleIfHasData(response)
            // Content is built only once loading ends, and the reminder list and the pages are
            // handled independently from the same result.
            if (!response.isLoading) {
                AudioItemHelpers.getItemList(response.result)?.let { itemList ->
                    if (itemList.size() > 0) {

                        toolbar?.apply {
                            bindToolbar(this)
                        }

                        remindersList?.apply {
                            // Inside apply, adapter refers to the RecyclerView's own adapter, not
                            // to the activity's pager adapter field.
                            val reminderModuleAdapter = ReminderModuleAdapter {
                                onReminderSelected(it)
                            }
                            reminderModuleAdapter.items = itemList
                            adapter = reminderModuleAdapter
                        }

                        // The tips help dialog goes through showDialogIfNotShown under the tag
                        // "tips".
                        supportFragmentManager.showDialogIfNotShown(ReminderHelpDialogFragment(), "tips")
                    }
                }
                // The watchers are rebuilt before the listener and adapter are created, so indices
                // 0 to size - 1 exist when any page or selection looks them up.
                AudioItemHelpers.getRootItem(response.result)?.let { root ->
                    AudioItemHelpers.getElements(root)?.let { subItems ->
                        watchers.clear()
                        (0 until subItems.size()).forEach {
                            watchers.append(it, AnswerWatcher())
                        }

                        pager?.addOnPageChangeListener(PageChangeListener(subItems).apply {
                            onPageSelected(0)
                        })

                        adapter = AnswerPagerAdapter(this, subItems)
                        pager?.adapter = adapter

                        // Skip and back move one page with animation and stop at the ends.
                        skipView?.setOnClickListener {
                            val position = pager?.currentItem ?: return@setOnClickListener
                            if (position < subItems.size() - 1) {
                                pager?.setCurrentItem(position + 1, true)
                            }
                        }

                        goBackView?.setOnClickListener {
                            val position = pager?.currentItem ?: return@setOnClickListener
                            if (position > 0) {
                                pager?.setCurrentItem(position - 1, true)
                            }
                        }

                        // Builds a key/answer item for each input that has an answer, using the
                        // live text for the current page and the stored answer for the others. The
                        // answer is also written back into the input.
                        submitButton?.setOnClickListener {
                            val submittedItems = ModuleItemList()

                            subItems.map {
                                it.asJsonObject
                            }.forEachIndexed { index, answer ->
                                if (index == currentPosition) {
                                    // For the current page this text is submitted even when it is
                                    // blank, because only null is filtered out by let.
                                    watchers[currentPosition].editText?.text?.toString()
                                } else {
                                    AudioItemHelpers.getAnswer(answer)
                                }?.let {
                                    AudioItemHelpers.setAnswer(answer, it)
                                    AudioItem().apply {
                                        AudioItemHelpers.setKey(this, AudioItemHelpers.getKey(answer))
                                        AudioItemHelpers.setAnswer(this, it)
                                    }.apply {
                                        submittedItems.add(this)
                                    }
                                }
                            }

                            // Passes whether this is the last page along with the items, as
                            // computed from the pager's current item at click time.
                            submitProgress(submittedItems, isLastPage())
                        }
                    }
                }
            }
        }

        // Tracks the submit request: it shows loading, and on a non-null result it merges the
        // answers and marks the component completed. It then advances one page, or finishes on the
        // last page.
        viewModel.progressStateLiveData.observe(this) { response ->
            submitButton?.setLoading(response.isLoading)

            val intPosition = pager?.currentItem ?: return@observe
            val result = response.result
            if (response.isLoading || result == null) {
                return@observe
            }

            applyResponse(response.result)
            AudioItemHelpers.setCompleted(this@ModuleReflectionComponentActivity.component, true)

            if (intPosition < (adapter?.count ?: 0) - 1) {
                pager?.apply {
                    setCurrentItem(intPosition + 1, true)
                }
            } else {
                // The congratulations are shown only when the result has selection keys, and they
                // come after finish() is called.
                finish()
                if (result.hasSelectionKeys()) {
                    showGymModuleCongratulations(result)
                }
            }
        }

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Toggles the soft keyboard using implicit show and hide flags.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)

        remindersList?.apply {
            layoutManager = LinearLayoutManager(this@ModuleReflectionComponentActivity, RecyclerView.VERTICAL, false)
        }
        // Retry from the error view calls startProgress.
        errorView?.setOnRetry {
            startProgress()
        }
    }
}
