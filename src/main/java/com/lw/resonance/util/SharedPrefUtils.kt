/*
 * Wraps the SharedPreferences file "config" behind a lazily created singleton. init must supply a
 * Context before the first getInstance call; otherwise sp stays null and every accessor fails on
 * its !! dereference. Writes use an editor with apply, which updates memory at once and saves to
 * disk asynchronously. Callers choose their own keys for strings, booleans and integers. A stored
 * order number and a stored date use fixed keys.
 */
package com.lw.resonance.util

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.LogUtils

class SharedPrefUtils {

    fun putIn(key: String?, value: String) {
        if (key == null) {
            throw IllegalArgumentException("key can not be null")
        }

        val editor = sp!!.edit()
        editor.putString(key, value)
        editor.apply()
    }

    fun getOut(key: String): String? {
        return sp!!.getString(key, null)
    }

    fun getOut(key: String, value: String): String? {
        return sp!!.getString(key, value)
    }

    fun putBoolean(key: String?, value: Boolean) {
        if (key == null) {
            throw IllegalArgumentException("key can not be null")
        }

        val editor = sp!!.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Never returns null here: an absent key reads as false.
     */
    fun getBooleanOut(key: String): Boolean? {
        return sp!!.getBoolean(key, false)
    }

    fun getBooleanOut(key: String, b: Boolean?): Boolean? {
        return if (b == null) {
            // A null default throws before anything is read.
            throw NullPointerException()
        } else sp!!.getBoolean(key, b)

    }

    fun putInteger(key: String?, value: Int?) {
        if (key == null) {
            throw IllegalArgumentException("key can not be null")
        }
        val editor = sp!!.edit()
        // A null value throws before anything is put, so the editor is discarded unapplied.
        if (value == null) {
            throw NullPointerException()
        } else {
            editor.putInt(key, value)
        }
        editor.apply()
    }

    /**
     * If getInt throws, for example because the key holds another type, the entry is removed and
     * read again. Because apply has already updated memory, the second read returns -1.
     */
    private fun getInteger(key: String): Int {
        return try {
            sp!!.getInt(key, -1)
        } catch (e: Exception) {
            removeValue(key)
            sp!!.getInt(key, -1)
        }

    }

    /**
     * Reads the stored order number, or 0 when it is absent or of another type.
     */
    val setMealAppOrderNo: Int?
        get() = getInteger(SET_MEAL_PRINT_APP_ORDER_NO, 0)

    fun setSetMealAppOrderNo(orderNo: Int) {
        val editor = sp!!.edit()
        editor.putInt(SET_MEAL_PRINT_APP_ORDER_NO, orderNo)
        editor.apply()
    }

    /**
     * Same recovery as the one-argument getInteger, but falls back to defValue instead of -1.
     */
    private fun getInteger(key: String, defValue: Int): Int {
        return try {
            sp!!.getInt(key, defValue)
        } catch (e: Exception) {
            removeValue(key)
            sp!!.getInt(key, defValue)
        }

    }

    private fun removeValue(key: String?) {
        if (key == null) {
            throw IllegalArgumentException("key can not be null")
        }
        val editor = sp!!.edit()
        editor.remove(key)
        editor.apply()
    }

    /**
     * The stored date string, or null when it was never set.
     */
    var setMealAppDate: String?
        get() {
            return getOut(SET_MEAL_PRINT_APP_DATE)
        }
        set(key) {
            val editor = sp!!.edit()
            editor.putString(SET_MEAL_PRINT_APP_DATE, key)
            editor.apply()
        }

    companion object {

        @Volatile
        private var instance: SharedPrefUtils? = null
        private var mContext: Context? = null
        private var sp: SharedPreferences? = null
        private var SP_NAME = "config"

        fun init(context: Context) {
            mContext = context
            getInstance()
        }

        fun getInstance(): SharedPrefUtils? {
            if (instance == null) {
                // Double-checked locking on the @Volatile instance, so only one thread creates it.
                synchronized(SharedPrefUtils::class.java) {
                    if (instance == null) {
                        instance = SharedPrefUtils()
                        try {
                            // A missing Context causes a NullPointerException here, which is only
                            // logged. instance is already assigned at that point, so later init or
                            // getInstance calls skip this block and sp stays null.
                            sp = mContext!!.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                        } catch (e: NullPointerException) {
                            LogUtils.e(e.message + "Context", e)
                        }
                    }
                }
            }
            return instance
        }

        private val CH_USERINFO = "ch_userinfo"

        private val CH_USER_WORKPLACE = "ch_user_workplace"

        private val CH_USER_CLASS = "ch_user_class"
        private var SET_MEAL_PRINT_APP_ORDER_NO = "set_meal_print_app_order_no"
        private var SET_MEAL_PRINT_APP_DATE = "set_meal_print_app_date"
    }
}
