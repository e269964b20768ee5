package com.bralevex.library.recoder

import android.util.Base64
import com.bralevex.library.baselibrary.base.BaseApplication
import com.bralevex.library.baselibrary.entity.StsToken
import com.bralevex.library.baselibrary.oss.OssFactory
import com.bralevex.library.baselibrary.utils.GlobalTool
import com.bralevex.library.log.LogUtil
import com.bralevex.library.recoder.entity.UploadStrategy
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The trip recordings: stored per order under files/recorder/<orderNo>/, uploaded to OSS with the
 * STS credentials of [OssFactory] (one file at a time, deleted once stored), and stopped when an
 * order ends.
 */
class AudioRecorderManager private constructor() {

    private val dir: File get() = File(BaseApplication.getAppContext().filesDir, "recorder")
    private val client by lazy { OkHttpClient() }
    @Volatile
    private var recordingOrderNo: String? = null

    /** Ends the recording of [orderNo]; its files become ready to upload. */
    fun stopRecorder(orderNo: String) {
        if (recordingOrderNo == orderNo) recordingOrderNo = null
    }

    /** Uploads every stored recording except those of [excludeOrders] (orders still in service). */
    fun uploadAllAudio(excludeOrders: List<String>) = upload { it !in excludeOrders }

    fun uploadAudio(strategy: UploadStrategy, orderNo: String?) {
        when (strategy) {
            UploadStrategy.ALL -> uploadAllAudio(emptyList())
            UploadStrategy.SPECIFY -> if (!orderNo.isNullOrEmpty()) upload { it == orderNo }
        }
    }

    private fun upload(refreshed: Boolean = false, take: (String) -> Boolean) {
        GlobalTool.getExecutor(TAG).submit {
            val orders = dir.listFiles()?.filter { it.isDirectory && it.name != recordingOrderNo && take(it.name) }
            if (orders.isNullOrEmpty()) return@submit
            val sts = OssFactory.sts
            // Missing or expired credentials are fetched once, then the upload runs again.
            if (!refreshed && (sts == null || (sts.expiration ?: Long.MAX_VALUE) < System.currentTimeMillis())) {
                OssFactory.updateSts({ upload(true, take) }, {}, {})
                return@submit
            }
            if (sts == null) return@submit
            orders.forEach { order ->
                order.listFiles()?.forEach { file ->
                    if (put(sts, "audio/${order.name}/${file.name}", file)) file.delete()
                }
                order.delete()
            }
        }
    }

    /** One PUT of [file] to [key] in the STS bucket, signed as OSS asks (header signature, v1). */
    private fun put(sts: StsToken, key: String, file: File): Boolean {
        val bucket = sts.bucketName ?: return false
        val endpoint = sts.endpoint ?: return false
        val base = (if (endpoint.startsWith("http")) endpoint else "https://$endpoint").trimEnd('/')
        val type = "application/octet-stream"
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
        val token = sts.securityToken.orEmpty()
        val toSign = "PUT\n\n$type\n$date\nx-oss-security-token:$token\n/$bucket/$key"
        val mac = Mac.getInstance("HmacSHA1").apply {
            init(SecretKeySpec(sts.accessKeySecret.orEmpty().toByteArray(), "HmacSHA1"))
        }
        val signature = Base64.encodeToString(mac.doFinal(toSign.toByteArray()), Base64.NO_WRAP)
        val request = Request.Builder()
            .url("$base/$bucket/$key")
            .header("Date", date)
            .header("x-oss-security-token", token)
            .header("Authorization", "OSS ${sts.accessKeyId}:$signature")
            .put(RequestBody.create(MediaType.parse(type), file))
            .build()
        return try {
            client.newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            LogUtil.e(TAG, "upload $key failed", e)
            false
        }
    }

    companion object {
        private const val TAG = "AudioRecorder"
        private val lazyInstance by lazy { AudioRecorderManager() }

        @JvmStatic
        fun getInstance(): AudioRecorderManager = lazyInstance
    }
}
