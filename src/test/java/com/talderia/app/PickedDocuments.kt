/*
 * Acts as a content provider that serves files a test registers by name. offer stores the MIME
 * type and bytes in a shared map, registers the provider under a fixed authority, and returns a
 * content Uri whose last path segment is the name. getType, query and openFile all look the file
 * up by that segment, and openFile also records the calling thread.
 */
package com.talderia.app

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.robolectric.Robolectric
import java.io.File

/** The document picker's side of a pick: a provider with the files that a test offers. */
class PickedDocuments : ContentProvider() {
    companion object {
        /**
         * Lives in the companion, so every provider instance shares it. Offering the same name
         * twice replaces the earlier bytes.
         */
        private val files = mutableMapOf<String, Pair<String, ByteArray>>()
        /** The thread that last opened a file. */
        @Volatile var openedOn: Thread? = null

        fun offer(name: String, mime: String, bytes: ByteArray): Uri {
            files[name] = mime to bytes
            // The provider is set up again on each offer, and the authority must match the one in
            // the Uri built next.
            Robolectric.setupContentProvider(PickedDocuments::class.java, "com.talderia.app.test.documents")
            return Uri.parse("content://com.talderia.app.test.documents/$name")
        }
    }

    override fun onCreate() = true
    override fun getType(uri: Uri) = files[uri.lastPathSegment]?.first
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        openedOn = Thread.currentThread()
        // The bytes are written to a fresh temp file so a read-only descriptor can be handed out.
        // A name never offered makes !! throw.
        val file = File.createTempFile("picked", null).apply { writeBytes(files[uri.lastPathSegment]!!.second) }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
}
