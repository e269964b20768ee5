package com.bralevex.library.netty.protobuf

import android.content.Context
import com.bralevex.library.log.LogUtil
import com.bralevex.library.netty.callback.NettyBindCallback
import com.bralevex.library.netty.callback.NettyMsgSendCallback
import com.bralevex.library.netty.data.NettyMsgEntity
import com.squareup.moshi.Moshi
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * TCP client of the push server: connects, authenticates, sends heartbeats, sends and acks
 * messages, and reconnects after a drop.
 *
 * Wire format, the same both ways: every frame is a 4-byte big-endian length N (1..1048576)
 * followed by N bytes of UTF-8 JSON, one object with these fields (a missing field takes the
 * default in brackets):
 * - `kind` String: "auth", "authResult", "heartbeat", "ack" or "msg"
 * - `msgId` String (null): id of the frame or message; the client uses UUIDs
 * - `content` String (null): the auth content, or a message's body
 * - `msgType` Int (0): business type of a "msg"
 * - `confirm` Boolean (false): the receiver of this "msg" must ack it
 * - `time` Long (0): epoch milliseconds when sent
 * - `code` Int (0): in "authResult", 0 accepts and anything else refuses
 *
 * Exchange:
 * 1. After connecting the client sends `{"kind":"auth","msgId":id,"content":"brand@token@uid","time":t}`.
 * 2. The server answers `{"kind":"authResult","msgId":id,"code":0}` to accept, or a non-zero code
 *    to refuse (and may close). Before acceptance the client sends nothing else and drops pushes.
 * 3. Every heartbeat interval the client sends `{"kind":"heartbeat","msgId":id,"time":t}`; the
 *    server answers with a "heartbeat" frame (same msgId, its own time). When nothing at all has
 *    arrived for three intervals the client drops the link.
 * 4. A client message is `{"kind":"msg","msgId":id,"msgType":n,"confirm":c,"content":body,"time":t}`;
 *    the server answers every one with `{"kind":"ack","msgId":id}`. A send waiting for its ack
 *    fails after 10 s.
 * 5. A server push has the same "msg" form; with confirm true the client answers
 *    `{"kind":"ack","msgId":id}`, a pass-through message (confirm false) gets no ack.
 *
 * A link that drops or fails to connect is retried every 5 s until [unBind] or a refused auth.
 * Bind callbacks run on the reader thread, send results on the client's io thread.
 */
class NettyProtoBufClient private constructor(
    private val host: String,
    private val port: Int,
    private val authContent: String,
    private val heartbeatSeconds: Int,
    private val debug: Boolean
) {

    /**
     * Defaults are a 30 s heartbeat and no logging; host and port must be set before build.
     */
    class Builder {
        private var host = ""
        private var port = 0
        private var authContent = ""
        private var heartbeatSeconds = 30
        private var debug = false

        /** Logs every frame sent and received. */
        fun enableDebug(enable: Boolean) = apply { debug = enable }
        fun setAuthContent(content: String) = apply { authContent = content }
        fun setHost(host: String, port: Int) = apply { this.host = host; this.port = port }
        fun setHeartbeatInterval(seconds: Int) = apply { heartbeatSeconds = seconds }
        fun build() = NettyProtoBufClient(host, port, authContent, heartbeatSeconds, debug)
    }

    private val adapter = Moshi.Builder().build().adapter(NettyFrame::class.java)
    /** Writes, heartbeats, ack timeouts and reconnects run here one at a time. */
    private val io = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "tcp-io").apply { isDaemon = true }
    }
    /** Sends waiting for the server's ack, by msgId. */
    private val pending = ConcurrentHashMap<String, NettyMsgSendCallback>()
    private var callback = NettyBindCallback()
    @Volatile private var socket: Socket? = null
    @Volatile private var authed = false
    @Volatile private var bound = false
    @Volatile private var lastReadAt = 0L
    @Volatile private var heartbeat: ScheduledFuture<*>? = null

    fun bind(context: Context, block: NettyBindCallback.() -> Unit) {
        callback = NettyBindCallback().apply(block)
        // bound is the retry switch: while it is true, failed links reconnect after 5 s.
        bound = true
        log("bind ${context.packageName} to $host:$port")
        startLink()
    }

    fun unBind(context: Context) {
        log("unbind ${context.packageName}")
        bound = false
        authed = false
        // bound goes false first, so the reader's linkDown and any queued reconnect see it and
        // stop.
        heartbeat?.cancel(false)
        // Closing makes the reader's blocked read throw, ending its loop.
        socket?.let { closeQuietly(it) }
        socket = null
        // Waiting sends get false with "unbound", because the shutdown drops their timeouts.
        failPending("unbound")
        // From here on, writes report "client closed" and schedules are dropped.
        io.shutdownNow()
    }

    /** True once the server accepted the auth content, until the link drops. */
    fun isConnected(): Boolean = socket != null && authed

    /**
     * Sends [msg]. With [oneWay] the result is whether the frame was written; otherwise it is
     * whether the server acked it within 10 s.
     */
    fun sendMsg(msg: NettyMsgEntity, oneWay: Boolean, callback: (NettyMsgSendCallback.() -> Unit)?) {
        val result = NettyMsgSendCallback().apply { callback?.invoke(this) }
        val frame = NettyFrame(NettyFrame.MSG, msg.id, msg.body, msg.type, msg.confirm, msg.time)
        if (oneWay) {
            write(frame) { ok, error -> result.deliver(ok, error) }
            return
        }
        val id = msg.id
        // Registered before the write, so an ack arriving quickly still finds it.
        pending[id] = result
        // Whichever of ack, timeout or failed write comes first delivers the result. finish
        // removes the entry, so the others find nothing.
        schedule(ACK_TIMEOUT_MS) { finish(id, false, "ack timeout") }
        // A successful write delivers nothing here; success waits for the ack.
        write(frame) { ok, error -> if (!ok) finish(id, false, error) }
    }

    /** Acks a pushed message that asked for it; the result is whether the ack was written. */
    fun sendAck(msgId: String, callback: (NettyMsgSendCallback.() -> Unit)?) {
        val result = NettyMsgSendCallback().apply { callback?.invoke(this) }
        write(NettyFrame(NettyFrame.ACK, msgId, time = System.currentTimeMillis())) { ok, error ->
            result.deliver(ok, error)
        }
    }

    private fun startLink() {
        thread(name = "tcp-read", isDaemon = true) { runLink() }
    }

    private fun runLink() {
        val s = Socket()
        try {
            s.connect(InetSocketAddress(host, port), CONNECT_TIMEOUT_MS)
            s.tcpNoDelay = true
        } catch (e: Exception) {
            log("connect $host:$port failed: ${e.message}")
            closeQuietly(s)
            if (bound) {
                callback.onBindFail()
                schedule(RECONNECT_DELAY_MS) { if (bound) startLink() }
            }
            return
        }
        // unBind ran during connect: the new socket is closed without a retry.
        if (!bound) {
            closeQuietly(s)
            return
        }
        // Set before the auth write, which reads socket on the io thread.
        socket = s
        lastReadAt = System.currentTimeMillis()
        // Sent while authed is still false; write lets only this kind through.
        write(NettyFrame(NettyFrame.AUTH, newId(), authContent, time = System.currentTimeMillis()), null)
        try {
            val input = DataInputStream(BufferedInputStream(s.getInputStream()))
            while (true) {
                val length = input.readInt()
                // Guards the allocation below: a length of 0, a negative one or one over 1 MiB
                // ends the link. Example: a prefix of 300 reads the next 300 bytes as one frame.
                if (length !in 1..MAX_FRAME_BYTES) throw IOException("bad frame length $length")
                val bytes = ByteArray(length).also { input.readFully(it) }
                lastReadAt = System.currentTimeMillis()
                val json = String(bytes, Charsets.UTF_8)
                log("<- $json")
                val frame = adapter.fromJson(json) ?: continue
                if (!onFrame(s, frame)) break
            }
        } catch (e: Exception) {
            log("link closed: ${e.message}")
        }
        linkDown(s)
    }

    /** Returns false when the link must end. */
    private fun onFrame(s: Socket, frame: NettyFrame): Boolean {
        when (frame.kind) {
            NettyFrame.AUTH_RESULT -> if (frame.code == 0) {
                authed = true
                startHeartbeat(s)
                callback.onBindSuccess()
            } else {
                // Cleared before returning, so linkDown closes the link without a retry.
                bound = false
                callback.onAuthError()
                return false
            }
            NettyFrame.ACK -> frame.msgId?.let { finish(it, true, null) }
            // Pushes that arrive before auth acceptance, and ones without a msgId, are dropped.
            NettyFrame.MSG -> if (authed && frame.msgId != null) {
                callback.onMessage(
                    NettyMsgEntity(frame.msgId, frame.confirm, frame.msgType, frame.content, frame.time)
                )
            }
        }
        return true
    }

    private fun linkDown(s: Socket) {
        closeQuietly(s)
        // When unBind has already cleared socket, the link ends without callbacks or a retry.
        if (socket !== s) return
        socket = null
        // Tells a dropped working link (onClose) apart from one that was never accepted
        // (onBindFail).
        val wasAuthed = authed
        authed = false
        heartbeat?.cancel(false)
        failPending("connection closed")
        if (!bound) return
        if (wasAuthed) callback.onClose() else callback.onBindFail()
        schedule(RECONNECT_DELAY_MS) { if (bound) startLink() }
    }

    private fun startHeartbeat(s: Socket) {
        // Example: 30 s gives a 30 000 ms period. The link drops once nothing was read for over 90
        // s; checks run every 30 s, so this takes up to about 120 s.
        val period = heartbeatSeconds * 1000L
        // Rejected after unBind's shutdown; no heartbeat runs then.
        heartbeat = try {
            io.scheduleAtFixedRate({
                if (System.currentTimeMillis() - lastReadAt > 3 * period) {
                    log("heartbeat timeout")
                    // Closing wakes the reader with an error, and the reader, not this thread,
                    // runs linkDown.
                    closeQuietly(s)
                } else {
                    write(NettyFrame(NettyFrame.HEARTBEAT, newId(), time = System.currentTimeMillis()), null)
                }
            }, period, period, TimeUnit.MILLISECONDS)
        } catch (e: RejectedExecutionException) {
            null
        }
    }

    /** Writes [frame] on the io thread; [done] learns whether it reached the socket. */
    private fun write(frame: NettyFrame, done: ((Boolean, String?) -> Unit)?) {
        // All writes pass through the single io thread, so frames never interleave on the socket.
        val queued = post {
            val s = socket
            // Until the server accepts, only the auth frame may go out.
            if (s == null || (!authed && frame.kind != NettyFrame.AUTH)) {
                done?.invoke(false, "not connected")
                return@post
            }
            try {
                val json = adapter.toJson(frame)
                val bytes = json.toByteArray(Charsets.UTF_8)
                s.getOutputStream().apply {
                    // The length prefix and the body go out in one write; for example, 40 JSON
                    // bytes become a 44-byte buffer.
                    write(ByteBuffer.allocate(Int.SIZE_BYTES + bytes.size).putInt(bytes.size).put(bytes).array())
                    flush()
                }
                log("-> $json")
                done?.invoke(true, null)
            } catch (e: IOException) {
                closeQuietly(s)
                done?.invoke(false, e.message)
            }
        }
        if (!queued) done?.invoke(false, "client closed")
    }

    private fun finish(msgId: String, ok: Boolean, error: String?) {
        pending.remove(msgId)?.deliver(ok, error)
    }

    private fun failPending(reason: String) {
        // Copied first because finish removes keys during the loop.
        pending.keys.toList().forEach { finish(it, false, reason) }
    }

    private fun post(task: () -> Unit): Boolean = try {
        io.execute(task)
        true
    } catch (e: RejectedExecutionException) {
        false
    }

    private fun schedule(delayMs: Long, task: () -> Unit) {
        try {
            io.schedule(task, delayMs, TimeUnit.MILLISECONDS)
        } catch (e: RejectedExecutionException) {
        }
    }

    private fun closeQuietly(s: Socket) {
        try {
            s.close()
        } catch (e: IOException) {
        }
    }

    private fun newId() = UUID.randomUUID().toString()

    private fun log(msg: String) {
        if (debug) LogUtil.i(TAG, msg)
    }

    companion object {
        private const val TAG = "NettyClient"
        private const val CONNECT_TIMEOUT_MS = 10_000
        private const val ACK_TIMEOUT_MS = 10_000L
        private const val RECONNECT_DELAY_MS = 5_000L
        private const val MAX_FRAME_BYTES = 1 shl 20
    }
}
