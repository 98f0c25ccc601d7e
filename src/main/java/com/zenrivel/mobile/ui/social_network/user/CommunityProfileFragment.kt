/*
 * Shows a feed profile in a fragment for the user id stored in preferences. Each page the view
 * model emits is checked: when its first post belongs to the current user, the toolbar gets the
 * community user menu with settings and connections actions.
 */
package com.zenrivel.mobile.ui.social_network.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.data.provider.isCurrentUser
import app.userprefs.UserPrefs
import com.zenrivel.mobile.ui.feed.fragment.BaseFeedFragment
import com.zenrivel.mobile.ui.social.UserFeedViewModel
import com.zenrivel.mobile.ui.social_network.connections.showUserConnections
import com.zenrivel.xmobile.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CommunityProfileFragment : BaseFeedFragment<UserFeedViewModel>() {
    private val repository: UserPrefs by inject()
    override val adapter by lazy {
        CommunityUserAdapter()
    }
    /**
     * With no stored id, the view model is given an empty string in its place.
     */
    override val presenter: UserFeedViewModel by viewModel {
        parametersOf(repository.userId ?: "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed and
        // is registered again each time the view is created.
        presenter.state.observe(viewLifecycleOwner, Observer { page ->
            val post = page.posts?.firstOrNull() ?: return@Observer
            post.asJsonObject?.let { audioItem ->
                val isCommunityProfile = audioItem.isCurrentUser()
                if (isCommunityProfile) {
                    // Clearing first keeps repeated page emissions from stacking duplicate menu
                    // items. Pages not owned by the current user leave the menu untouched.
                    toolbar?.menu?.clear()
                    toolbar?.inflateMenu(R.menu.community_user)
                    toolbar?.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.settings -> {
                                onOpenSettings()
                                true
                            }
                            R.id.connections -> {
                                context?.let { ctx-> ctx.showUserConnections() }
                                return@setOnMenuItemClickListener true
                            }
                            else -> false
                        }
                    }
                }
            }

        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_community_user, container, false)
    }

}
