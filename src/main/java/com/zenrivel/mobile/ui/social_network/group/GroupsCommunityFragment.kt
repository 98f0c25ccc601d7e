/*
 * Shows the user's community groups in one list and, while the toolbar search item is expanded,
 * shows search results in a second list. Each list has a lazily built adapter that observes
 * LiveData from its own view model and passes paging requests back to that view model's load
 * method. Both adapters are first touched in onViewCreated, so that is when their observers are
 * registered. A row tap opens a community group in either list, and a long press on a search row
 * shows a user. Submitting a query drives the search view model, and collapsing the search item
 * hides the results and calls refresh.
 */
package com.zenrivel.mobile.ui.social_network.group

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zenrivel.mobile.ui.onScrollListener
import com.zenrivel.mobile.ui.base.UIFragment
import com.zenrivel.mobile.ui.feed.fragment.FeedListenerFragment
import com.zenrivel.mobile.ui.search.SearchAdapter
import com.zenrivel.mobile.ui.social.ExploreViewModel
import com.zenrivel.mobile.ui.social.GroupsViewModel
import com.zenrivel.xmobile.R

import org.koin.androidx.viewmodel.ext.android.viewModel

class GroupsCommunityFragment : FeedListenerFragment(), SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener {

    private val groupsView: RecyclerView? by UIFragment.ViewHolder(R.id.groups)
    private val searchResultView: RecyclerView? by UIFragment.ViewHolder(R.id.search_result)
    private val toolbar: Toolbar? by UIFragment.ViewHolder(R.id.toolbar)
    /**
     * The adapter observes with the fragment itself as lifecycle owner, so updates stop when the
     * fragment is destroyed rather than when its view is.
     */
    private val groupsAdapter: GroupListAdapter by lazy {
        val adapter = GroupListAdapter()
        adapter.setOnLoadNext { groupsViewModel.load(it) }
        adapter.setOnPairSelectListener(this::onOpenCommunityGroup)
        groupsViewModel.getGroups().observe(this, adapter)
        return@lazy adapter
    }
    /**
     * Unlike the groups list, search rows also handle a long press, which goes to onShowUser.
     */
    private val searchAdapter: SearchAdapter by lazy {
        val adapter = SearchAdapter()
        adapter.setOnLoadNext { searchViewModel.load(it) }
        adapter.setOnPairSelectListener(this::onOpenCommunityGroup)
        adapter.setOnPairLongSelectListener(this::onShowUser)
        searchViewModel.getLiveState().observe(this, adapter)
        return@lazy adapter
    }

    private val groupsViewModel: GroupsViewModel by viewModel()
    private val searchViewModel : ExploreViewModel by viewModel()

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        groupsView?.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        groupsView?.adapter = groupsAdapter
        searchResultView?.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        searchResultView?.adapter = searchAdapter
        toolbar?.inflateMenu(R.menu.community_search)
        toolbar?.menu?.findItem(R.id.search)?.apply {
            val searchView = actionView as? SearchView
            // An unbounded max width lets the expanded search field take the whole toolbar instead
            // of the default capped width.
            searchView?.maxWidth = Int.MAX_VALUE
            searchView?.setOnQueryTextListener(this@GroupsCommunityFragment)
            searchView?.queryHint = activity?.getString(R.string.community_search_hint)
            // hide the keyboard when the search results are scrolled
            if (searchView != null) searchResultView?.onScrollListener {
                (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(searchView.windowToken, 0)
                // Dropping focus as well as the keyboard stops the field from bringing the
                // keyboard back while results are scrolled.
                searchView.clearFocus()
            }
            // The expand and collapse callbacks below toggle the results list, so it only shows
            // while the search item is open.
            setOnActionExpandListener(this@GroupsCommunityFragment)
        }
        toolbar?.setNavigationOnClickListener { activity?.finish() }
    }

    /**
     * The order is refresh, then search with the query, then reload. Returning true marks the
     * submit as handled, so SearchView does no default action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        searchViewModel.refresh()
        searchViewModel.search(query)
        searchViewModel.reload()
        return true
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // The check is true for null or blank text, so "" and "  " call refresh and "ab" does
        // nothing. Typing never starts a search; only submit does.
        if (newText?.isBlank() != false) searchViewModel.refresh()
        return true
    }

    /**
     * Returning true lets the item collapse; the results list is hidden before refresh is called.
     */
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        searchResultView?.visibility = View.GONE
        searchViewModel.refresh()
        return true
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        searchResultView?.visibility = View.VISIBLE
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
        = inflater.inflate(R.layout.fragment_community_groups, container, false)
}
