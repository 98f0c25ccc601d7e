/*
 * Gives community feed screens shared navigation and comment action-mode handling. Feed callbacks
 * open other screens through helper functions, and most of them then finish and clear any open
 * action mode. A long press on a comment starts a support action mode, and its callback first asks
 * this activity's own ActionMode.Callback methods. If those return false, as they do here, it
 * falls back to a comment menu with a delete option. Post and comment deletions both go through a
 * confirmation dialog tagged "delete_post" or "delete_comment", which subclasses match in
 * onDeleteItem.
 */
package com.zenrivel.mobile.ui.community

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.view.ActionMode
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.feed.fragment.FeedListener
import com.zenrivel.mobile.ui.social_network.group.showCommunityGroup
import com.zenrivel.mobile.ui.social_network.image.showImages
import com.zenrivel.mobile.ui.social_network.post.DeleteItemListener
import com.zenrivel.mobile.ui.social_network.post.createNewCommunityPost
import com.zenrivel.mobile.ui.social_network.post.editCommunityPost
import com.zenrivel.mobile.ui.social_network.post.showPost
import com.zenrivel.mobile.ui.social_network.post.showDeleteItemDialog
import com.zenrivel.mobile.ui.social_network.user.showCommunityUser
import com.zenrivel.mobile.uix.community.openEditProfile
import com.zenrivel.mobile.uix.settings.startSettings
import com.zenrivel.xmobile.R

abstract class BaseFeedActivity : BaseActivity(),
    ActionMode.Callback,
    DeleteItemListener,
    FeedListener {

    // Action mode started by a long press on a comment
    protected var actionMode: ActionMode? = null

    /**
     * Returning false makes the callback in onCommentLongPress inflate the comment menu itself; a
     * subclass returning true supplies its own menu instead.
     */
    override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    /**
     * False tells the action mode that the menu was not changed.
     */
    override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
        return false
    }

    /**
     * False means the click was not handled here, so the delete check in onCommentLongPress runs
     * next.
     */
    override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        return false;
    }

    /**
     * Does nothing here; FeedListActivity overrides it to clear the adapter selection.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
    }

    /**
     * Setting actionMode to null after finish() keeps later callbacks from finishing a mode that
     * has already ended.
     */
    override fun onShowUser(userId: String, userName: String?) {
        showCommunityUser(6, userId, userName)
        actionMode?.finish()
        actionMode = null
    }

    override fun onShowImages(images: ArrayList<String>, pos: Int) {
        showImages(images, pos)
        actionMode?.finish()
        actionMode = null
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    override fun onFollowUser(userId: String, follow: Boolean) {
    }

    /**
     * Unlike most navigation callbacks, this one leaves any action mode open.
     */
    override fun onOpenSettings() {
        this.startSettings(7)
    }

    override fun onEditProfile() {
        openEditProfile(9)
    }

    override fun onOpenCommunityGroup(groupId: String, groupName: String?) {
        showCommunityGroup(3, groupId, groupName)
        actionMode?.finish()
        actionMode = null
    }

    /**
     * Open no-op hook for subclasses.
     */
    open fun onMuteGroup(groupId: String, mute: Boolean) {

    }

    override fun onFollowGroup(groupId: String, follow: Boolean) {
    }

    /**
     * commentId is captured by the anonymous callback, so the delete dialog always targets the
     * comment that was long-pressed.
     */
    override fun onCommentLongPress(commentId: String) {
        actionMode = startSupportActionMode(object : ActionMode.Callback {
            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                // With the default false from this activity, the comment menu and title are set;
                // either way the method returns true so the mode starts.
                if (!this@BaseFeedActivity.onCreateActionMode(mode, menu)) {
                    mode?.menuInflater?.inflate(R.menu.community_comment, menu)
                    mode?.title = getString(R.string.comment)
                }
                return true;
            }

            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean =
                this@BaseFeedActivity.onPrepareActionMode(mode, menu)

            // Short-circuits: if the activity handles the item, the delete check is skipped;
            // otherwise the result is true only for R.id.delete, and apply shows the dialog
            // without changing that Boolean.
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean =
                this@BaseFeedActivity.onActionItemClicked(mode, item) ||
                        (item?.itemId == R.id.delete).apply {
                            if (this) {
                                supportFragmentManager.showDeleteItemDialog(
                                    commentId,
                                    R.string.delete_confirmation_title,
                                    R.string.delete_comment_confirmation_description,
                                    "delete_comment"
                                )
                            }
                        }

            // Forwards to the activity so subclass cleanup, such as clearing the selection, runs
            // when the mode ends.
            override fun onDestroyActionMode(mode: ActionMode?) {
                this@BaseFeedActivity.onDestroyActionMode(mode)
            }
        })
    }

    /**
     * Nothing is deleted until the dialog reports back through onDeleteItem with the tag
     * "delete_post".
     */
    override fun onDeletePost(postId: String) {
        supportFragmentManager.showDeleteItemDialog(
            postId,
            R.string.delete_confirmation_title,
            R.string.delete_post_confirmation_description,
            "delete_post"
        )
    }

    /**
     * post may be null; the action mode is closed after the screen is started.
     */
    override fun onCreateNewPost(post: JsonObject?) {
        this.createNewCommunityPost(4, post)
        actionMode?.finish()
        actionMode = null
    }

    override fun onEditPost(post: JsonObject) {
        this.editCommunityPost(8, post)
    }

    override fun onShowPost(postId: String) {
        showPost(5, postId)
        actionMode?.finish()
        actionMode = null
    }

    /**
     * Open no-op hook for subclasses.
     */
    open fun onMuteUser(userId: String, mute: Boolean) {
    }

}
