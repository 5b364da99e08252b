package com.lw.reasonance.util

import android.content.Context
import java.io.File

/**
 * Hands out the app's cache folders, one for each CacheFileType, under the app's cache directory.
 */
object AppCacheFileUtil {

    enum class CacheFileType(val folder: String) {
        AndrTempCache("temp")
    }

    private var context: Context? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /**
     * Returns the folder of the type, made if missing; null before init or when it can't be made.
     */
    fun getCacheFile(type: CacheFileType): File? {
        val dir = File(context?.cacheDir ?: return null, type.folder)
        return if (dir.isDirectory || dir.mkdirs()) dir else null
    }
}
