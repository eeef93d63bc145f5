package com.solletor.paaskidukaan2

import android.app.Activity
import android.app.Instrumentation
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import backend.Backend
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * TaskStackBuilder (login, relaunch, logout) starts its stack with startActivitiesAsUser, which
 * Robolectric's ShadowInstrumentation leaves to the real, silent system call: record those starts
 * as it records startActivities.
 */
@Implements(Instrumentation::class)
class TaskStackInstrumentation : ShadowInstrumentation() {
    @Implementation
    protected fun execStartActivitiesAsUser(who: Context, thread: IBinder?, token: IBinder?, target: Activity?,
                                            intents: Array<Intent>, options: Bundle?, userId: Int): Int {
        // Handing the intents to execStartActivities records them, so peekNextStartedActivity sees
        // them. Returning 0 reports a successful start.
        execStartActivities(who, thread, token, target, intents, options)
        return 0
    }
}

/**
 * Base of the app's tests: a fresh replacement backend (stubs/server) per test, the app pointed at
 * it through url's setting, and helpers that drive the paused main looper as a user's device would.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TaskStackInstrumentation::class])
abstract class AppTest {
    lateinit var backend: Backend
    val app get() = RuntimeEnvironment.getApplication()
    val session get() = SessionManager(app)

    @Before
    fun startBackend() {
        backend = Backend()
        // This must be set before any activity is built, since screens build their URL constants
        // from it when constructed. The trailing "?op=" makes each URL_ROOT + name into an op
        // query.
        System.setProperty("paaskidukaan2.url", "http://127.0.0.1:${backend.port}/v1/?op=")
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Runs the main looper, moving its clock on, until [done] holds; false after 10 s. */
    fun idleUntil(done: () -> Boolean): Boolean {
        // The deadline uses wall-clock time because Volley answers on its own threads. The looper
        // is paused, so its clock moves only through idleFor.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Each step runs whatever became due. For example, a screen's 500 ms delayed load
            // fires on the fifth step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            // Gives the Volley threads time to post their responses back to the main looper.
            Thread.sleep(10)
        }
        return false
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup()

    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T = open(cls, intent).get()

    /** The intent [from] started last, or null. */
    fun started(from: Activity): Intent? = shadowOf(from).peekNextStartedActivity()

    /** Waits until [from] starts an activity of class [cls], then starts it as the host would. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
        check(idleUntil { started(from)?.component?.className == cls.name }) {
            "${cls.simpleName} not started; last toast: ${ShadowToast.getTextOfLatestToast()}"
        }
        // nextStartedActivity removes the intent, so a later follow waits for the next start.
        return open(cls, shadowOf(from).nextStartedActivity)
    }

    fun <T : Activity> next(from: Activity, cls: Class<T>): T = follow(from, cls).get()

    /** Waits until the screen [old] was recreated and has loaded again; returns the new one. */
    fun <T : Activity> ActivityController<T>.reloaded(old: T): T {
        // recreate() swaps the instance held by the same controller, so identity tells old from
        // new. The dialog check avoids reading the screen before its reload is done.
        check(idleUntil { get() !== old && !waiting() }) { "not recreated; toast: ${ShadowToast.getTextOfLatestToast()}" }
        return get()
    }

    /** A wait dialog is up. */
    fun waiting() = ShadowDialog.getLatestDialog()?.isShowing == true

    /** The rows list [id] shows now. */
    fun Activity.rows(id: Int): List<View> =
        view<ListView>(id).let { lv -> (0 until (lv.adapter?.count ?: 0)).map { lv.adapter.getView(it, null, lv) } }

    /** Waits until list [id] shows [n] rows and no wait dialog is up. */
    fun Activity.rows(id: Int, n: Int): List<View> {
        check(idleUntil { rows(id).size == n && !waiting() }) { "rows: ${rows(id).size}; toast: ${ShadowToast.getTextOfLatestToast()}" }
        return rows(id)
    }

    /** The dialog shown last, with [fill] typed into its fields, then its button [button] tapped. */
    fun dialog(button: Int, vararg fill: Pair<Int, String>) = ShadowDialog.getLatestDialog().run {
        for ((id, text) in fill) findViewById<TextView>(id).text = text
        // Fails if the button has no click listener, because performClick then returns false.
        check(findViewById<View>(button).performClick())
    }

    fun toastShown(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    fun <T : View> Activity.view(id: Int): T = findViewById(id)
    fun Activity.type(id: Int, text: String) = view<TextView>(id).setText(text)
    fun Activity.click(id: Int) = check(view<View>(id).performClick())
    fun View.tap(id: Int) = check(findViewById<View>(id).performClick())

    /** Posts an op to the backend as the app does, for arranging data a test does not act out. */
    fun post(op: String, vararg params: Pair<String, String>): JSONObject {
        val c = URL("http://127.0.0.1:${backend.port}/v1/?op=$op").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        // HttpURLConnection throws on an error status when its input is read, so a refused op
        // fails the test here.
        return JSONObject(c.inputStream.use { it.readBytes().toString(Charsets.UTF_8) })
    }
}
