/*
 * Shows one post and its comments in a single list, and lets the user comment, reply, like, and
 * edit or delete the post. The post id comes from the intent and is passed as a Koin parameter to
 * the view model. The view model's liveState feeds two observers: the adapter, which renders the
 * rows, and PostMenuObserver, which rebuilds the toolbar menu and shows or hides the input bar.
 * The send button posts the input text together with the optional reply target held in replyingTo.
 * The activity finishes when the repository LiveData emits a non-null result.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dataprovider.AudioItemHelpers
import app.extras.postId
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.binding.SimpleTextWatcher
import com.zenrivel.mobile.ui.community.BaseFeedActivity
import com.zenrivel.mobile.ui.social.PageableResponse
import com.zenrivel.mobile.ui.social.SinglePostViewModel
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SinglePostActivity : BaseFeedActivity() {

    /**
     * Read lazily, so a missing id throws only on first access, which happens when the view model
     * is first created.
     */
    private val postId by lazy { intent.postId ?: throw RuntimeException() }

    private val postAndComments by lazy { findViewById<RecyclerView>(R.id.post_and_comments) }
    private val inputMessageLayout by lazy { findViewById<View>(R.id.input_message_layout) }
    private val replyPanel by lazy { findViewById<View>(R.id.reply_panel) }
    private val replyTitle by lazy { findViewById<AppCompatTextView>(R.id.reply_title) }
    private val cancelReply by lazy { findViewById<View>(R.id.cancel_reply) }
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    /**
     * Creating the adapter also subscribes it to liveState with this activity as lifecycle owner,
     * so its first access in onCreate starts that observation. Its callbacks send row events to
     * the handlers, and retry reloads through the view model.
     */
    private val commentAdapter by lazy {
        CommentsAdapter().apply {
            viewModel.liveState.observe(this@SinglePostActivity, this)
            setOnLoadNext(viewModel::load)
            setOnLoadNext(viewModel::load)
            setOnTagLongClickListener(::onCommentLongPress)
            setOnPairSelectListener(::onOpenCommunityGroup)
            setOnPairLongSelectListener(::onShowUser)
            setOnLinkClickListener(::onDeletePost)
            setOnTextSelectListener(::onShowPost)
            setOnItemClickListener(::onCreateNewPost)
            setOnPinChangeListener(::onLikePost)
            setOnActionTripleListener(::onLikeComment)
            setOnRetry { viewModel.reload() }
            setOnListSelectListener(::onShowImages)
            setOnMenuOpenListener(::onReplyToComment)
        }
    }

    /**
     * Starts disabled; the text watcher in onCreate enables it only while the trimmed input is
     * non-empty.
     */
    private val sendButton by lazy {
        findViewById<View>(R.id.send)?.apply {
            isEnabled = false
        }
    }
    private val commentInput by lazy { findViewById<AppCompatEditText>(R.id.message_input) }

    /**
     * Koin passes postId as the constructor parameter, so touching the view model is what first
     * resolves postId.
     */
    private val viewModel: SinglePostViewModel by viewModel { parametersOf(postId) }

    /**
     * Comment being replied to, or null for a top-level comment; set by onReplyToComment and
     * cleared after sending or cancelling.
     */
    private var replyingTo: JsonObject? = null

    /**
     * Receives the tag given to the delete dialog. "delete_comment" ends any open action mode
     * before removing the comment, and tags other than the two handled here are ignored.
     */
    override fun onDeleteItem(tag: String, itemId: String) {
        when (tag) {
            "delete_post" -> {
                viewModel.deletePost()
            }
            "delete_comment" -> {
                actionMode?.finish()
                actionMode = null
                viewModel.removeComment(itemId)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for request code 8 reloads the post; every other result is
        // passed to super only.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            viewModel.reload()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)
        postAndComments.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        postAndComments.adapter = commentAdapter
        toolbar?.setNavigationOnClickListener { finish() }
        // Taking focus on the toolbar, together with the hidden soft-input state below, keeps the
        // keyboard closed when the screen opens.
        toolbar?.requestFocus()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        postAndComments?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        postAndComments?.adapter = commentAdapter

        // The order matters: replyingTo is passed to postComment before it is cleared. The list
        // scrolls to the item count at click time, so with 5 items it scrolls to index 4.
        sendButton?.setOnClickListener {
            viewModel.postComment(commentInput.text.toString(), replyingTo)
            commentInput?.setText(null)
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(commentInput?.windowToken, 0)
            postAndComments.scrollToPosition((postAndComments.adapter as CommentsAdapter).itemCount - 1)
            replyPanel?.visibility = View.GONE
            replyingTo = null
        }

        // Input of only whitespace, such as "   ", trims to empty and keeps the send button
        // disabled.
        commentInput?.addTextChangedListener(SimpleTextWatcher().apply {
            setOnTextChanged { text, _, _, _ ->
                sendButton?.isEnabled = text?.trim()?.isNotEmpty() == true
            }
        })
        // Any non-null result closes the screen; emissions with a null result are ignored.
        viewModel.repository.observe(this, Observer {
            if (it.result != null) {
                finish()
            }
        })

        // A second observer on the same liveState as the adapter, used for the toolbar menu and
        // the input bar.
        viewModel.liveState.observe(this, PostMenuObserver())
        cancelReply?.setOnClickListener {
            replyPanel?.visibility = View.GONE
            replyingTo = null
        }
    }

    /**
     * Ending the action mode, by the user or after a comment delete, also clears the highlighted
     * selection in the adapter.
     */
    override fun onDestroyActionMode(mode: ActionMode?) {
        super.onDestroyActionMode(mode)
        commentAdapter.clearSelection()
    }

    /**
     * Shows the reply panel with the commenter's display name, or an empty name if there is none,
     * then focuses the input and opens the keyboard. The comment is kept until the next send or
     * cancel.
     */
    fun onReplyToComment(comment: JsonObject) {
        replyPanel?.visibility = View.VISIBLE
        val displayName = AudioItemHelpers.getDisplayName(AudioItemHelpers.getUser(comment)) ?: ""
        replyTitle?.text = getString(R.string.community_replying_to, displayName)
        commentInput?.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(commentInput, InputMethodManager.SHOW_IMPLICIT)
        replyingTo = comment
    }

    /**
     * Only the comment id and liked flag reach the view model.
     */
    private fun onLikeComment(postId: String, commentId: String, liked: Boolean) {
        viewModel.setCommentLiked(commentId, liked)
    }

    private fun onLikePost(postId: String, liked: Boolean) {
        viewModel.setPostLiked(liked, true)
    }

    /**
     * Only the first element of posts is used, and only when the list is non-empty. The menu is
     * cleared first so repeated emissions do not add duplicate items. The click listener captures
     * that post, so it acts on the latest emission.
     */
    private inner class PostMenuObserver : Observer<PageableResponse> {
        override fun onChanged(details: PageableResponse) {
            details.posts?.takeIf { it.size() > 0 }?.get(0)?.asJsonObject?.let { post ->
                toolbar?.menu?.clear()

                AudioItemHelpers.getUser(post)?.let {
                    AudioItemHelpers.getDisplayName(it)?.let { name ->
                        // Adds menu item programmatically
                        toolbar?.menu?.add(
                            Menu.NONE,
                            R.id.see_user,
                            Menu.NONE,
                            HtmlCompat.fromHtml(
                                getString(R.string.community_see_format_string, name),
                                HtmlCompat.FROM_HTML_MODE_COMPACT
                            )
                        )
                    }
                }
                // The group item is added only when the group has a display name, just as the user
                // item needs one.
                AudioItemHelpers.getDisplayName(AudioItemHelpers.getGroup(post))?.let { name ->
                    // Adds menu item programmatically
                    toolbar?.menu?.add(
                        Menu.NONE,
                        R.id.see_group,
                        Menu.NONE,
                        HtmlCompat.fromHtml(
                            getString(R.string.community_see_format_string, name),
                            HtmlCompat.FROM_HTML_MODE_COMPACT
                        )
                    )
                }
                // The edit and delete entries come from separate menu resources, inflated only
                // when the post allows each action.
                if (AudioItemHelpers.canEdit(post)) {
                    toolbar?.inflateMenu(R.menu.community_post_edit)
                }
                if (AudioItemHelpers.canDelete(post)) {
                    toolbar?.inflateMenu(R.menu.community_post_delete)
                }
                toolbar?.setOnMenuItemClickListener {
                    when (it.itemId) {
                        R.id.edit -> {
                            onEditPost(post)
                        }
                        R.id.delete -> {
                            // Only opens a confirmation dialog; the deletion itself happens when
                            // onDeleteItem receives the "delete_post" tag.
                            supportFragmentManager.showDeleteItemDialog(
                                postId,
                                R.string.delete_confirmation_title,
                                R.string.delete_post_confirmation_description,
                                "delete_post"
                            )
                        }
                        R.id.see_group -> {
                            // If the group has no id, nothing opens, but the click still counts as
                            // handled.
                            AudioItemHelpers.getId(AudioItemHelpers.getGroup(post))?.let {
                                onOpenCommunityGroup(it, AudioItemHelpers.getDisplayName(AudioItemHelpers.getGroup(post)))
                            }
                        }
                        R.id.see_user -> {
                            AudioItemHelpers.getId(AudioItemHelpers.getUser(post))?.let {
                                onShowUser(it, AudioItemHelpers.getDisplayName(AudioItemHelpers.getUser(post)))
                            }
                        }
                        else -> {
                            // Returning false leaves unrecognised items to other handlers.
                            return@setOnMenuItemClickListener false
                        }
                    }
                    return@setOnMenuItemClickListener true
                }
            }

            // Runs outside the let above, so the input bar is updated even when posts is null or
            // empty; it is hidden whenever hasPosts is false.
            inputMessageLayout.visibility = if (!details.hasPosts()) View.GONE else View.VISIBLE
        }
    }
}
