/*
 * Lets the user edit their community profile. Each settings emission fills the form, and save
 * passes the fields to SettingsViewModel, enqueues a user data sync and closes with RESULT_OK. An
 * avatar tap goes through insertImage, and its result comes back via onActivityResult. Tapping the
 * area around a field focuses it and toggles the keyboard.
 */
package com.zenrivel.mobile.uix.community

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.dataprovider.AudioItemHelpers.getAvatarUrl
import app.data.provider.getBio
import app.dataprovider.AudioItemHelpers.getFirstName
import app.dataprovider.AudioItemHelpers.getLastName
import app.data.provider.getProfile
import app.dataprovider.AudioItemHelpers.getUserName
import app.data.provider.getWebsite
import app.data.provider.isPrivate
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.setAvatar
import com.zenrivel.mobile.ui.viewmodels.SettingsViewModel
import com.zenrivel.mobile.workers.enqueueOneShotSyncUserDataWork
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.viewModel

class CommunityEditProfileActivity : BaseActivity() {

    /**
     * Each view is looked up lazily and the first result is cached, so none may be read before
     * setContentView in onCreate, or a null would stay cached.
     */
    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val avatar by lazy { findViewById<AppCompatImageView>(R.id.avatar) }
    private val avatarLayout by lazy { findViewById<View>(R.id.avatar_layout) }

    private val firstNameInput by lazy { findViewById<AppCompatEditText>(R.id.first_name_input) }
    private val lastNameInput by lazy { findViewById<AppCompatEditText>(R.id.last_name_input) }
    private val userNameInput by lazy { findViewById<AppCompatEditText>(R.id.user_name_input) }
    private val websiteInput by lazy { findViewById<AppCompatEditText>(R.id.website_input) }
    private val bioInput by lazy { findViewById<AppCompatEditText>(R.id.bio_input) }

    private val saveButton by lazy { findViewById<View>(R.id.save) }
    private val publicProfileSwitch by lazy { findViewById<SwitchCompat>(R.id.public_profile) }

    /**
     * Resolved through Koin; one instance serves the observer, the avatar click, save and
     * onActivityResult.
     */
    private val viewModel: SettingsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the keyboard hidden when the screen opens; it appears only through the layout taps
        // below.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        setContentView(R.layout.activity_community_edit_profile)

        toolbar?.setNavigationOnClickListener {
            finish()
        }

        // Each emission overwrites every form field, so text typed before a later emission is
        // replaced by the stored values.
        viewModel.settingsStore.observe(this) { settings ->
            firstNameInput?.setText(getFirstName(settings))
            lastNameInput?.setText(getLastName(settings))
            userNameInput?.setText(getUserName(settings))
            avatar?.setAvatar(getAvatarUrl(settings), R.drawable.ic_profile_community_placeholder)
            bioInput?.setText(settings.getProfile().getBio())
            websiteInput?.setText(settings.getProfile().getWebsite())
            // The switch shows the inverse of isPrivate: a private profile leaves it unchecked,
            // and save then sends !isChecked, which is true, so the profile stays private.
            publicProfileSwitch?.isChecked = !settings.getProfile().isPrivate()
            // Skips the toggle animation, since this change comes from stored data, not a tap.
            publicProfileSwitch?.jumpDrawablesToCurrentState()
        }

        // The user name is shown but cannot be edited here and is never sent on save.
        userNameInput?.isEnabled = false
        avatarLayout?.setOnClickListener {
            viewModel.insertImage(this)
        }

        saveButton?.setOnClickListener {
            // Empty first or last name text is dropped and its setter is not called; website and
            // bio are always passed, even when empty.
            firstNameInput?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { name ->
                viewModel.setFirstName(name)
            }
            lastNameInput?.text?.toString()?.takeIf { it.isNotEmpty() }?.let { name ->
                viewModel.setLastName(name)
            }
            viewModel.setWebsite(websiteInput?.text?.toString())
            viewModel.setBio(bioInput?.text?.toString())
            publicProfileSwitch?.let {
                viewModel.setProfilePrivate(!it.isChecked)
            }
            // Enqueued only after all setters have been called.
            enqueueOneShotSyncUserDataWork(this)

            // The caller of openEditProfile gets RESULT_OK only through save; leaving by the
            // toolbar finishes without a result, which Android reports as RESULT_CANCELED.
            setResult(RESULT_OK)
            finish()
        }

        // Shows the keyboard if it is hidden and hides it if it was shown implicitly, so a second
        // tap on a layout can close it.
        val toggleKeyboard = fun() {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY)
        }

        // The field is focused before the toggle, so the keyboard opens for that field.
        findViewById<View>(R.id.first_name_input_layout)?.setOnClickListener {
            firstNameInput?.requestFocus()
            toggleKeyboard()
        }
        findViewById<View>(R.id.last_name_input_layout)?.setOnClickListener {
            lastNameInput?.requestFocus()
            toggleKeyboard()
        }
        findViewById<View>(R.id.website_input_layout)?.setOnClickListener {
            websiteInput?.requestFocus()
            toggleKeyboard()
        }
        findViewById<View>(R.id.bio_input_layout)?.setOnClickListener {
            bioInput?.requestFocus()
            toggleKeyboard()
        }
    }

    /**
     * Forwards results so the view model can finish the avatar selection started by insertImage.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.handleActivityResult(requestCode, resultCode, data)
    }
}
