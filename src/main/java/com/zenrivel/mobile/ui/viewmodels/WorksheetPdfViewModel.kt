/*
 * Renders a module's worksheet components into an A4 PDF and exposes two data loads, sync and
 * progress submission, as LiveData. exportPdf builds a WorksheetDocument and walks each component
 * through renderComponent, renderSubComponent and renderDescription. Each of these wraps text with
 * layoutText and hands it to drawLayout. drawLayout shares the document's current page and
 * vertical cursor y, starting pages lazily and moving to a new page when a layout would cross the
 * bottom margin. The last page is finished before the PDF is written to app-private storage and
 * its File is posted.
 */
package com.zenrivel.mobile.ui.viewmodels

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.text.StaticLayout
import android.text.TextPaint
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import app.data.provider.getBody
import app.data.provider.getDescription
import app.data.provider.getElements
import app.data.provider.getSubComponents
import app.data.provider.getTitle
import app.data.provider.AudioItem
import app.data.provider.ModuleItemList
import com.zenrivel.mobile.data.PairSearchLiveData
import com.zenrivel.mobile.data.ReplaceLiveData
import com.zenrivel.mobile.data.Response
import com.zenrivel.mobile.data.ResponseLiveData
import com.zenrivel.mobile.util.AppLog
import com.zenrivel.xmobile.R
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.launch

class WorksheetPdfViewModel : PIViewModel() {
    private val syncSource: PairSearchLiveData =
            PairSearchLiveData(::dataProvider)

    /**
     * Exposes syncSource, so results of sync arrive here.
     */
    val components: ResponseLiveData<AudioItem> get() = syncSource

    private val progressSource: ReplaceLiveData =
            ReplaceLiveData(::dataProvider)

    /**
     * Read-only view of progressSource; each submitProgress call delivers its result here.
     */
    val progress: LiveData<Response<AudioItem>>
        get() {
            return progressSource
        }

    /**
     * Set with postValue only after a successful write, so observers see the finished file and
     * never a partial export.
     */
    val pdfFile: androidx.lifecycle.MutableLiveData<File> = androidx.lifecycle.MutableLiveData()

    /**
     * The mutable page and y are the render state shared by every render method. y is the offset
     * in points from the top of the current page and returns to 0 for each new page.
     */
    private class WorksheetDocument(private val context: Context,
                                    attributes: PrintAttributes,
                                    var page: PdfDocument.Page? = null,
                                    var y: Int = 0) : PrintedPdfDocument(context, attributes) {

        val titlePaint = TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.module_worksheet_component_title)
            textSize = 20f
        }

        val descriptionPaint = TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.module_worksheet_component_description)
            textSize = 16f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        val headingPaint = TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.module_worksheet_component_title)
            textSize = 18f
            letterSpacing = 0.05f
        }

        val labelPaint = TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.module_worksheet_component_description)
            textSize = 14f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        val bodyPaint = TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.module_worksheet_block_text)
            textSize = 14f
        }

    }

    /**
     * Wraps at the page width minus 72 points. Layouts are drawn at x 0, because only y is
     * translated.
     */
    private fun layoutText(document: WorksheetDocument, text: String, paint: TextPaint): StaticLayout =
            StaticLayout.Builder.obtain(text, 0, text.length, paint, document.pageWidth - 72).build()

    @SuppressLint("InflateParams")
    private fun renderDescription(document: WorksheetDocument, item: AudioItem) {
        val title = item.getTitle()
        if (!title.isNullOrEmpty()) {
            val layout = layoutText(document, title, document.labelPaint)
            drawLayout(document, layout)
        }
        val body = item.getBody()
        if (!body.isNullOrEmpty()) {
            val layout = layoutText(document, body, document.bodyPaint)
            drawLayout(document, layout)
            document.y += 4
        }
    }

    @SuppressLint("InflateParams", "DefaultLocale")
    private fun renderComponent(document: WorksheetDocument, item: AudioItem) {
        val title = item.getTitle()
        if (!title.isNullOrEmpty()) {
            val layout = layoutText(document, title.uppercase(Locale.getDefault()), document.titlePaint)
            drawLayout(document, layout)
            document.y += 4
        }
        val description = item.getDescription()
        if (!description.isNullOrEmpty()) {
            val layout = layoutText(document, description, document.descriptionPaint)
            drawLayout(document, layout)
            document.y += 4
        }
        // Sub-components are JSON elements converted to objects before rendering. Each one is
        // followed by a 4-point gap.
        item.getSubComponents()?.map { it.asJsonObject }?.forEach {
            renderSubComponent(document, it)
            document.y += 4
        }
    }

    @SuppressLint("InflateParams", "DefaultLocale")
    private fun renderSubComponent(document: WorksheetDocument, item: AudioItem) {
        val title = item.getTitle()
        if (!title.isNullOrEmpty()) {
            val layout = layoutText(document, title.uppercase(Locale.getDefault()), document.headingPaint)
            drawLayout(document, layout)
            document.y += 4
        }
        item.getElements()?.map { it.asJsonObject }?.forEach {
            renderDescription(document, it)
        }
    }

    /**
     * The first draw of an export starts page 0, so an export with no text produces no page.
     */
    private fun drawLayout(document: WorksheetDocument, layout: StaticLayout) {
        if (document.page == null) {
            document.page = document.startPage(0)
        }
        val page = document.page
        // When the layout doesn't fit, the current page is finished and the same layout is retried
        // at the top of a fresh page; a layout too tall even for the top of a page is drawn there,
        // clipped at the page edge.
        if (page != null && !fitsOnPage(page, layout, document.y)) {
            // At y 0 the layout is taller than the usable page height. A new page would not help,
            // so it is drawn clipped. y then passes the limit, which makes the next layout start a
            // new page.
            if (document.y == 0) {
                layout.draw(page.canvas)
                document.y += layout.height
                return
            }
            // render on the next page
            document.finishPage(page)
            document.y = 0
            // document.page still refers to the page just finished, so pages are numbered 0, 1, 2
            // and so on.
            val newPageNumber = (document.page?.info?.pageNumber ?: 0) + 1
            document.page = document.startPage(newPageNumber)
            drawLayout(document, layout)
        } else {
            // fitsOnPage has already drawn the layout, so only the cursor advances. For example,
            // with y 700, a layout 60 high and a page 842 high, 760 ≤ 770 draws and moves y to
            // 760.
            document.y += layout.height
        }
    }

    // Draws the layout at y when it fits above the bottom margin
    private fun fitsOnPage(page: PdfDocument.Page, layout: StaticLayout, y: Int): Boolean =
        if ((y + layout.height) > (page.info.pageHeight - 72)) {
            false
        } else {
            // save and restore keep each translate from adding up across later draws on the same
            // canvas.
            page.canvas.save()
            page.canvas.translate(0f, y.toFloat())
            layout.draw(page.canvas)
            page.canvas.restore()
            true
        }

    /**
     * Both ids and both items go to progressSource.loadReplace inside a coroutine; the result is
     * observed through progress.
     */
    fun submitProgress(moduleId: String, progressId: String, component: AudioItem, progress: AudioItem) {
        launch {
            progressSource.loadReplace(moduleId, progressId, component, progress)
        }
    }

    /**
     * Runs syncSource.loadSearch in a coroutine; results reach observers of components.
     */
    fun sync(moduleId: String, progressId: String) {
        launch {
            syncSource.loadSearch(moduleId, progressId)
        }
    }

    fun exportPdf(context: Context, components: ModuleItemList, name: String) {
        // The margins are in mils, so 500 is half an inch per side. A new document is built for
        // each export, so y and page start fresh.
        val factory = {
            val newAttributes = PrintAttributes.Builder()
                    .setColorMode(PrintAttributes.COLOR_MODE_COLOR)
                    .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                    .setMinMargins(PrintAttributes.Margins(500, 500, 500, 500))
                    .build()

            WorksheetDocument(context, newAttributes)
        }
        launchSafely {
            val document = factory()
            components.map { it.asJsonObject }.forEach {
                renderComponent(document, it)
                document.y += 4
            }
            // Finishes the last page only if one was started. An empty component list therefore
            // writes a document with no pages.
            if (document.page != null) {
                document.finishPage(document.page)
            }
            try {
                // Writes name.pdf to the app's private files directory, replacing any earlier file
                // with that name. getFileStreamPath returns that same path. On IOException the
                // error is logged and pdfFile keeps its old value.
                document.writeTo(context.openFileOutput("$name.pdf", Context.MODE_PRIVATE))
                document.close()
                pdfFile.postValue(context.getFileStreamPath("$name.pdf"))
            } catch (ex: IOException) {
                AppLog.info("error", ex.localizedMessage ?: "")
            }
        }
    }

}
