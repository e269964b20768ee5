/*
 * Runs the in-app update from start to finish. checkUpdate compares the back end's version code
 * with the installed one, and a newer release with a download URL opens a single UpdateDialog. The
 * dialog's update action calls download. download streams the package into the cache on a
 * background executor, posts each change in percentage to the main thread, and then hands the file
 * to install. The OkHttpClient and the current dialog live in the one shared instance, so every
 * check reuses them.
 */
package com.bralevex.library.appupdate

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.AppUtils
import com.bralevex.library.baselibrary.base.SkioActivity
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.baselibrary.rpc.RpcImplManager
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.log.LogUtil
import com.dorrenor.widget.toast.ToastUtil
import com.torsavio.module.appupdate.R
import com.torsavio.module.basecommon.response.update.AppVersionResponse
import com.torsavio.module.update.dialog.UpdateDialog
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException

/**
 * Asks the back end for the newest release; when it is newer than the installed one, the update
 * dialog offers it, downloads the package with its progress and hands it to the installer.
 */
class AppUpdate private constructor() {

    /**
     * Created on the first download and reused for every later one.
     */
    private val client by lazy { OkHttpClient() }
    /**
     * The dialog now on screen, if any. Its dismiss listener clears this field, so a later check
     * can show a new dialog.
     */
    private var dialog: UpdateDialog? = null

    /** [showToast]: also tell the driver when there is no update or the check failed. */
    fun checkUpdate(activity: SkioActivity, showToast: Boolean) {
        val current = AppUtils.getAppVersionCode()
        // The three callbacks are, in order, envelope code 0, a transport failure and an API error
        // code. The two failures only toast when showToast is set.
        LxHttpUtil.exec(RpcImplManager.api().checkAppVersion(current), activity, { info ->
            if (info != null && (info.versionCode ?: 0) > current && !info.downloadUrl.isNullOrEmpty()) {
                // Reached, for example, when the installed code is 12 and the server code is 13
                // with a URL. A server code of 12, or a null one read as 0, falls through to the
                // toast branch.
                showDialog(activity, info)
            } else if (showToast) {
                ToastUtil.show(activity.getString(R.string.str_update_latest))
            }
        }, { if (showToast) ToastUtil.show(it.msg) }, { if (showToast) ToastUtil.show(it.msg) })
    }

    private fun showDialog(activity: SkioActivity, info: AppVersionResponse) {
        // Does nothing while a dialog already shows or when the activity is finishing or
        // destroyed.
        if (dialog?.isShowing == true || activity.isFinishing || activity.isDestroyed) return
        val updateDialog = UpdateDialog.Builder(activity)
            .setMessage(info.content)
            .setHideClose(info.forceUpdate)
            .create()
        updateDialog.setUpdateListener { download(activity.applicationContext, info, updateDialog) }
        // Clears the field only if it still refers to this dialog, so dismissing an older dialog
        // cannot clear a newer one.
        updateDialog.setOnDismissListener { if (dialog === updateDialog) dialog = null }
        dialog = updateDialog
        updateDialog.show()
    }

    private fun download(context: Context, info: AppVersionResponse, dialog: UpdateDialog) {
        dialog.showProgress()
        dialog.setProgress(0)
        // The name carries the version code, for example cacheDir/update/app_13.apk, so a second
        // try for the same version overwrites the file.
        val file = File(context.cacheDir, "update/app_${info.versionCode}.apk")
        val main = GlobalTool.mainHandler
        GlobalTool.getExecutor(TAG).submit {
            try {
                val request = Request.Builder().url(info.downloadUrl.orEmpty()).build()
                client.newCall(request).execute().use { response ->
                    val body = response.body()
                    // A non-2xx status or a missing body becomes an IOException, so the catch
                    // below handles it the same way as a network failure.
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code()}")
                    val total = body.contentLength()
                    file.parentFile?.mkdirs()
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            var done = 0L
                            var shown = 0
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                done += n
                                // Whole percent of contentLength, truncated. For example, 2500000
                                // of 10000000 bytes gives 25. An unknown length (-1) keeps it at
                                // 0.
                                val progress = if (total > 0) (done * 100 / total).toInt() else 0
                                // Posts only when the whole percent changes, so the main thread
                                // gets at most about one post per percent rather than one per
                                // buffer read.
                                if (progress != shown) {
                                    shown = progress
                                    main.post { dialog.setProgress(progress) }
                                }
                            }
                        }
                    }
                }
                // Runs after both streams are closed, so the installer gets the complete file.
                main.post {
                    dialog.setProgress(100)
                    install(context, file)
                    // A forced update stays on screen, so the driver can install again.
                    if (info.forceUpdate) dialog.showUpdateNow(true) else dialog.dismiss()
                }
            } catch (e: Exception) {
                LogUtil.e(TAG, "download failed", e)
                // Removes any partial file left by the failed download.
                file.delete()
                main.post {
                    ToastUtil.show(context.getString(R.string.str_update_failed))
                    // Returns control to the driver and passes forceUpdate, as the success path
                    // also does.
                    dialog.showUpdateNow(info.forceUpdate)
                }
            }
        }
    }

    private fun install(context: Context, apk: File) {
        try {
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(context, context.packageName + FILE_PROVIDER_SUFFIX, apk)
            } else {
                Uri.fromFile(apk)
            }
            // The context is the application, not an activity, so FLAG_ACTIVITY_NEW_TASK is
            // required. The read grant lets the installer open the content URI.
            context.startActivity(Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION))
        } catch (e: Exception) {
            LogUtil.e(TAG, "install failed", e)
            ToastUtil.show(context.getString(R.string.str_update_failed))
        }
    }

    companion object {
        private const val TAG = "AppUpdate"
        /** The manifest's FileProvider authority is the package name plus this. */
        const val FILE_PROVIDER_SUFFIX = ".update.fileprovider"
        /**
         * Created on the first instance() call.
         */
        private val lazyInstance by lazy { AppUpdate() }

        @JvmStatic
        fun instance(): AppUpdate = lazyInstance
    }
}
