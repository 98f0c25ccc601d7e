/*
 * Hosts a two-tab journal screen in a ViewPager2, with tab titles set by a TabLayoutMediator. Page
 * 0 is the reflections list and any later page is the goal worksheet, and the tab titles and
 * TabsAdapter follow the same rule. The toolbar's navigation button closes the activity.
 */
package com.zenrivel.mobile.uix.journal

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.reduceDragSensitivity
import com.zenrivel.xmobile.R

class JournalXActivity : BaseActivity() {

    private val pager by lazy { findViewById<ViewPager2>(R.id.pager) }
    private val tabLayout by lazy { findViewById<TabLayout>(R.id.tab_layout) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_x_journal)
        toolbar?.apply {
            setNavigationOnClickListener {
                finish()
            }
        }
        // The adapter must be set before attach, because TabLayoutMediator builds its tabs from
        // the pager's adapter and fails without one.
        pager?.adapter = TabsAdapter()
        TabLayoutMediator(tabLayout, pager) { tab, position ->
            tab.text = getString(when {
                position > 0 -> R.string.worksheet
                else -> R.string.reflections
            })
        }.attach()
        pager?.reduceDragSensitivity()
        // Only on a fresh start does the show_goal_worksheet action jump straight to the worksheet
        // page, without animation. After recreation, the pager keeps its restored page.
        if (savedInstanceState == null) {
            when (intent.action) {
                "show_goal_worksheet" -> pager.setCurrentItem(1, false)
            }
        }
    }

    private inner class TabsAdapter : FragmentStateAdapter(this@JournalXActivity) {

        override fun getItemCount() = 2

        override fun createFragment(position: Int): Fragment = when {
            position > 0 -> GoalWorksheetFragment()
            else -> AllReflectionsFragment()
        }
    }
}
