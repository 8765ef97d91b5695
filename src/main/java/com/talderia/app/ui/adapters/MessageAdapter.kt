/*
 * Renders a list of chat messages. Each row uses an outgoing or incoming layout, chosen by the
 * message's fromMe flag, and shows a sender name, the text and one view per attachment. An image
 * attachment with a preview URL becomes a 200dp tile loaded through Coil, with a spinner shown
 * until the load ends; tapping the tile passes the URL to onImageClick. Any other attachment
 * becomes a filename row with a button that queues a download into the public Downloads folder
 * through the system DownloadManager. Attachment views are built in code and rebuilt on every
 * bind.
 */
package com.talderia.app.ui.adapters

import android.app.DownloadManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import com.talderia.app.R
import com.talderia.app.data.ChatMessage

class MessageAdapter(
    private val items: List<ChatMessage>,
    private val onImageClick: (String) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These view type codes are returned by getItemViewType and matched in onCreateViewHolder. Any
     * value other than TYPE_OUT inflates the incoming layout.
     */
    private val TYPE_OUT = 1
    private val TYPE_IN = 2

    override fun getItemViewType(position: Int): Int =
        if (items[position].fromMe) TYPE_OUT else TYPE_IN

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_OUT) {
            val v = inflater.inflate(R.layout.item_message_outgoing, parent, false)
            OutViewHolder(v)
        } else {
            val v = inflater.inflate(R.layout.item_message_incoming, parent, false)
            InViewHolder(v)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Both holder classes extend BaseHolder, so both branches reach the same bind method; the when
     * only narrows the type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = items[position]
        when (holder) {
            is OutViewHolder -> bind(holder, msg)
            is InViewHolder -> bind(holder, msg)
        }
    }

    private fun bind(h: BaseHolder, msg: ChatMessage) {
        // Takes the first non-null of displayName, fromName and toName, or "" if all are null. A
        // blank result hides the name view. For example, displayName null and fromName "  " picks
        // the blank fromName, so the view is GONE and toName is never tried.
        val name = msg.displayName ?: msg.fromName ?: msg.toName ?: ""
        if (name.isNotBlank()) {
            h.tvName.visibility = View.VISIBLE
            h.tvName.text = name
        } else {
            h.tvName.visibility = View.GONE
        }
        h.tv.text = msg.text

        // Очищаем контейнер вложений
        h.attachmentsContainer.removeAllViews()

        // Добавляем вложения
        if (msg.attachments.isNotEmpty()) {
            // Views are added in list order. An image without a preview URL falls through to a
            // file row.
            msg.attachments.forEach { att ->
                if (att.isImage && !att.previewUrl.isNullOrBlank()) {
                    // Изображение с превью
                    h.attachmentsContainer.addView(
                        createImageAttachmentView(h.itemView.context, att.previewUrl)
                    )
                } else {
                    // Файл
                    h.attachmentsContainer.addView(
                        createFileAttachmentView(h.itemView.context, att.filename, att.mime, att.downloadUrl)
                    )
                }
            }
        }
    }

    /**
     * Returns a frame holding the image with a centred spinner on top. The spinner stays visible
     * until the Coil target reports success or error.
     */
    private fun createImageAttachmentView(context: Context, url: String): View {
        val frame = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        val img = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                dp(context, 200),
                dp(context, 200)
            ).apply { topMargin = dp(context, 4) }
            scaleType = ImageView.ScaleType.CENTER_CROP
            setOnClickListener { onImageClick(url) }
        }
        val pb = ProgressBar(context).apply {
            isIndeterminate = true
            layoutParams = FrameLayout.LayoutParams(
                dp(context, 32),
                dp(context, 32),
                Gravity.CENTER
            )
            visibility = View.VISIBLE
        }
        frame.addView(img)
        frame.addView(pb)

        // The request writes straight into these local views, so the frame is returned before the
        // image arrives. onSuccess fills the image and hides the spinner; onError only hides the
        // spinner and leaves the image empty.
        val loader = Coil.imageLoader(context)
        val req = ImageRequest.Builder(context)
            .data(url)
            .target(object : Target {
                override fun onStart(placeholder: Drawable?) {
                    pb.visibility = View.VISIBLE
                }
                override fun onError(error: Drawable?) {
                    pb.visibility = View.GONE
                }
                override fun onSuccess(result: Drawable) {
                    pb.visibility = View.GONE
                    img.setImageDrawable(result)
                }
            })
            .build()
        loader.enqueue(req)
        return frame
    }

    /**
     * Builds a horizontal row: the filename on one line, cut with an ellipsis at the end, followed
     * by a download button. The download starts only when the button is tapped.
     */
    private fun createFileAttachmentView(
        context: Context,
        filename: String,
        mime: String,
        url: String
    ): View {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(0, dp(context, 4), 0, 0)
            gravity = Gravity.CENTER_VERTICAL
        }
        val tv = TextView(context).apply {
            text = filename
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        val btn = ImageButton(context).apply {
            setImageResource(android.R.drawable.stat_sys_download)
            // A transparent colour removes the default button background.
            setBackgroundColor(Color.TRANSPARENT)
            contentDescription = "Download"
            setOnClickListener { downloadFile(context, url, filename, mime) }
        }
        row.addView(tv)
        row.addView(btn)
        return row
    }

    /**
     * Queues the download with the system DownloadManager. It shows a notification while the
     * download runs and after it completes, and saves the file in the public Downloads directory
     * under the name from localFileName.
     */
    private fun downloadFile(context: Context, url: String, filename: String, mime: String) {
        val req = DownloadManager.Request(Uri.parse(url)).apply {
            setTitle(filename)
            setMimeType(mime)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFileName(filename, url, mime))
        }
        val dm = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        dm.enqueue(req)
    }

    private fun localFileName(filename: String, url: String, mime: String): String {
        // Strips any directory part, split on forward or back slash, so the saved name is a plain
        // file name; "a/b/report.pdf" gives "report.pdf". A blank, "." or ".." result falls back
        // to a name URLUtil guesses from the URL and MIME type.
        val base = filename.substringAfterLast('/').substringAfterLast('\\').trim()
        return if (base.isBlank() || base == "." || base == "..") {
            URLUtil.guessFileName(url, null, mime)
        } else {
            base
        }
    }

    /**
     * Converts dp to pixels by screen density and truncates. At density 1.5, 32 dp gives 48 px,
     * while 3 dp gives 4.5, truncated to 4.
     */
    private fun dp(context: Context, v: Int): Int =
        (v * context.resources.displayMetrics.density).toInt()

    /**
     * Holds the views that both message layouts need under the same ids. The findViewById lookups
     * run once, when the holder is created.
     */
    abstract class BaseHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvName: TextView = v.findViewById(R.id.tvName)
        val tv: TextView = v.findViewById(R.id.tvText)
        val attachmentsContainer: LinearLayout = v.findViewById(R.id.attachmentsContainer)
    }

    /**
     * These subclasses add no views; they only mark which layout was inflated.
     */
    class OutViewHolder(v: View) : BaseHolder(v)
    class InViewHolder(v: View) : BaseHolder(v)
}
