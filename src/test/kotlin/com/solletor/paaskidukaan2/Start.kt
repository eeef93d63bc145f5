package com.solletor.paaskidukaan2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start, as its host would: MainActivity, the launcher, under Robolectric against the
 * replacement backend. Prints the visible texts and buttons and saves the screen as target/start.png.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start : AppTest() {
    @Test
    fun show() {
        val activity = start(MainActivity::class.java)
        // Advances the paused main looper by two seconds and runs the work due by then, so
        // start-up work posted to the main thread shows in the printout and the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val root = activity.window.decorView
        println("== ${activity.javaClass.simpleName} ==")
        print(root)
        // createBitmap throws if the width or height is zero, so the decor view must already be
        // laid out with a nonzero size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png").apply { parentFile.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen saved to target/start.png")
    }

    private fun print(view: View) {
        // isShown is false if this view or any of its ancestors is not visible, so a hidden group
        // is skipped with all of its children.
        if (!view.isShown) return
        // Button and EditText both extend TextView. They must be matched before the TextView
        // branch, or they would print as plain text.
        when (view) {
            is Button -> println("[${view.text}]")
            is EditText -> println("<${view.hint}> ${view.text}")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> for (i in 0 until view.childCount) print(view.getChildAt(i))
            else -> println("(${view.javaClass.simpleName})")
        }
    }
}
