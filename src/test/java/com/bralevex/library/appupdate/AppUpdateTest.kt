/*
 * Drives the update flow against a local test server. The version route offers versionCode 2
 * without forcing it. The package route sends half its body, waits on a latch, then sends the
 * rest. This lets the dialog be checked mid-download at 50% and again once it closes and the
 * install intent starts.
 */
package com.bralevex.library.appupdate

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.talrivan.driver.FreshClickAspect
import com.talrivan.driver.TestServer
import com.talrivan.driver.idleUntil
import com.torsavio.module.appupdate.R
import com.torsavio.module.business.ui.activity.MainActivity
import com.torsavio.module.update.dialog.UpdateDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppUpdateTest {
    @get:Rule val clicks = FreshClickAspect()

    @Test
    fun homeScreenOffersNewerReleaseThenDownloadsItWithProgressAndInstalls() {
        // Released by the test to let the second 1000 bytes go out; the server waits at most 10
        // seconds.
        val secondHalf = CountDownLatch(1)
        TestServer().use { server ->
            server.routes["app/version"] = TestServer.json("""{"code":0,"data":{"versionCode":2,"content":"修复已知问题",""" +
                    """"downloadUrl":"${server.url}app.apk","forceUpdate":false}}""")
            // Declares 2000 bytes and writes 1000 before blocking, pinning progress at 1000 of
            // 2000.
            server.routes["app.apk"] = { ex ->
                ex.sendResponseHeaders(200, 2000)
                ex.responseBody.use { it.write(ByteArray(1000)); it.flush(); secondHalf.await(10, TimeUnit.SECONDS); it.write(ByteArray(1000)) }
            }
            // Points the app's requests at the test server.
            EnvConfigManager.setBaseUrl(server.url)
            Robolectric.buildActivity(MainActivity::class.java).setup().use {
                idleUntil { ShadowDialog.getShownDialogs().any { it is UpdateDialog } }
                val dialog = ShadowDialog.getShownDialogs().filterIsInstance<UpdateDialog>().single()
                fun view(id: Int) = dialog.findViewById<View>(id)
                assertEquals("修复已知问题", (view(R.id.msg_root) as TextView).text.toString())
                // forceUpdate is false, so the close button is offered.
                assertEquals(View.VISIBLE, view(R.id.iv_close).visibility)

                view(R.id.tv_update_now).performClick()
                idleUntil { (view(R.id.tv_progress) as TextView).text.toString() == "50%" }
                assertEquals(View.VISIBLE, view(R.id.protress_root).visibility)
                // During the download neither close nor the update button is shown.
                assertEquals(View.GONE, view(R.id.iv_close).visibility)
                assertEquals(View.GONE, view(R.id.tv_update_now).visibility)

                secondHalf.countDown()
                idleUntil { !dialog.isShowing }
                val app = shadowOf(RuntimeEnvironment.getApplication())
                // Started activities are read until the first ACTION_VIEW one, the install
                // request.
                val install = generateSequence { app.nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
                assertEquals("application/vnd.android.package-archive", install.type)
                // The file name carries the offered version code 2.
                assertEquals("content://com.talrivan.driver.update.fileprovider/update/app_2.apk", install.data.toString())
            }
        }
    }
}
