/*
 * Classifies file names by substring checks on the name alone; no file is opened or read.
 */
@file:JvmName("FileUtilsKt")

package co.normelia.android.utils

const val EXT_GIF = ".gif"
const val EXT_JPG = ".jpg"
const val EXT_PNG = ".png"
const val EXT_MP4 = ".mp4"

fun isImage(fileName: String): Boolean {
    return fileName.contains(EXT_GIF, true)
            || fileName.contains(EXT_JPG, true)
            || fileName.contains(EXT_PNG, true)
}

fun isVideo(fileName: String): Boolean {
    // Case-sensitive, unlike isImage: "clip.mp4" matches, "clip.MP4" does not.
    return fileName.contains(EXT_MP4)
}

fun isRemoteFile(fileName: String): Boolean {
    return fileName.startsWith("http")
}
