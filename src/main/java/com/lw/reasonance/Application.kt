/*
 * Sets up process-wide state when the app starts. It stores a static reference to the application,
 * then initializes the cache-file helper, Umeng analytics and Bugly crash reporting.
 */
package com.lw.reasonance

import com.lw.reasonance.util.AppCacheFileUtil
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.commonsdk.UMConfigure

class Application : android.app.Application() {
    companion object {
        private var instance: android.app.Application? = null

        /**
         * Returns null until onCreate has run.
         */
        fun getInstance(): android.app.Application? {
            return instance
        }

        private fun setInstance(application: android.app.Application) {
            instance = application
        }
    }

    override fun onCreate() {
        super.onCreate()
        setInstance(this)
        AppCacheFileUtil.init(this)
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null)
        CrashReport.initCrashReport(this)
    }
}
