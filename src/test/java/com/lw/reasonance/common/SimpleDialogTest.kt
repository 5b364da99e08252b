/*
 * Checks SimpleDialog.Builder. The title, colour, message, justified message and a custom view
 * must appear in the dialog's views. The right and left buttons must report BUTTON_POSITIVE and
 * BUTTON_NEGATIVE to their listeners. A layout id can also serve as content, and a right button
 * with a null listener must dismiss the dialog when tapped.
 */
package com.lw.reasonance.common

import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.lw.reasonance.MainActivity
import com.lw.reasonance.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SimpleDialogTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The !! throws if the dialog has no view; the tests only call this after show().
     */
    private fun SimpleDialog.text(id: Int) = getView()!!.findViewById<TextView>(id)

    @Test
    fun builderShowsItsPartsAndButtonsTellWhichWasTapped() {
        val taps = ArrayList<Int>()
        val content = TextView(activity)
        val dialog = SimpleDialog.Builder(activity)
            .setTitle("标题").setMessage("内容").setMessageJustify("两端对齐").setColor(Color.RED).setView(content)
            .setLeftButton("取消") { _, which -> taps.add(which) }
            .setRightButton("确定") { _, which -> taps.add(which) }
            .createDialog()
        dialog.show()
        assertEquals("标题", dialog.text(R.id.tv_title).text.toString())
        assertEquals(Color.RED, dialog.text(R.id.tv_title).currentTextColor)
        assertEquals("内容", dialog.text(R.id.tv_message).text.toString())
        assertEquals(View.VISIBLE, dialog.text(R.id.tv_message_justify).visibility)
        assertSame(content, dialog.getView()!!.findViewById<FrameLayout>(R.id.fl_dialog_content).getChildAt(0))
        // The right button is btn_positive and the left is btn_negative. Taps are recorded in tap
        // order, so the list proves both the mapping and that each listener ran once.
        dialog.text(R.id.btn_positive).performClick()
        dialog.text(R.id.btn_negative).performClick()
        assertEquals(listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), taps)
        // Giving listeners keeps the dialog showing after both buttons are tapped.
        assertTrue(dialog.isShowing)
    }

    @Test
    fun layoutContentAndNullListenerThatDismisses() {
        // The help fragment's layout is used as dialog content here; its first child is expected
        // to be a TextView holding the help text.
        val dialog = SimpleDialog.Builder(activity).setView(R.layout.fragment_drain_help).setRightButton("好", null).createDialog()
        dialog.show()
        val help = dialog.getView()!!.findViewById<FrameLayout>(R.id.fl_dialog_content).getChildAt(0) as TextView
        assertEquals(activity.getString(R.string.sound_clean_dust_help_text), help.text.toString())
        // No left button was set, so its view must be GONE.
        assertEquals(View.GONE, dialog.text(R.id.btn_negative).visibility)
        dialog.text(R.id.btn_positive).performClick()
        assertFalse(dialog.isShowing)
    }
}
