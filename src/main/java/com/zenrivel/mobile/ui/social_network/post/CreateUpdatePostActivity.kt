/*
 * Runs the screen for writing a new community post or editing an existing one, using a group and a
 * post taken from the launching intent. The screen is driven by PostViewModel LiveData. repository
 * drives the submit spinner and closes the screen once a result arrives without an error.
 * mediaList drives the strip of attached images and the limit of four images. postState switches
 * the image-processing indicator, and userData fills the header. Submit is enabled only while
 * there is text or at least one image. The inner ImageAdapter observes mediaList itself, and each
 * thumbnail removes its own media through the view model.
 */
package com.zenrivel.mobile.ui.social_network.post

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zenrivel.mobile.ui.binding.SimpleTextWatcher
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.ui.social.PostViewModel
import com.zenrivel.mobile.ui.viewmodels.PostState
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.xmobile.R
import app.extras.group
import app.extras.post
import app.data.provider.getAvatarUrl
import app.data.provider.getGroup
import app.data.provider.id
import app.data.provider.getMedia
import app.data.provider.getName
import app.data.provider.filePath
import app.data.provider.getText
import app.data.provider.getTitle
import app.data.provider.getUrl
import app.data.provider.isPrivate
import com.google.gson.JsonObject
import org.koin.androidx.viewmodel.ext.android.getViewModel

class CreateUpdatePostActivity : BaseActivity() {
    private val iconView by lazy { findViewById<AppCompatImageView>(R.id.icon) }
    private val userTitleView by lazy { findViewById<AppCompatTextView>(R.id.user_title) }
    private val groupTitleView by lazy { findViewById<AppCompatTextView>(R.id.group_title) }
    private val titleDividerView by lazy { findViewById<View>(R.id.title_divider) }
    private val lockIconView by lazy { findViewById<View>(R.id.lock_icon) }
    private val descriptionView by lazy { findViewById<AppCompatTextView>(R.id.description) }
    private val submitButton by lazy { findViewById<LoadingActionButton>(R.id.submit) }
    private val postTextView by lazy { findViewById<AppCompatEditText>(R.id.post_text) }
    private val closeView by lazy { findViewById<View>(R.id.close) }
    private val insertImageView by lazy { findViewById<View>(R.id.insert_image) }
    private val imageProcessingView by lazy { findViewById<View>(R.id.image_processing) }
    /**
     * Comes from intent.group. It supplies the group id passed to createUpdatePost and is checked
     * first for the header's title and privacy.
     */
    private val intentMedia: JsonObject? by lazy { intent.group }
    private val intentPost: JsonObject? by lazy { intent.post }
    private val postingView by lazy { findViewById<View>(R.id.posting_view) }
    private val imagesList by lazy { findViewById<RecyclerView>(R.id.images) }
    /**
     * The adapter subscribes itself to mediaList on first access. That happens when it is assigned
     * to imagesList, after the screen's own mediaList observer is registered.
     */
    private val imageAdapter: ImageAdapter by lazy {
        ImageAdapter().also { viewModel.mediaList.observe(this, it) }
    }

    /**
     * NONE skips synchronisation, so this should only be touched from the main thread, as every
     * use here is.
     */
    private val viewModel: PostViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel()
    }

    /**
     * Every result is passed on unchanged, with its request code, so the view model can pick out
     * the ones it started.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_new_post)

        // These are the defaults for create mode; the intentPost block below relabels the button
        // to save when editing.
        submitButton?.setLoading(false)
        submitButton?.setText(R.string.create_post)
        submitButton?.setOnClickListener {
            // A missing text field makes the click do nothing. Empty text can only be submitted
            // while images are attached, because of the enable rule.
            val text = postTextView?.text?.toString() ?: return@setOnClickListener
            viewModel.createUpdatePost(intentPost.id, intentMedia.id, text)
        }
        viewModel.repository.observe(this) {
            submitButton?.setLoading(it.isLoading)
            postingView?.visibility = if (it.isLoading) {
                View.VISIBLE
            } else {
                View.GONE
            }
            insertImageView?.isEnabled = !it.isLoading
            // Focus moves to the posting overlay while a request runs and returns to the text
            // field afterwards.
            if (postingView?.visibility == View.VISIBLE) {
                postingView?.requestFocus()
            } else {
                postTextView?.requestFocus()
            }
            // Success means loading has finished, there is no error and the result is non-null.
            // The screen then reports RESULT_OK and closes.
            if (!it.isLoading && it.error == null && it.result != null) {
                setResult(Activity.RESULT_OK)
                finish()
            }
            // Each emission that carries an error shows the dialog under the tag "error_tag".
            it.error?.let {
                supportFragmentManager.showErrorDialog(
                    this, "error_tag", it
                )
            }
        }

        insertImageView?.setOnClickListener {
            viewModel.insertImage(this)
        }

        viewModel.mediaList.observe(this) {
            // A null or empty list hides the strip.
            imagesList?.visibility = if (it != null && it.size > 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // The insert button stays visible up to three images. For example, size 3 shows it and
            // size 4 hides it.
            insertImageView?.visibility = if (it == null || it.size < 4) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Submit needs either non-empty text or at least one image.
            submitButton?.isEnabled = postTextView?.text?.isNotEmpty() == true ||
                    it?.isNotEmpty() == true
        }

        // Applies the same enable rule as the text changes, reading the current mediaList value.
        postTextView?.addTextChangedListener(SimpleTextWatcher().also {
            it.setOnTextChanged { s, _, _, _ ->
                submitButton?.isEnabled = s.isNullOrEmpty().not() ||
                        viewModel.mediaList.value?.isNotEmpty() == true
            }
        })
        imagesList?.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        imagesList?.adapter = imageAdapter
        // LiveData only delivers to observers once the activity has started. This disabled state
        // therefore holds until the first emissions re-evaluate it.
        submitButton?.isEnabled = false

        // Edit mode: a post in the intent turns the screen into an editor for that post.
        intentPost?.let { post ->
            submitButton?.setText(R.string.save)
            // Setting the text fires the text watcher, which enables submit when the text is
            // non-empty.
            postTextView?.setText(post.getText())
            // Media is loaded only on first creation. After recreation the retained view model
            // already holds the list, so loading it again would duplicate it.
            if (savedInstanceState == null) {
                post.getMedia()?.let { if (it.size() > 0) viewModel.loadMedia(it) }
            }
        }

        viewModel.userData.observe(this) {
            iconView?.setAvatar(
                it.getAvatarUrl(), R.drawable.ic_profile_community_placeholder)
            userTitleView?.text = it.getName()
            // The title comes from intentMedia first and falls back to the edited post's group.
            // The divider is shown only when a title exists.
            var groupTitle = intentMedia.getTitle()
            if (groupTitle == null) {
                groupTitle = intentPost.getGroup().getTitle()
            }
            groupTitleView?.text = groupTitle
            titleDividerView?.visibility = if (groupTitle != null) View.VISIBLE else View.GONE
            // The post counts as private if either the post's group or intentMedia is private.
            val isPrivate = intentPost.getGroup().isPrivate() || intentMedia.isPrivate()
            lockIconView?.visibility = if (isPrivate) View.VISIBLE else View.GONE
            if (isPrivate) {
                // Without a group title, the description names the general community feed.
                descriptionView?.text = getString(R.string.community_posting_privately_to,
                    groupTitle ?: getString(R.string.community_feed))
            } else {
                descriptionView?.text = getString(R.string.community_posting_publicly_to,
                    groupTitle ?: getString(R.string.community_feed))
            }
        }

        closeView?.setOnClickListener {
            finish()
        }

        viewModel.postState.observe(this) { state: PostState? ->
            state?.let {
                when (it) {
                    // Picking and error states both hide the processing indicator and restore the
                    // insert button while fewer than four images are attached.
                    PostState.INIT, PostState.PICKING, PostState.ERROR -> {
                        imageProcessingView?.visibility = View.GONE
                        insertImageView?.visibility =
                            if ((viewModel.mediaList.value?.size ?: 0) < 4) View.VISIBLE else View.GONE
                    }
                    // Processing hides the insert button whatever the image count, so a new pick
                    // cannot start mid-processing.
                    PostState.PROCESSING -> {
                        insertImageView?.visibility = View.GONE
                        imageProcessingView?.visibility = View.VISIBLE
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Keeps its own copy of the list. Each onChanged replaces the whole contents and redraws every
     * row, and a null list clears it.
     */
    private inner class ImageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
            Observer<ArrayList<JsonObject>> {
        private val items: ArrayList<JsonObject> = arrayListOf()

        override fun onChanged(t: ArrayList<JsonObject>?) {
            items.clear()
            t?.let { items.addAll(it) }
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
            // Only ImageViewHolder is ever created, so this is the only branch that binds.
            when (viewHolder) {
                is ImageViewHolder -> viewHolder.bind(items[i])
            }
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(viewGroup.context)
            return ImageViewHolder(inflater.inflate(R.layout.list_item_community_image, viewGroup, false))
        }

        private inner class ImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            private val imageView: AppCompatImageView? = view.findViewById(R.id.image)
            private val removeView: AppCompatImageView? = view.findViewById(R.id.remove_image)

            fun bind(data: JsonObject) {
                // Recycled holders are cleared first so an old image does not show while the new
                // one loads.
                imageView?.setImageDrawable(null)
                imageView?.let {
                    // Loads the remote URL when present, otherwise the local filePath.
                    Glide.with(it)?.load(data.getUrl() ?: data.filePath)?.into(it)
                }

                removeView?.setOnClickListener {
                    // Removes this exact object. The shortened list then comes back through
                    // onChanged and the mediaList observer.
                    viewModel.removeMedia(data)
                }
            }
        }
    }
}
