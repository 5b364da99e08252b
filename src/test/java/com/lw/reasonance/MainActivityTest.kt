/*
 * Checks MainActivity's bottom navigation. On start it must hold the home, dashboard and
 * notifications tabs in that order, with the home destination and its title showing. A tap on the
 * dashboard tab must navigate there and change the toolbar title.
 */
package com.lw.reasonance

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own started activity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun title() = activity.findViewById<Toolbar>(R.id.toolbar).title.toString()

    /**
     * This is null when the controller has no current destination, which makes the equality checks
     * fail.
     */
    private fun destination() = Navigation.findNavController(activity, R.id.nav_host_fragment).currentDestination?.id

    @Test
    fun startShowsThreeTabsAndTheHomeScreen() {
        val tabs = activity.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu
        assertEquals(
            listOf(R.id.navigation_home, R.id.navigation_dashboard, R.id.navigation_notifications),
            (0 until tabs.size()).map { tabs.getItem(it).itemId }
        )
        assertEquals(R.id.navigation_home, destination())
        assertNotNull(activity.findViewById(R.id.sound_clean_dust_bg_iv))
        assertEquals("除尘", title())
    }

    @Test
    fun tabTapShowsItsScreenAndTitle() {
        activity.findViewById<View>(R.id.navigation_dashboard).performClick()
        // Runs what the click posted to the main looper, such as the fragment transaction, before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.navigation_dashboard, destination())
        assertNotNull(activity.findViewById(R.id.mSeekBar))
        assertEquals("排水", title())
    }
}
