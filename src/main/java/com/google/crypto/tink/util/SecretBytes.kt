/*
 * Holds an integer tag and one untyped payload, and implements many unrelated Android, Glide,
 * Material and import callbacks. Each callback casts the payload to the type it needs, so which
 * methods work depends on what the payload holds. The constructors pick the payload from the tag,
 * and the companion methods build instances from copied bytes or inflated layouts. The stream
 * methods getUInt8, getUInt16, read and skip all share one InputStream payload, so each call moves
 * on from where the previous call stopped. Calling a method whose cast does not match the payload
 * throws ClassCastException.
 */
package com.google.crypto.tink.util

import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.RadioButton
import android.widget.TextView

import androidx.biometric.BiometricManager
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.accessibility.AccessibilityViewCommand
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBinding

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Encoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.Engine
import com.bumptech.glide.load.engine.EngineJob
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.engine.executor.GlideExecutor
import com.bumptech.glide.load.model.ByteBufferEncoder
import com.bumptech.glide.load.model.FileLoader
import com.bumptech.glide.load.model.`ModelCache$1`
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.manager.RequestManagerFragment
import com.bumptech.glide.manager.RequestManagerTreeNode
import com.bumptech.glide.request.transition.DrawableCrossFadeTransition
import com.bumptech.glide.request.transition.NoTransition
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.transition.TransitionFactory
import com.bumptech.glide.util.pool.FactoryPools
import com.google.android.material.behavior.SwipeDismissBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.android.material.internal.MaterialCheckable
import com.google.crypto.tink.`Registry$1`
import com.talsalio.notallyx.R
import com.talsalio.notallyx.data.imports.ExternalImporter
import com.talsalio.notallyx.data.imports.ImportException
import com.talsalio.notallyx.data.imports.ImportProgress
import com.talsalio.notallyx.data.model.BaseNote
import com.talsalio.notallyx.data.model.Label
import com.talsalio.notallyx.utils.ActionMode

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

import kotlin.Pair
import kotlin.jvm.functions.Function0

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.internal.JsonDeserializationNamesKey

import org.simpleframework.xml.convert.ConverterScanner
import org.simpleframework.xml.core.Persister

/** Multi-purpose holder whose behaviour depends on [classId]. */
class SecretBytes(@JvmField val classId: Int, @JvmField var bytes: Any?):
    FactoryPools.Factory<EngineJob<*>>, ModelLoaderFactory<Any, Any>, Encoder<Any>,
    DefaultImageHeaderParser.Reader, RequestManagerTreeNode, TransitionFactory<Drawable>,
    AccessibilityViewCommand, OnApplyWindowInsetsListener, MaterialButton.OnPressedChangeListener,
    MaterialCheckable.OnCheckedChangeListener<MaterialButton>, ExternalImporter, ViewBinding {

    /**
     * Looks up the per-descriptor map in the ConcurrentHashMap payload made by the tag 27
     * constructor and returns its entry under JsonDeserializationNamesKey; returns null when
     * either the descriptor or that key is absent.
     */
    @Suppress("UNCHECKED_CAST")
    fun get(descriptor: SerialDescriptor): Any? =
        (bytes as ConcurrentHashMap<SerialDescriptor, Map<Any, Any?>>)[descriptor]
            ?.get(JsonDeserializationNamesKey)

    /**
     * Combines two successive bytes big-endian, with the first byte read as the high byte. Kotlin
     * evaluates the left operand first, so bytes 0x12 then 0x34 give 0x1234.
     */
    override fun getUInt16() = (getUInt8().toInt() shl 8) or getUInt8().toInt()

    /**
     * Passes the fields of the ActionMode payload, in the order written, as four executors, two
     * engine arguments and a BiometricManager; any field with another runtime type makes its cast
     * throw.
     */
    override fun create(): EngineJob<*> {
        val actionMode = bytes as ActionMode
        return EngineJob<Any>(
            actionMode.enabled as GlideExecutor,
            actionMode.loading as GlideExecutor,
            actionMode.count as GlideExecutor,
            actionMode.selectedNotes as GlideExecutor,
            actionMode.selectedIds as Engine,
            actionMode.closeListener as Engine,
            actionMode.addListener as BiometricManager
        )
    }

    override fun getRoot(): View {
        // The tag selects the expected view class. Any tag not listed, including 24 from
        // inflate(inflater, parent), treats the payload as a MaterialButton.
        return when(classId) {
            21 -> bytes as RadioButton
            22 -> bytes as TextView
            23 -> bytes as CheckBox
            else -> bytes as MaterialButton
        }
    }

    /**
     * Reads and returns the next byte on the InputStream.
     *
     * @throws EndOfFileException If end of stream is reached and no bytes read
     */
    override fun getUInt8(): Short {
        val byteRead = (bytes as InputStream).read()
        // The stream's -1 end marker becomes EndOfFileException, so callers only ever get values
        // from 0 to 255.
        if (byteRead == -1) throw DefaultImageHeaderParser.Reader.EndOfFileException()
        return byteRead.toShort()
    }

    /**
     * Read the provided number of bytes from underlying stream.
     *
     * <p>If we reach the end of stream before reading the requested number of bytes, the number
     * of bytes read so far is returned, unless no bytes have been read - in which case an
     * exception is thrown.
     *
     * @param length the number of bytes to read
     * @param array the array to copy bytes into
     * @return the number of bytes actually read
     * @throws EndOfFileException If end of stream is reached and no bytes read
     */
    override fun read(length: Int, array: ByteArray): Int {
        var totalBytesRead = 0
        var bytesRead = 0
        var remainingBytesToRead = length
        // Each pass writes at offset totalBytesRead, so partial reads fill the array contiguously.
        // For example, with length 10, reads returning 4 and then 6 finish in two passes with 10
        // bytes read.
        while (totalBytesRead < length && bytesRead != -1) {
            bytesRead = (bytes as InputStream).read(array, totalBytesRead, remainingBytesToRead)
            totalBytesRead += if (bytesRead != -1) bytesRead else 0
            remainingBytesToRead -= bytesRead
        }

        // Throws only when nothing at all was read; a short read before end of stream returns its
        // partial count.
        if (totalBytesRead == 0 && bytesRead == -1) throw DefaultImageHeaderParser.Reader.EndOfFileException()

        return totalBytesRead
    }

    /**
     * Skips the provided number of bytes and returns the number skipped.
     *
     * @param totalBytesToSkip the number of bytes to skip.
     * @return the number of bytes actually skipped.
     */
    override fun skip(totalBytesToSkip: Long): Long {
        // A negative request skips nothing and never reaches the stream's skip.
        if (totalBytesToSkip < 0) return 0

        var totalBytesRead = 0L
        while (totalBytesRead < totalBytesToSkip) {
            val inputStream = (bytes as InputStream)
            // Each pass asks only for the amount still owed. For example, a request of 100 met by
            // skips of 60 and then 40 ends at exactly 100.
            var bytesRead = inputStream.skip(totalBytesToSkip - totalBytesRead)
            if (bytesRead <= 0) {
                // The skip didn't skip anything, check if the end of stream has been reached.
                bytesRead = if (inputStream.read() == -1) break else 1
            }
            // The one-byte read fallback counts as one skipped byte, so every pass either advances
            // by at least one or leaves the loop at end of stream.
            totalBytesRead += bytesRead
        }

        return totalBytesRead
    }

    @Suppress("UNCHECKED_CAST")
    override fun build(dataSource: DataSource): Transition<Drawable> {
        // Memory-cache hits get no animation. Every other source shares one crossfade, created on
        // the first such call and stored in the payload for later calls to reuse.
        return if (dataSource == DataSource.MEMORY_CACHE) NoTransition.NO_ANIMATION as Transition<Drawable>
        else {
            if (bytes == null) bytes = DrawableCrossFadeTransition()
            bytes as DrawableCrossFadeTransition
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun build(factory: MultiModelLoaderFactory): ModelLoader<Any, Any> {
        // Tag 4 gives a FileLoader over the ByteBufferEncoder payload. Any other tag needs the
        // payload to be a SecretBytes, such as the SecretBytes(5) that the tag 7 constructor
        // stores.
        return when(classId) {
            4 -> FileLoader(0x2, bytes as ByteBufferEncoder)
            else -> HttpGlideUrlLoader(bytes as SecretBytes)
        } as ModelLoader<Any, Any>
    }

    @Suppress("UNCHECKED_CAST")
    override fun import(app: Application, source: Uri, cacheDir: File,
        preImportStatus: MutableLiveData<ImportProgress>?): Pair<ArrayList<BaseNote>, ArrayList<Label>> {
        // Progress is posted as indeterminate before any checks, because no note count is known
        // yet.
        preImportStatus?.postValue(ImportProgress(indeterminate = true))
        // The format check looks only at the extension taken from the URI string; the content is
        // not examined until parsing. A URI ending in notes.enex passes, and notes.xml throws.
        val extension = MimeTypeMap.getFileExtensionFromUrl(source.toString())
        if (extension != "enex")
            throw ImportException(
                R.string.invalid_evernote,
                IllegalArgumentException("Provided file is not in ENEX format"),
            )

        // A null stream fails here, outside the try, so it is not wrapped in ImportException.
        val inputStream = app.contentResolver.openInputStream(source)!!
        val result = try {
            // The parse gives the notes and their labels; a null result fails this cast.
            (bytes as Persister).read(inputStream) as Pair<ArrayList<BaseNote>, ArrayList<Label>>
        } catch (e: Exception) {
            // Any failure in parsing or in the cast is rethrown with the same message resource as
            // the extension check, so callers handle a single exception type.
            throw ImportException(R.string.invalid_evernote, e)
        } finally {
            inputStream.close()
        }
        return result
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat):
            WindowInsetsCompat {
        val dialog = bytes as BottomSheetDialog

        // The previous callback is removed before a new one is added, so repeated inset dispatches
        // do not pile up callbacks on the behavior.
        if (dialog.edgeToEdgeCallback != null)
            dialog.behavior.removeBottomSheetCallback(dialog.edgeToEdgeCallback!!)
        dialog.edgeToEdgeCallback =
            BottomSheetDialog.EdgeToEdgeCallback(dialog.bottomSheet, insets)
        dialog.edgeToEdgeCallback!!.setWindow(dialog.window)
        dialog.behavior.addBottomSheetCallback(dialog.edgeToEdgeCallback!!)

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }

    override fun perform(view: View): Boolean {
        val behavior = bytes as SwipeDismissBehavior<*>
        // Returning false tells the accessibility framework that the action was not performed.
        if (!behavior.canSwipeDismissView(view)) return false

        val originalDirection = if (view.layoutDirection == View.LAYOUT_DIRECTION_RTL) 1 else 0
        val direction = behavior.swipeDirection
        // True when the configured direction points leftward on screen, meaning start-to-end in
        // RTL or end-to-start in LTR. An LTR view set to END_TO_START therefore gets an offset of
        // -width and leaves by the left edge.
        val shouldBeDismissedWithRtl =
            (direction == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && originalDirection != 0) ||
                    (direction == SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START && originalDirection == 0)
        val offset =
            if (shouldBeDismissedWithRtl) -view.width else view.width

        // The view jumps a full width and becomes transparent at once, with no animation, before
        // the listener is told it was dismissed.
        ViewCompat.offsetLeftAndRight(view, offset)
        view.alpha = 0.0f

        behavior.listener?.onDismiss(view)
        return true
    }

    override fun toString(): String {
        return when {
            // Only tag 9 appends the RequestManagerFragment payload to the default text.
            classId != 9 -> super.toString()
            else -> "${super.toString()}{fragment=${bytes as RequestManagerFragment}}"
        }
    }

    override fun encode(model: Any, file: File, options: Options): Boolean {
        val data = model as InputStream
        var os: OutputStream? = null
        val arrayPool = bytes as LruArrayPool
        // The buffer is borrowed from the pool, and the finally block returns it whether the copy
        // succeeds or fails.
        val buffer = arrayPool.get(ArrayPool.STANDARD_BUFFER_SIZE_BYTES, ByteArray::class.java)
        var success = false

        try {
            os = FileOutputStream(file)
            var read: Int
            @Suppress("ASSIGNED_VALUE_IS_NEVER_READ")
            while (data.read(buffer).also { read = it } != -1) os.write(buffer, 0, read)
            // Closing inside the try lets an IOException from close mark the encode as failed.
            os.close()
            success = true
        } catch (e: IOException) {
            // An IOException is logged only when debug logging is enabled and is reported by
            // returning false; any other exception propagates to the caller.
            if (Log.isLoggable("StreamEncoder", Log.DEBUG)) Log.d("StreamEncoder",
                "Failed to encode data onto the OutputStream", e)
        } finally {
            try {
                os?.close()
            } catch (e: IOException) { /* can't do anything about it */
            }

            arrayPool.put(buffer)
        }

        return success
    }

    /**
     * The flag is not used. The payload starts as null, which build(DataSource) replaces lazily
     * with a crossfade.
     */
    constructor(classId: Int, marker: Boolean) : this(classId, null)

    constructor(function: Function0<*>) : this(25, function)

    /**
     * Tag 26 stores the app's private SharedPreferences, named after the package. Every other tag
     * stores a BiometricManager injector.
     */
    constructor(context: Context, classId: Int) : this(
        classId,
        when (classId) {
            26 -> context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            else -> BiometricManager.DefaultInjector(context, 3, false)
        },
    )

    /**
     * Tag 17 keeps the group's overlay as the payload.
     */
    constructor(group: ViewGroup) : this(17, group.overlay)

    /**
     * The tag selects the payload. Tags not listed get a ByteBufferEncoder, which is what
     * build(factory) expects under tag 4.
     */
    constructor(classId: Int) : this(
        classId,
        when (classId) {
            5 -> `ModelCache$1`(500L)
            7 -> SecretBytes(5)
            20 -> Persister(ConverterScanner(1))
            27 -> ConcurrentHashMap<SerialDescriptor, Map<Any, Any?>>(16)
            else -> ByteBufferEncoder(7)
        },
    )

    companion object {
        @JvmField
        var colorPickerPreferenceManager: SecretBytes? = null

        @JvmStatic
        fun copyFrom(
            input: ByteArray,
            secretKeyAccess: `Registry$1`?,
        ): SecretBytes {
            // Refuses to copy without an access object. Otherwise the input goes through
            // Bytes.copyFrom and is stored under tag 0.
            if (secretKeyAccess == null) throw NullPointerException("SecretKeyAccess required")
            return SecretBytes(0, Bytes.copyFrom(input))
        }

        @JvmStatic
        fun inflate(inflater: LayoutInflater): SecretBytes {
            // Inflated with no parent, so the root's XML layout params are not applied. A root
            // that is not a RadioButton makes the cast throw.
            val view = inflater.inflate(R.layout.choice_item, null, false)
                ?: throw NullPointerException("rootView")
            return SecretBytes(21, view as RadioButton)
        }

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): SecretBytes {
            // The parent supplies the layout params, but attachToRoot is false, so the view is not
            // added to it. Tag 24 makes getRoot take its MaterialButton branch.
            val view = inflater.inflate(R.layout.recycler_toggle, parent, false)
                ?: throw NullPointerException("rootView")
            return SecretBytes(24, view as MaterialButton)
        }
    }
}
