/*
 * Round-trips strings, booleans and the set-meal order number and date through SharedPrefUtils,
 * and checks which exceptions null keys and values raise.
 */
package com.lw.resonance.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPrefUtilsTest {

    /**
     * init runs before the instance is taken; the !! fails if getInstance still returns null.
     */
    private val prefs = SharedPrefUtils.init(RuntimeEnvironment.getApplication()).let { SharedPrefUtils.getInstance()!! }

    @Test
    fun valuesRoundTripThroughTheConfigFile() {
        prefs.putIn("name", "dust")
        prefs.putBoolean("on", true)
        prefs.setSetMealAppOrderNo(7)
        prefs.setMealAppDate = "2026-12-18"
        assertEquals("dust", prefs.getOut("name"))
        // A missing key must return the given default.
        assertEquals("none", prefs.getOut("missing", "none"))
        assertEquals(true, prefs.getBooleanOut("on"))
        assertEquals(7, prefs.setMealAppOrderNo)
        assertEquals("2026-12-18", prefs.setMealAppDate)
    }

    @Test
    fun nullKeysAndValuesAreRefused() {
        // Null keys must raise IllegalArgumentException, while a null integer value or a null
        // boolean default must raise NullPointerException.
        assertThrows(IllegalArgumentException::class.java) { prefs.putIn(null, "dust") }
        assertThrows(IllegalArgumentException::class.java) { prefs.putBoolean(null, true) }
        assertThrows(NullPointerException::class.java) { prefs.putInteger("count", null) }
        assertThrows(NullPointerException::class.java) { prefs.getBooleanOut("on", null) }
    }
}
