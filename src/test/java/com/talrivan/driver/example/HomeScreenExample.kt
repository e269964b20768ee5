package com.talrivan.driver.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralevex.library.baselibrary.config.EnvConfigManager
import com.talrivan.driver.backendOn
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.server.BackendStub
import stubs.server.TcpStub
import java.io.File

/**
 * The host's part of the start command (README): Robolectric creates MarsApplication, this starts the
 * stand-in servers (stubs/server), points the app at them, logs in the data file's driver, launches the
 * manifest's launcher activity, runs the main looper until the screen settles, prints the text the screen
 * shows and writes a screenshot. Not a test: surefire only runs it when named with -Dtest.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeScreenExample {
    @Test
    fun start() {
        val (backend, tcp) = startStubs()
        val context = RuntimeEnvironment.getApplication()
        // The !! fails if the manifest declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        Robolectric.buildActivity(launcher, launch).setup().use { controller ->
            val looper = shadowOf(Looper.getMainLooper())
            // This waits a fixed 20 x 100 ms, about 2 s, and does not wait on a condition.
            // Background answers posted after that do not appear.
            repeat(20) { looper.idle(); Thread.sleep(100) }
            val root = controller.get().window.decorView
            println("---- screen: ${controller.get().javaClass.simpleName} ----")
            printTexts(root)
            // The decor view already has its size from setup, so the bitmap matches the screen.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The file is written to the working directory the JVM was started in.
            val out = File(System.getProperty("user.dir"), "home-screen.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- screenshot: $out ----")
        }
        tcp.close()
        backend.close()
    }

    private fun printTexts(view: View) {
        // Hidden or gone views are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // Blank texts are left out of the printout.
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        /** Starts both stand-ins, sets the app's server settings to them and stores their driver as logged in. */
        fun startStubs(): Pair<BackendStub, TcpStub> {
            val backend = backendOn()
            val tcp = TcpStub()
            // Both the host and the port come from the running stub, so its OS-chosen port is
            // used.
            EnvConfigManager.setTcpHost(tcp.host)
            EnvConfigManager.setTcpPort(tcp.port)
            return backend to tcp
        }
    }
}
