/*
 * Bitmap helpers: one writes a bitmap as a PNG into the app cache directory, and one shrinks it by
 * a power-of-two factor toward a 250-pixel limit.
 */
package com.telnenix.sdk.util.extension

import android.content.Context
import android.graphics.Bitmap

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

internal fun Bitmap.saveToInternalStorage(context: Context, fileName: String): String? {
    val directory = context.cacheDir
    // An existing file with the same name is overwritten.
    val mypath = File(directory, "$fileName.png")

    var fos: FileOutputStream? = null
    var isSuccess = false
    try {
        fos = FileOutputStream(mypath)
        // Use the compress method on the BitMap object to write image to the OutputStream
        this.compress(Bitmap.CompressFormat.PNG, 80, fos)
        isSuccess = true
    } catch (e: Exception) {
        e.printStackTrace()
    } finally {
        try {
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    // Returns the directory path, not the file path, so callers must append "$fileName.png"
    // themselves.
    return if (isSuccess) {
        directory.absolutePath
    } else null
}

internal fun Bitmap.scale(): Bitmap {
    val MAX_IMAGE_SIZE = 250

    var inSampleSize = 1

    if (this.height > MAX_IMAGE_SIZE || this.width > MAX_IMAGE_SIZE) {
        val halfHeight = this.height / 2
        val halfWidth = this.width / 2

        // The factor doubles only while both halved sides stay at or above 250. For example,
        // 1000x800 halves to 500x400, which is already below 250 at factor 2, so the output is
        // 500x400 and can stay above the limit.
        while (halfHeight / inSampleSize >= MAX_IMAGE_SIZE && halfWidth / inSampleSize >= MAX_IMAGE_SIZE) {
            inSampleSize *= 2
        }
    }

    return Bitmap.createScaledBitmap(
        this,
        this.width / inSampleSize,
        this.height / inSampleSize,
        false
    )

}
