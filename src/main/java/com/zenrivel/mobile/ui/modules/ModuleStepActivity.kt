/*
 * Shows one step of a module: its title, duration and description come from intent extras, and its
 * list of components is refreshed through ModuleStepViewModel. Each loaded step rewrites the
 * header and the info text behind the toolbar menu, and opens the step summary when the step turns
 * completed. Tapping a component routes by its type to another screen; download components instead
 * ask the view model for content, whose url and name lead to a share-or-save dialog. Files are
 * looked up in cacheDir or fetched by enqueued WorkManager work, then shared through FileProvider
 * or copied to a document the user picks.
 */
package com.zenrivel.mobile.ui.modules

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.work.WorkInfo
import app.data.provider.getType
import app.data.provider.getContent
import app.data.provider.getDescription
import app.data.provider.getDuration
import app.data.provider.id
import app.data.provider.getHowText
import app.data.provider.getName
import app.data.provider.getPanelContent
import app.data.provider.getTitle
import app.data.provider.getUrl
import app.data.provider.isCompleted
import app.data.provider.parseAudioItem
import app.data.provider.toComponents
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.bindRefreshState
import com.zenrivel.mobile.ui.dialogs.InfoDialog
import com.zenrivel.mobile.ui.viewmodels.ModuleStepViewModel
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.mobile.uix.audio.startModuleAudio
import com.zenrivel.mobile.uix.goals.setUpGoals
import com.zenrivel.mobile.workers.enqueueDownloadFile
import com.zenrivel.xmobile.R
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import java.io.File
import java.io.IOException

class ModuleStepActivity : BaseActivity() {
    /**
     * Every view lookup is lazy and resolves on first read, so none may be read before
     * setContentView in onCreate; an id missing from the layout yields null.
     */
    private val toolbar: Toolbar? by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val titleView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.title) }
    private val statusView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.status) }
    private val descriptionView: AppCompatTextView? by lazy { findViewById<AppCompatTextView>(R.id.description) }
    private val swipeRefresh by lazy { findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) }
    private val errorView: PIErrorView? by lazy { findViewById<PIErrorView>(R.id.error_view) }
    /**
     * The module and step arrive as strings in the intent and are parsed on first read; a missing
     * extra leaves them null, which disables syncing and component clicks.
     */
    private val moduleItem: JsonObject? by lazy {
        intent.getStringExtra("extra_module_item")?.parseAudioItem()
    }
    private val stepItem: JsonObject? by lazy {
        intent.getStringExtra("extra_step_item")?.parseAudioItem()
    }
    private val progressId: String? by lazy { intent.getStringExtra("extra_progress_id") }
    private val progressTitle: String? by lazy { intent.getStringExtra("extra_progress_title") }
    private val componentList: RecyclerView? by lazy { findViewById<RecyclerView>(R.id.componentList) }
    private val descriptionPanel: View? by lazy { findViewById<View>(R.id.description_panel) }
    private val progress: View? by lazy { findViewById<View>(R.id.progress) }
    private val content by lazy { findViewById<View>(android.R.id.content) }

    /**
     * Created with the activity; every tapped row is passed to onComponentClick.
     */
    private val adapter = ModuleStepComponentAdapter(::onComponentClick)

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_module_step)
        setSupportActionBar(toolbar)
        toolbar?.let {
            it.setNavigationOnClickListener { finish() }
            it.title = moduleItem.getTitle()
        }

        // Set views to current module item
        descriptionPanel?.visibility = if (moduleItem.getPanelContent() != null) View.VISIBLE else View.INVISIBLE
        // The header is filled from the intent's step so it shows before any sync; the repository
        // observer below overwrites it with fresh data.
        titleView?.text = stepItem.getTitle()
        // A missing duration is shown as 0.
        statusView?.text = getString(R.string.module_duration, stepItem.getDuration() ?: 0)
        descriptionView?.text = stepItem.getDescription()

        val moduleGuid = moduleItem?.id
        val stepGuid = stepItem?.id

        // Initialize data if needed
        if (savedInstanceState == null && moduleGuid != null && stepGuid != null) {
            // Only a fresh launch syncs; after recreation savedInstanceState is non-null and the
            // existing view model's data is relied on.
            viewModel.sync()
        }

        // Setup views and load data
        swipeRefresh?.setColorSchemeColors(getColor(R.color.colorPrimary))
        // Pull-to-refresh and the error view's retry both resync, again only when both ids are
        // known.
        swipeRefresh.setOnRefreshListener {
            if (moduleGuid != null && stepGuid != null) {
                viewModel.sync()
            }
        }
        errorView?.setOnRetry {
            if (moduleGuid != null && stepGuid != null) {
                viewModel.sync()
            }
        }
        componentList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        componentList?.adapter = adapter

        // Observe data
        viewModel.repository.observe(this) { response ->
            swipeRefresh?.bindRefreshState(response)
            errorView?.bindErrorView(response)

            // The list stays visible while loading or once a result exists, so a failed load with
            // no result hides it; for example isLoading false and result null gives GONE.
            componentList?.visibility = if (response.isLoading || response.result != null) View.VISIBLE else View.GONE
            // Placeholder rows only on the first load; a refresh over an existing result keeps
            // showing the old rows.
            adapter.isLoading = response.isLoading && response.result == null
            adapter.items = response.result.toComponents()

            // Set page data
            response.result?.let { newStepItem ->
                descriptionPanel?.visibility = View.VISIBLE
                // A step that was not completed and now is opens its summary, once
                if (wasCompleted == false && newStepItem.isCompleted()) {
                    hasAutoOpened = true
                    startModuleStepSummary(moduleItem, stepItem, progressId)
                }
                // Recorded after the check so the next response compares against this one; since
                // it starts null, a step already completed in the first response never auto-opens
                // its summary.
                wasCompleted = newStepItem.isCompleted()
                titleView?.text = newStepItem.getTitle()
                statusView?.text = getString(R.string.module_duration, newStepItem.getDuration() ?: 0)
                descriptionView?.text = newStepItem.getDescription()

                // Feeds the info menu item; invalidateOptionsMenu makes onPrepareOptionsMenu run
                // again with the new value.
                infoText = newStepItem?.getHowText()

                invalidateOptionsMenu()
            }
        }

        // Observe data
        viewModel.componentRepository.observe(this) { response ->
            if (response.isLoading || response.error != null) return@observe
            // Only a finished, error-free result with content carrying both url and name opens the
            // file dialog.
            response.result?.getContent()?.let { content ->
                val url = content.getUrl()
                val name = content.getName()
                if (url != null && name != null) {
                    // The cache file name is the url text after the first "t=" plus "-" and the
                    // name: a url ending in t=42 with name notes.pdf gives 42-notes.pdf, and a url
                    // without "t=" gives -notes.pdf.
                    val outputFileName = "${url.substringAfter("t=", "")}-$name"
                    // Kept so saveFileTo, which runs only after the document picker returns, knows
                    // which cached file to copy.
                    downloadData = FileDownloadData(url, outputFileName)
                    showFileActionDialog(url, outputFileName)
                }
            }
        }
    }

    /**
     * NONE skips locking, so this must only be read on the main thread; the ids are taken from the
     * intent at first read, which happens in onCreate.
     */
    private val viewModel: ModuleStepViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel {
            parametersOf(moduleItem.id, stepItem.id, progressId)
        }
    }

    private var downloadData: FileDownloadData? = null
    private var wasCompleted: Boolean? = null
    private var hasAutoOpened = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1234 must match the code used in launchCreateDocument; other request codes are ignored.
        when (requestCode) {
            // Module audio request
            13 -> finish()
            // Create document request
            1234 ->
                if (data != null) {
                    // The uri of the document the user created.
                    data.data?.let { destinationUri ->
                        saveFileTo(destinationUri)
                    }
                }
        }
    }

    /**
     * Without both parsed items a tap does nothing.
     */
    private fun onComponentClick(component: JsonObject) {
        val moduleItem = moduleItem ?: return
        val stepItem = stepItem ?: return
        val progressId = progressId
        // Unknown types are ignored. Text, audio, video, goal, multiselect, reflection and review
        // components each open their own screen with the same module, step and progressId. A
        // download only asks the view model for the component's content; the componentRepository
        // observer in onCreate reacts to content carrying a url and a name.
        when (component.getType()) {
            "text" -> startModuleTextActivity(moduleItem, stepItem, component, progressId)
            "audio" -> startModuleAudio(moduleItem, stepItem, component, progressId)
            "video" -> startModuleVideoActivity(moduleItem, stepItem, component, progressId)
            "goal_input" -> setUpGoals(moduleItem, stepItem, component, progressId)
            "grouped_multiselect" -> startGroupedMultiselect(moduleItem, stepItem, component, progressId)
            "text_input" -> startModuleReflection(moduleItem, stepItem, component, progressId)
            "progress_review" -> startModuleWorksheetStepActivity(moduleItem, stepItem, component, progressId)
            "download" -> component.id?.let { viewModel.loadComponentContent(it) }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.module_step_components, menu)
        // Returning true lets the inflated menu be shown.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Without info text the tap is not consumed and returns false.
            R.id.info -> {
                infoText?.let {
                    InfoDialog.show(supportFragmentManager, it)
                    true
                } ?: false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val infoButton = menu?.findItem(R.id.info)
        // Only ever turns the item visible; nothing here hides it again.
        if (infoButton != null && infoText != null) {
            infoButton.isVisible = true
        }
        return true
    }

    /**
     * Null until a loaded step supplies its how text.
     */
    private var infoText: String? = null

    private fun launchCreateDocument(fileName: String) {
        // The system picker lets the user choose where to save; any mime type is accepted and the
        // cache file name is suggested as the title.
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        intent.putExtra(Intent.EXTRA_TITLE, fileName)
        startActivityForResult(intent, 1234)
    }

    private fun shareFile(file: File) {
        // A file that is not in the cache is ignored silently.
        if (!file.exists()) return

        // The authority must match a FileProvider declared for this app that covers cacheDir, or
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, "com.zenrivel.xmobile.fileprovider", file)
        // The mime type comes from the provider, which derives it from the file name.
        val mime = contentResolver.getType(uri)

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
        shareIntent.type = mime
        val chooserTitle = resources.getString(R.string.module_file_action_share)
        startActivity(Intent.createChooser(shareIntent, chooserTitle))
    }

    @SuppressLint("ShowToast")
    private fun showSavedSnackbar() {
        // Anchored on the activity's content root.
        Snackbar
            .make(content, R.string.module_file_action_saved, Snackbar.LENGTH_SHORT)
            .show()
    }

    private fun showFileActionDialog(url: String, fileName: String) {
        // Both buttons go through downloadFile first, so a cached file is reused instead of being
        // fetched again.
        AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog)
            .setTitle(R.string.module_file_action_title)
            .setMessage(R.string.module_file_action_description)
            .setPositiveButton(R.string.module_file_action_share) { _, _ -> downloadFile(url, fileName) { shareFile(it) } }
            .setNegativeButton(R.string.module_file_action_download) { _, _ -> downloadFile(url, fileName) { launchCreateDocument(fileName) } }
            .show()
    }

    private fun saveFileTo(destination: Uri) {
        // Needs the last requested download and its cached file; otherwise nothing is written.
        val downloadData = downloadData ?: return
        val file = File(cacheDir, downloadData.name)
        if (!file.exists()) return
        try {
            val outFunc = contentResolver.openOutputStream(destination) ?: return
            // The whole file is read into memory before writing.
            outFunc.write(file.readBytes())
            outFunc.close()
            showSavedSnackbar()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun downloadFile(url: String, name: String, onDownloaded: ((File) -> Unit)) {
        // The cache key is the file name alone, so two downloads that produce the same name reuse
        // the first file.
        val file = File(cacheDir, name)
        if (file.exists()) {
            onDownloaded.invoke(file)
            return
        }

        // On SUCCEEDED the callback receives the same cacheDir path checked above, so the enqueued
        // work has to write the file there.
        val workInfo = enqueueDownloadFile(this, url, name)
        workInfo.observe(
                this,
                Observer<WorkInfo?> { workInfo: WorkInfo? ->
                    if (workInfo != null) {
                        when (workInfo.state) {
                            WorkInfo.State.SUCCEEDED -> {
                                progress?.visibility = View.GONE
                                onDownloaded.invoke(file)
                            }
                            // These states hide the spinner without calling the callback or
                            // telling the user.
                            WorkInfo.State.FAILED, WorkInfo.State.CANCELLED, WorkInfo.State.BLOCKED ->
                                progress?.visibility = View.GONE
                            WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING ->
                                // Log the progress to android monitor:
                                if (workInfo.progress.getString("WORK_TYPE") == "WORK_IN_PROGRESS") {
                                    // A missing progress value reads as 0.
                                    val progressInt = workInfo.progress.getInt("WORK_PROGRESS_VALUE", 0)
                                    progress?.visibility = View.VISIBLE
                                    Log.d("File loading", "File loading progress: $progressInt")
                                }
                        }
                    }
                }
        )
        // The spinner is shown right after enqueueing, before any state has arrived.
        progress?.visibility = View.VISIBLE
    }

    /**
     * The url and cache file name of the most recent requested download.
     */
    data class FileDownloadData(val url: String, val name: String)
}
