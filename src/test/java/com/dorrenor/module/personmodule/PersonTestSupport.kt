package com.dorrenor.module.personmodule

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrivan.driver.backendOn
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.BackendStub
import stubs.server.Obj
import stubs.server.parseJson
import stubs.server.toJson
import java.io.File

val app: Application get() = RuntimeEnvironment.getApplication()


/**
 * The back-end stand-in, its data's [section] changed by [changes]; the app is pointed at it and
 * its driver logged in.
 */
fun startBackend(section: String = "driver", vararg changes: Pair<String, Any?>): BackendStub {
    // The data is read and parsed again on each call, so one test's changes don't carry into the
    // next.
    val data = parseJson(File("stubs/server/data.json").readText()) as Obj
    @Suppress("UNCHECKED_CAST")
    (data[section] as Obj).putAll(changes)
    return backendOn(toJson(data))
}

/** The activity last started (by ARouter or startActivity), built from its intent and resumed. */
fun <T : Activity> started(cls: Class<T>): ActivityController<T> {
    // Runs pending main-looper work so that the navigation has recorded its intent.
    shadowOf(Looper.getMainLooper()).idle()
    val intent = shadowOf(app).nextStartedActivity
    assertEquals(cls.name, intent.component?.className)
    // Built from the recorded intent so the activity sees its extras.
    return Robolectric.buildActivity(cls, intent).setup()
}

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int): String = window.decorView.text(id)

/** The value (or with [part] 0 the title) an ItemRowView row shows. */
fun Activity.row(id: Int, part: Int = 1) = (findViewById<ViewGroup>(id)!!.getChildAt(part) as TextView).text.toString()
