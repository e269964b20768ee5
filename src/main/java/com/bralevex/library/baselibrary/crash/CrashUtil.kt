package com.bralevex.library.baselibrary.crash

import android.content.Context
import android.system.Os
import com.bralevex.library.baselibrary.utils.BuglyUtil
import java.io.File

object CrashUtil {
    /** Open file descriptors from which the process is reported as leaking them. */
    private const val FD_REPORT_THRESHOLD = 512

    /**
     * Counts the process's open file descriptors (/proc/self/fd) and, when they reach
     * [FD_REPORT_THRESHOLD], uploads the list of what they point at to crash reporting, since
     * running out of descriptors crashes the app.
     */
    @JvmStatic
    fun uploadFDs(context: Context) {
        // Null when the directory can't be listed; then nothing is reported.
        val fds = File("/proc/self/fd").listFiles() ?: return
        if (fds.size < FD_REPORT_THRESHOLD) return
        val targets = fds.map { fd ->
            try {
                // A descriptor closed between listing and readlink reads as "?".
                Os.readlink(fd.absolutePath)
            } catch (e: Exception) {
                "?"
            }
        }
        // Identical targets collapse into one "count x target" line, most frequent first, so the
        // biggest group stands out.
        val summary = targets.groupingBy { it }.eachCount().entries
            .sortedByDescending { it.value }
            .joinToString("\n") { "${it.value} x ${it.key}" }
        BuglyUtil.postCatchedException(
            Throwable("${context.packageName} has ${fds.size} open fds:\n$summary")
        )
    }
}
