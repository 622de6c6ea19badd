/*
 * Saves a screenshot of an activity's window into the shared image store and can pass it on to a
 * share chooser. init must run first: save reads the lateinit context and throws if it is still
 * unset.
 */
package com.britetro.narwhal.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.provider.MediaStore

object ShareUtil {
    private lateinit var context: Context

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Stores what the activity shows as a PNG in the device's pictures and returns where it went.
     */
    fun save(activity: Activity): Uri? {
        val view = activity.window.decorView
        // Each side is raised to at least 1 because createBitmap rejects zero sizes, which a
        // window not yet laid out would give.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, "narwhal_${System.currentTimeMillis()}.png")
            put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        }
        // If the media store refuses the new row, save returns null without a toast, and share
        // stops.
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        context.contentResolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ToastUtil.show("已保存到相册", activity)
        return uri
    }

    /**
     * Saves what the activity shows and hands the picture to the system share sheet.
     */
    fun share(activity: Activity) {
        val uri = save(activity) ?: return
        val send = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(send, "分享到"))
    }
}
