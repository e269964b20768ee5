package com.dorrenor.ordermodule

import com.talrivan.driver.backendOn
import com.talrivan.driver.idleUntil
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.dorrenor.widget.dialog.loading.SkioAlertDialog
import com.bralevex.library.baselibrary.utils.JumpUtil
import com.bralevex.library.location.common.entity.VenusLocation
import com.fenrano.api.DriverStateManager
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stubs.server.BackendStub
import java.io.File
import java.time.Duration

/** The stand-in back end on data.json with [edits] (text replacements) applied; the app points at it, its driver logged in. */
fun backend(vararg edits: Pair<String, String>): BackendStub =
    backendOn(edits.fold(File("stubs/server/data.json").readText()) { t, (a, b) -> t.replace(a, b) })

fun locate(lat: Double, lon: Double) = DriverStateManager.getInstance().saveLocation(VenusLocation(lat, lon))

/** Opens [path] with ORDER_NO_EXTRA through ARouter, as the app does, and starts (or only creates) the screen it asked for. */
fun <T : Activity> open(path: String, orderNo: String?, cls: Class<T>, setup: Boolean = true): ActivityController<T> {
    JumpUtil.gotoPath(path, extra = mapOf("ORDER_NO_EXTRA" to orderNo))
    val intent = startedIntent()!!
    assertEquals(cls.name, intent.component?.className)
    return Robolectric.buildActivity(cls, intent).let { if (setup) it.setup() else it.create() }
}

fun startedIntent() = idle().let { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun dialog(): Dialog = ShadowDialog.getLatestDialog()

/** The message of the alert on top, once one shows. */
fun awaitAlert(): String {
    idleUntil { (ShadowDialog.getLatestDialog() as? SkioAlertDialog)?.isShowing == true }
    return dialog().findViewById<TextView>(R.id.tv_message).text.toString()
}

/** The next screen started, once one is (answers and ARouter come through the main looper). */
fun awaitStarted(): Intent {
    var intent: Intent? = null
    idleUntil { startedIntent().also { intent = it } != null }
    return intent!!
}

/** Lets [ms] pass on the wall clock (click debouncing) and the main looper's (delayed posts run). */
fun later(ms: Long) {
    Thread.sleep(ms)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

fun Dialog.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

/** A private field of the object or its superclasses (map stand-in state the screens keep to themselves). */
@Suppress("UNCHECKED_CAST")
fun <T> Any.field(name: String): T {
    var c: Class<*> = javaClass
    while (c.declaredFields.none { it.name == name }) c = c.superclass
    return c.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
}

const val HOME = "com.torsavio.module.business.ui.activity.MainActivity"
