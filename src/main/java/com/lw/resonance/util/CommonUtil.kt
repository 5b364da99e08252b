/*
 * Gives the temporary cache directory path, or an empty string when none is returned.
 */
package com.lw.resonance.util

import com.lw.reasonance.util.AppCacheFileUtil

object CommonUtil {


    fun getSavePath(): String =
        AppCacheFileUtil.getCacheFile(AppCacheFileUtil.CacheFileType.AndrTempCache)?.path ?: ""

}
