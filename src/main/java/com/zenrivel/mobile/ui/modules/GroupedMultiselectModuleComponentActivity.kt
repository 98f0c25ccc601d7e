/*
 * Shows a component's child items as swipeable cards, each with a positive and a negative button,
 * and sends the chosen ids when submitted. When a non-loading component state arrives, the
 * children of every root element are flattened into one JsonArray, tagged with their parent's
 * name, and handed to SelectionAdapter. Card clicks write the selection into those shared
 * JsonObjects, move the pager forward, and recompute the submit button's visibility and enabled
 * state. Submitting passes the ids of items marked true to submitProgress. The progress observer
 * toggles loading and, on a non-null result, closes the screen and may show congratulations.
 */
package com.zenrivel.mobile.ui.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.dataprovider.hasSelectionKeys
import app.data.provider.getElements
import app.data.provider.getDescription
import app.data.provider.getRootItem
import app.extras.toJsonObjectList
import app.data.provider.id
import app.data.provider.getName
import app.data.provider.parent
import app.data.provider.getTitle
import app.data.provider.selection
import app.data.provider.getSubtitle
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.ui.textView
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.binding.setVisibleIfLoading
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.congrats.showGymModuleCongratulations
import com.zenrivel.xmobile.R
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.titleView

class GroupedMultiselectModuleComponentActivity : ModuleComponentActivity() {

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val description by lazy { findViewById<AppCompatTextView>(R.id.description) }
    private val viewPager by lazy { findViewById<ViewPager>(R.id.viewPager) }
    private val loadingView by lazy { findViewById<View>(R.id.loading_view) }
    private val contentGroup by lazy { findViewById<View>(R.id.content_group) }
    private val submitButton by lazy { findViewById<LoadingActionButton>(R.id.submit) }
    private val errorView by lazy { findViewById<PIErrorView>(R.id.error_view) }

    /**
     * Stays null until the first non-loading state arrives, and both submit helpers treat a null
     * adapter as having no items.
     */
    private var adapter: SelectionAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_component_grouped_selection)

        toolbar?.run {
            setNavigationOnClickListener { finish() }
            title = component.getTitle()
        }

        description?.text = component.getDescription()

        // Runs on every state emission, but the pages are rebuilt only when it is not loading, and
        // each rebuild replaces the adapter and its pages.
        viewModel.componentStateLiveData.observe(this, Observer<Response<JsonObject>> { m ->
            contentGroup?.run { setVisibleIfHasData(m) }
            loadingView?.run { setVisibleIfLoading(m) }
            errorView?.run { bindErrorView(m) }

            if (!m.isLoading) {
                // For example, two roots with 3 and 2 children give 5 pages in root order.
                val items = JsonArray()
                
                // 遍历根元素
                m.result.getRootItem().getElements()
                    ?.map { it.asJsonObject }
                    ?.forEach { parent ->
                        // 遍历父元素的子元素
                        parent.getElements()
                            ?.map { it.asJsonObject }
                            ?.forEach { it.parent = parent.getName() }
                        // Each child is tagged before it is appended, so every page item carries
                        // its parent's name.
                        items.addAll(parent.getElements())
                    }

                adapter = SelectionAdapter(items)
                viewPager?.adapter = adapter
                submitButton?.run {
                    visibility = computeSubmitVisibility()
                }
                submitButton?.isEnabled = hasUnansweredItems()
            }
        })

        // 初始状态：按钮不在加载中，页面暂不可用
        submitButton.setLoading(false)
        submitButton.setText(R.string.submit)
        // The progress observer enables the pager again once progress is not loading.
        viewPager?.isEnabled = false

        submitButton?.setOnClickListener {
            val triggers = JsonArray()
            // Only a selection of exactly true counts. Selections [true, null, false, true] send
            // the ids of the first and fourth items.
            adapter?.items?.map { it.asJsonObject }?.forEach { item: JsonObject ->
                if (item.selection == true) {
                    triggers.add(item.id)
                }
            }
            submitProgress(triggers)
        }

        // A retry from the error view restarts the flow through startProgress.
        errorView?.setOnRetry {
            startProgress()
        }

        viewModel.progressStateLiveData.observe(this, Observer<Response<JsonObject>> { m ->
            submitButton.setLoading(m.isLoading)
            // The pager is enabled only while progress is not loading, so cards cannot be swiped
            // during a request.
            viewPager?.isEnabled = !m.isLoading
            if (!m.isLoading && m.result != null) {
                submitButton.visibility = View.GONE
                // 提交成功后关闭页面
                finish()
                // Congratulations are shown only when the result has selection keys.
                if (m.result.hasSelectionKeys()) {
                    showGymModuleCongratulations(m.result)
                }
            }
        })

    }

    /**
     * Because of the `!= false` comparison, a null adapter or item list also yields GONE. VISIBLE
     * needs every item to hold true or false, so [true, false, null] stays GONE.
     */
    private fun computeSubmitVisibility(): Int {
        return if (adapter?.items?.toJsonObjectList()?.filter { it.selection == null }?.isNotEmpty() != false) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    /**
     * 检查是否有选项未被否定（selection 为 true 或 null）
     */
    private fun hasUnansweredItems(): Boolean {
        // For example, [false, false] returns false and [false, true] returns true. The result
        // feeds submitButton.isEnabled.
        if (adapter == null) return false
        return adapter?.items?.toJsonObjectList()?.any { it.selection != false } ?: false
    }

    /**
     * The items are the same JsonObjects the activity reads, so selections made on the cards are
     * what submit and the helpers see.
     */
    inner class SelectionAdapter(val items: JsonArray) : PagerAdapter() {
        private val inflater = LayoutInflater.from(this@GroupedMultiselectModuleComponentActivity)

        override fun getCount(): Int {
            return items.size()
        }

        /**
         * Each page's key object is its own inflated view, which instantiateItem returns.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = inflater.inflate(R.layout.selection_card_layout, container, false)

            val item: JsonObject = items.get(position).asJsonObject

            view.titleView?.text = item.getName()
            view.textView?.text = item.getSubtitle()

            val positiveFab = view.findViewById<View>(R.id.positive_fab)
            val negativeFab = view.findViewById<View>(R.id.negative_fab)

            // A re-created page restores its highlight from the stored selection, and no highlight
            // is shown when the selection is missing.
            when (item.selection) {
                true -> {
                    positiveFab?.isSelected = true
                    negativeFab?.isSelected = false
                }
                false -> {
                    positiveFab?.isSelected = false
                    negativeFab?.isSelected = true
                }
                else -> {
                    positiveFab?.isSelected = false
                    negativeFab?.isSelected = false
                    negativeFab?.isSelected = false
                }
            }

            // The pager's current item, not this card's position, decides whether to advance.
            // Below the last page it moves on after 120 ms. For example, with 4 pages, a click on
            // page 2 (index 1) scrolls to index 2.
            val onSelectionClickListener: (selection: Boolean) -> Unit = {

                positiveFab?.isSelected = it
                negativeFab?.isSelected = !it

                val oldPosition = viewPager?.currentItem?:-1
                if (oldPosition >= 0 && oldPosition < count - 1) {
                    // Page transition
                    positiveFab?.postDelayed({ viewPager?.setCurrentItem(oldPosition + 1, true)}, 120)
                }
                item.selection = it

                if(oldPosition == count -1 ) {
                    // A choice made on the last page sets every still-unanswered item to false.
                    // With 4 items where only the first was answered, clicking on page 4 sets
                    // items 2 and 3 to false, which turns the submit button VISIBLE.
                    items.map { it.asJsonObject }.forEach { it2 ->
                        if (it2.selection == null) {
                            it2.selection = false
                        }
                    }
                }
                submitButton?.run {
                    visibility = computeSubmitVisibility()
                }
                submitButton?.isEnabled = hasUnansweredItems()
            }
            positiveFab?.setOnClickListener {
                onSelectionClickListener(true)
            }
            negativeFab?.setOnClickListener {
                onSelectionClickListener(false)
            }

            // The view is attached here and returned as the page key for isViewFromObject.
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // This removes the view that instantiateItem returned for that page.
            container.removeView(obj as View)
        }

    }

}
