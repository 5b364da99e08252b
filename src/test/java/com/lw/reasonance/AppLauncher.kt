/*
 * Launches the app's launcher activity under Robolectric with native graphics and writes its decor
 * view to a PNG. The activity class comes from resolving a MAIN/LAUNCHER intent for the app's own
 * package, so it follows the manifest rather than a fixed class name.
 */
package com.lw.reasonance

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of a start: launches the app as the launcher does and saves its first screen to
 * target/start-screen.png. Run by `mvn -B test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        // first() throws if no launcher activity resolves in this package.
        val component = context.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.name) as Class<out Activity>
        // setup() drives the activity through create, start, resume and visible, so the decor view
        // is laid out and has a size before it is drawn.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val decor = activity.window.decorView
        // createBitmap throws if the decor view's width or height is 0.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        // The path is relative, so the file is written under the directory the test runs from.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("${context.javaClass.name} started ${component.name}: target/start-screen.png")
    }
}
