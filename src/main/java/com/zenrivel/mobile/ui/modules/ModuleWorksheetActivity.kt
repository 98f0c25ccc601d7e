/*
 * Shows a worksheet whose items the view model loads from a module and progress id taken from the
 * launching intent, then either exports those items as a shareable PDF or submits progress for a
 * step component. One check picks the mode: if the step and component extras both parse to
 * non-null values, the screen submits progress; otherwise it exports a PDF. That check sets the
 * button text, the click action and which view-model stream is observed. Results arrive through
 * LiveData observers that toggle the button's loading state and then share the file, close the
 * screen or show an error dialog.
 */
package com.zenrivel.mobile.ui.modules

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.ui.base.BaseActivity
import com.zenrivel.mobile.ui.binding.bindErrorView
import com.zenrivel.mobile.ui.binding.setVisibleIfHasData
import com.zenrivel.mobile.ui.dialogs.showErrorDialog
import com.zenrivel.mobile.ui.viewmodels.WorksheetPdfViewModel
import com.zenrivel.mobile.ui.widget.LoadingActionButton
import com.zenrivel.mobile.ui.widget.PIErrorView
import com.zenrivel.xmobile.R
import com.google.gson.JsonObject
import app.dataprovider.AudioItemHelpers
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.File
import java.util.UUID

class ModuleWorksheetActivity : BaseActivity() {
    /**
     * Each extra is parsed lazily from a JSON string, and a missing extra leaves the value null.
     */
    private val module by lazy { intent.getStringExtra(EXTRA_MODULE)?.let { AudioItemHelpers.fromJson(it) } }
    private val step by lazy { intent.getStringExtra(EXTRA_STEP)?.let { AudioItemHelpers.fromJson(it) } }
    private val component by lazy { intent.getStringExtra(EXTRA_COMPONENT)?.let { AudioItemHelpers.fromJson(it) } }
    private val progressId by lazy { intent.getStringExtra(EXTRA_PROGRESS_ID) }
    private val viewModel: WorksheetPdfViewModel by viewModel()

    private val toolbar: Toolbar? by lazy { findViewById<Toolbar?>(R.id.toolbar) }
    private val submitButton by lazy { findViewById<LoadingActionButton>(R.id.submit) }
    private val worksheet: RecyclerView? by lazy { findViewById<RecyclerView?>(R.id.worksheet) }
    private val errorView: PIErrorView? by lazy { findViewById<PIErrorView?>(R.id.error_view) }
    private val worksheetEmpty by lazy { findViewById<View>(R.id.worksheet_empty) }
    private val adapter = WorksheetModuleAdapter()

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_module_worksheet)

        // Sync runs only on a fresh start, not when the activity is recreated with saved state. It
        // needs both a module id and a progress id; if either is missing nothing is loaded and
        // retry is never wired.
        if (bundle == null) {
            module?.let { AudioItemHelpers.getId(it) }?.let { moduleId ->
                progressId?.let {
                    viewModel.sync(moduleId, it)
                    errorView?.setOnRetry {
                        viewModel.sync(moduleId, it)
                    }
                }
            }
        }

        submitButton?.setLoading(false)
        // Same mode test as the click handler and the observer choice below: a missing step or
        // component means PDF export.
        if (step == null || component == null) {
            submitButton?.setText(R.string.save_pdf)
        } else {
            submitButton?.setText(R.string.done)
        }

        toolbar?.setNavigationOnClickListener { finish() }

        worksheet?.layoutManager = LinearLayoutManager(this)
        worksheet?.adapter = adapter

        // This runs on every emission, so the click listener below is replaced each time and
        // always acts on the latest result.
        viewModel.components.observe(this, Observer<Response<JsonObject>> { t ->
            adapter.isLoading = t.isLoading
            submitButton?.setVisibleIfHasData(t)
            errorView?.bindErrorView(t)
            val items = AudioItemHelpers.getItemList(t.result)
            adapter.items = items
            if (!t.isLoading) {
                // Only a non-null list of size 0 counts as empty. A null list, for example when
                // there is no result, keeps the empty view hidden and the button visible.
                val isEmpty = items != null && items.size() == 0
                worksheetEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
                submitButton.visibility = if (isEmpty) View.GONE else View.VISIBLE
            }

            submitButton?.setOnClickListener {
                if (component == null || step == null) {
                    // If the result holds no item list, the click does nothing and the button
                    // never enters the loading state.
                    AudioItemHelpers.getItemList(t.result)?.let { items ->
                        viewModel.exportPdf(this@ModuleWorksheetActivity, items,
                            UUID.randomUUID().toString()
                        )
                        // This loading state is cleared by the pdfFile observer once a file
                        // arrives.
                        submitButton?.setLoading(true)
                    }
                } else {
                    // When the component is already completed, the button just closes the screen
                    // without submitting progress.
                    if (!AudioItemHelpers.isCompleted(component)) {
                        submit()
                    } else {
                        finish()
                    }
                }
            }
        })

        if (step == null || component == null) {
            viewModel.pdfFile.observe(this, Observer<File> {
                try {
                    // The authority is the package name plus ".fileprovider". getUriForFile throws
                    // if no provider with that authority covers the file, which ends in the toast
                    // below.
                    val uri = FileProvider.getUriForFile(this@ModuleWorksheetActivity,
                        packageName + ".fileprovider", it)

                    startActivity(createShareIntent(uri, "application/pdf"))
                } catch (e: Throwable) {
                    Toast.makeText(this@ModuleWorksheetActivity,
                        getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                }
                // Loading is cleared whether sharing succeeded or failed.
                submitButton.setLoading(false)
            })
        } else {
            viewModel.progress.observe(this, Observer<com.zenrivel.mobile.data.Response<JsonObject>> {
                submitButton.setLoading(it.isLoading)
                // The screen closes only when a finished emission carries a result. An error shows
                // a dialog tagged "submit_error" and keeps the screen open for another try.
                if (!it.isLoading && it.result != null) {
                    finish()
                }
                it.error?.let {
                    supportFragmentManager.showErrorDialog(this@ModuleWorksheetActivity, "submit_error", it)
                }
            })
        }
    }

    private fun submit() {
        // Any missing value silently aborts the submission, and the button shows no loading state.
        val moduleId = AudioItemHelpers.getId(module) ?: return
        val progressId = progressId ?: return
        val component = component ?: return

        // The progress payload carries only the current time in milliseconds.
        JsonObject().let {
            AudioItemHelpers.setTimestamp(it, System.currentTimeMillis())
            viewModel.submitProgress(moduleId, progressId, component, it)
        }
    }

    private fun createShareIntent(uri: Uri, type: String): Intent {
        fun shareIntent(action: String) =
            Intent(action).apply {
                // This flag lets the receiving app read the content URI.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                setDataAndType(uri, type)
            }

        val chooser = Intent.createChooser(shareIntent(Intent.ACTION_VIEW), getString(R.string.share))
        // Offer every app that can receive the file via SEND alongside the VIEW targets.
        val sendIntent = shareIntent(Intent.ACTION_SEND).apply { putExtra(Intent.EXTRA_STREAM, uri) }
        // Each matching activity becomes a copy of the SEND intent pinned to its package. A
        // package with several SEND activities therefore yields several identical entries.
        val infos = packageManager.queryIntentActivities(sendIntent, 0)
            .map { Intent(sendIntent).apply { setPackage(it.activityInfo.packageName) } }
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, infos.toTypedArray<Parcelable>())

        return chooser
    }

    /**
     * Module, step and component are passed as JSON strings; the progress id is passed as a plain
     * string.
     */
    companion object {
        const val EXTRA_MODULE = "extra_module"
        const val EXTRA_STEP = "extra_step"
        const val EXTRA_COMPONENT = "extra_component"
        const val EXTRA_PROGRESS_ID = "extra_progress_id"
    }
}
