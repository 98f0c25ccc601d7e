/*
 * Profile tab of the dashboard, with a toolbar menu of journal, goals, settings and support
 * entries, a user header, and a ViewPager2 of sections. The pages and tab titles follow the
 * feature flags in the profile data observed from PIUserViewModel. Each profile update sets the
 * adapter's showSaboteurs and showSage flags, which change the page count and the fragment behind
 * each position, and relabels tabs 1 and 2 with a lock icon while locked. Tabs and pager are kept
 * in step both ways: selecting a tab moves the pager, and a page change selects the tab that tabAt
 * maps it to.
 */
package com.zenrivel.mobile.uix.dashboard

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.dataprovider.AudioItemHelpers
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.zenrivel.mobile.util.appendCenteredIcon
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.reduceDragSensitivity
import com.zenrivel.mobile.ui.setPagerOverScrollMode
import com.zenrivel.mobile.ui.social.PIUserViewModel
import com.zenrivel.mobile.uix.community.openEditProfile
import com.zenrivel.mobile.uix.journal.showDailyJournal
import com.zenrivel.mobile.uix.journal.showGoalWorksheet
import com.zenrivel.mobile.uix.settings.startSettings
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class DashboardXProfileFragment : UIFragment() {

    private val toolbarHolder = ViewHolder<Toolbar>(R.id.toolbar)
    private val toolbar by toolbarHolder

    private val pagerHolder = ViewHolder<ViewPager2>(R.id.pager)
    private val pager by pagerHolder

    private val tabLayoutHolder = ViewHolder<TabLayout>(R.id.tab_layout)
    private val tabLayout by tabLayoutHolder

    private val userInfoHolder = ViewHolder<View>(R.id.user_info)
    private val userInfoView by userInfoHolder

    private val userIconHolder = ViewHolder<AppCompatImageView>(R.id.user_icon)
    private val userIcon by userIconHolder

    private val userNameHolder = ViewHolder<AppCompatTextView>(R.id.user_name)
    private val userName by userNameHolder

    /**
     * Resolved through Koin's viewModel delegate, and its profileData drives onUserDataChanged.
     */
    private val viewModel: PIUserViewModel by viewModel()

    private val adapter by lazy { ProfilePagerAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        return inflater.inflate(R.layout.fragment_dashboard_profile, container, false)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)

        tabLayout?.addOnTabSelectedListener(ProfileTabSelectedListener())
        pager?.also { pager ->
            pager.adapter = adapter
            pager.registerOnPageChangeCallback(ProfilePageChangeListener())

            pager.reduceDragSensitivity()
            pager.setPagerOverScrollMode(View.OVER_SCROLL_NEVER)
        }

        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so
        // updates stop reaching the views below after that.
        viewModel.profileData.observe(viewLifecycleOwner) {
            onUserDataChanged(it)
        }

        // The adapter reports at most three pages, so a limit of 3 keeps every page alive once it
        // has been created.
        pager?.offscreenPageLimit = 3

        toolbar?.apply {
            // Returns true for the four ids this fragment adds and false for anything else, which
            // leaves that item unhandled.
            setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    return item.itemId.let {
                        when (it) {
                            R.id.settings -> {
                                activity?.let {
                                    it.startSettings(758)
                                }
                                true
                            }
                            R.id.support -> {
                                // runCatching swallows a failure to start the browser intent, such
                                // as no app being able to open the link, and the item still counts
                                // as handled.
                                kotlin.runCatching {
                                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://support.coachapp.example/"))
                                    startActivity(intent)
                                }
                                true
                            }
                            R.id.journal -> {
                                this@DashboardXProfileFragment.context?.let {
                                    it.showDailyJournal()
                                }

                                true
                            }
                            R.id.goals -> {
                                this@DashboardXProfileFragment.context?.let {
                                    it.showGoalWorksheet()
                                }
                                true
                            }
                            else -> false
                        }
                    }
                }
            })
        }

        // All items share order 0, so the menu keeps them in the order they are added here.
        toolbar?.menu?.let {
            it.addMenuItem(R.id.journal, R.drawable.ic_menu_journal, R.string.daily_journal)
            it.addMenuItem(R.id.goals, R.drawable.ic_menu_goals, R.string.goal_worksheet)
            it.addMenuItem(R.id.settings, R.drawable.ic_menu_settings, R.string.app_settings)
            it.addMenuItem(R.id.support, R.drawable.ic_menu_support, R.string.support)
        }

        // Replaces the default overflow icon, and needs an attached context because requireContext
        // throws otherwise.
        toolbar?.overflowIcon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_dashboard_menu)
    }

    @SuppressLint("SetTextI18n")
    private fun onUserDataChanged(item: JsonObject) {
        // Both flags come from the same features object, and each setter rebuilds the pages only
        // when its value actually changes.
        adapter.showSaboteurs = AudioItemHelpers.isSaboteursEnabled(AudioItemHelpers.getFeatures(item))
        adapter.showSage = AudioItemHelpers.isSageEnabled(AudioItemHelpers.getFeatures(item))

        // Tab indexes are fixed here: 1 is always the saboteurs tab and 2 the sage tab, whatever
        // pages the adapter shows.
        tabLayout?.getTabAt(1)?.let {
            val text = getString(R.string.saboteurs)
            it.setTabTitle(text, adapter.showSaboteurs)
        }

        tabLayout?.getTabAt(2)?.let {
            val text = getString(R.string.sage)
            it.setTabTitle(text, adapter.showSage)
        }

        // First and last name are joined by a single space.
        userName?.text = AudioItemHelpers.getFirstName(item) + " " + AudioItemHelpers.getLastName(item)
        userIcon?.setAvatar(AudioItemHelpers.getAvatarUrl(item), R.drawable.ic_profile_placeholder)

        // Set again on each update, replacing the previous listener.
        userInfoView?.setOnClickListener {
            activity?.let {
                it.openEditProfile(789)
            }
        }
    }

    private inner class ProfileTabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let {
                pager?.setCurrentItem(it.position, true)
            }
        }

        /**
         * No action is needed when a tab loses or regains selection.
         */
        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }

    private inner class ProfilePageChangeListener : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            tabLayout?.apply {
                // Maps the page through tabAt, so with saboteurs hidden, page 1 selects the sage
                // tab at index 2.
                selectTab(getTabAt(adapter.tabAt(position)), true)
            }
        }
    }

    private inner class ProfilePagerAdapter : FragmentStateAdapter(this@DashboardXProfileFragment) {

        /**
         * Setting the same value only reassigns it. A change calls notifyDataSetChanged, so
         * getItemCount and createFragment are asked again for the new set of pages.
         */
        var showSaboteurs: Boolean = false
            set(value) {
                if (field == value) {
                    field = value
                } else {
                    field = value
                    notifyDataSetChanged()
                }
            }

        /**
         * Same rule as showSaboteurs, applied to the sage page.
         */
        var showSage: Boolean = false
            set(value) {
                if (field == value) {
                    field = value
                } else {
                    field = value
                    notifyDataSetChanged()
                }
            }

        /**
         * The tab a page stands for: position 1 is the sage page while saboteurs are locked.
         */
        fun tabAt(position: Int): Int = if (position == 1 && !showSaboteurs) 2 else position

        override fun createFragment(position: Int): Fragment {
            // Builds the fragment for the tab a position stands for. With showSaboteurs false and
            // showSage true there are 2 pages: position 0 gives DashboardFragment, and position 1
            // maps to tab 2, which gives SagesFragment. For the positions getItemCount allows,
            // tabAt only returns 0 to 2, so the throwing branch is not reached through the pager.
            val fragment: UIFragment = when (tabAt(position)) {
                0 -> DashboardFragment()
                1 -> SaboteurDashboardFragment()
                2 -> SagesFragment()
                else -> throw IllegalStateException()
            }
            return fragment
        }

        override fun getItemCount(): Int {
            // The dashboard page always exists and each enabled section adds one, so both flags on
            // gives 3 and both off gives 1.
            return 1 + (if (showSaboteurs) 1 else 0) + (if (showSage) 1 else 0)
        }
    }

    private fun Menu.addMenuItem(menuItem: Int, res: Int, title: Int) {
        // The title is the icon centered with the text, then two spaces, then the localized title.
        val spannableBuilder = SpannableStringBuilder()
        spannableBuilder.appendCenteredIcon(requireContext(), res)
        spannableBuilder.append(' ')
        spannableBuilder.append(' ')
        spannableBuilder.append(getString(title))

        // Every item uses group 0 and order 0, and the id is what the click listener switches on.
        add(0, menuItem, 0, spannableBuilder)
    }

    // A tab of a section that is not unlocked gets a lock icon and is disabled.
    private fun TabLayout.Tab.setTabTitle(title: String, unlocked: Boolean) {

        // If the fragment has no context, the tab text is set to null.
        this.setText(context?.buildTabTitle(title, unlocked))
        if (!unlocked) {
            (this.view as LinearLayout).isEnabled = false
        }
    }

    private fun Context.buildTabTitle(title: String, unlocked: Boolean): SpannableStringBuilder {
        val spannableBuilder = SpannableStringBuilder()

        // A locked title reads as lock icon, a space, then the title, while an unlocked one is the
        // plain title.
        if (!unlocked) {
            spannableBuilder.appendCenteredIcon(this, R.drawable.ic_x_card_lock)
            spannableBuilder.append(' ')
        }
        spannableBuilder.append(title)

        return spannableBuilder
    }

}
