/*
 * Starts the main screen against the stub back end and TCP server, then waits for three things.
 * The home screen must show server data, the TCP link must bind and a stored trip recording must
 * upload; each is checked against the stub's data. It then sends a confirm push and a location
 * report over the live link. Last, a second client with a wrong auth string is refused before both
 * stubs close.
 */
package com.talrivan.driver

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevex.library.location.common.entity.VenusLocation
import com.bralevex.library.netty.protobuf.NettyProtoBufClient
import com.talrivan.driver.example.HomeScreenExample
import com.torsavio.module.basecommon.tcp.TcpUtil
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.call
import stubs.server.data
import java.io.File

/** The start against the stand-in servers: the home screen is filled from the back end, the TCP link binds. */
@RunWith(RobolectricTestRunner::class)
class StubStartTest {

    @Test
    fun homeScreenShowsTheBackEndAndTheTcpLinkBinds() {
        val (backend, tcp) = HomeScreenExample.startStubs()
        // a finished trip's recording: the start uploads it with the back end's STS credentials
        File(RuntimeEnvironment.getApplication().filesDir, "recorder/OR2002").apply { mkdirs() }
            .resolve("trip.amr").writeBytes(byteArrayOf(1, 2, 3))
        // The recording is written before the activity is built, since the start is what uploads
        // it.
        Robolectric.buildActivity(MainActivity::class.java).setup().use { controller ->
            val activity = controller.get()
            fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
            // The message text, the bind and the upload can each arrive on their own thread in any
            // order. The loop waits until the message differs from the given text and the stub has
            // recorded at least one bind and one upload.
            idleUntil { text(R.id.tv_message_content) != "暂无消息" && tcp.binds.isNotEmpty() && backend.uploads.isNotEmpty() }

            // The expected values come from the stub itself, so they match the data file the app
            // was served.
            val summary = call(backend, "driver/todaySummary")
            assertEquals(summary.data("orderCount").toString(), text(R.id.tv_today_order_count))
            assertEquals(summary.data("time"), text(R.id.tv_today_order_time))
            assertEquals(4, activity.findViewById<RecyclerView>(R.id.rv_tools).adapter?.itemCount)
            assertEquals("雨天路滑，请减速慢行，注意行车安全", text(R.id.tv_message_content))
            // Exactly one bind, whose auth string holds the stub driver's token tk-7f3a9c and uid
            // D1001 between @ signs.
            assertEquals(listOf("talrivan@tk-7f3a9c@D1001"), tcp.binds)
            // The upload key puts the trip folder OR2002 and the file name under
            // driver-audio/audio/.
            assertArrayEquals(byteArrayOf(1, 2, 3), backend.uploads["driver-audio/audio/OR2002/trip.amr"])

            // the app acks a confirm push and its location reports reach the server
            val pushed = tcp.push(7, "{}", true)
            // Goes through the TcpUtil singleton, which the activity has already connected.
            TcpUtil.getInstance().reportLocation(VenusLocation(latitude = 39.9, longitude = 116.4))
            idleUntil { pushed in tcp.acks && tcp.locations.isNotEmpty() }
            // single() also fails unless exactly one location reached the server.
            assertEquals("D1001", tcp.locations.single()["uid"])
        }
        var refused = false
        // A separate client whose auth string carries a wrong token; only authError is handled,
        // and it sets the flag.
        NettyProtoBufClient.Builder().setHost(tcp.host, tcp.port).setAuthContent("talrivan@wrong@D1001").build()
            .bind(RuntimeEnvironment.getApplication()) { authError { refused = true } }
        // The bind runs asynchronously, so the loop waits for the refusal callback.
        idleUntil { refused }
        tcp.close()
        backend.close()
    }
}
