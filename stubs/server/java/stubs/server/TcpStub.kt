// Stand-in for the TCP push server behind NettyProtoBufClient: its wire format (4-byte big-endian length +
// one JSON frame), auth "brand@token@uid" checked against stubs/server/data.json (a wrong one is refused
// and closed), heartbeat echo, an ack for every client message, the location messages recorded, and
// pushes (confirm or pass-through) to the bound client with its acks recorded.
package stubs.server

import java.io.BufferedInputStream
import java.io.Closeable
import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class TcpStub(dataFile: File = File("stubs/server/data.json")) : Closeable {

    private val auth = (parseJson(dataFile.readText()) as Obj).let { d ->
        @Suppress("UNCHECKED_CAST") val driver = d["driver"] as Obj
        "${d["brand"]}@${driver["token"]}@${driver["uid"]}"
    }
    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    @Volatile private var client: Socket? = null

    val host: String = server.inetAddress.hostAddress
    val port: Int = server.localPort
    /** Auth contents of the clients bound, in order. */
    val binds: MutableList<String> = CopyOnWriteArrayList()
    /** Location messages received (MsgBuilder's types 1..3): the body's fields plus "msgType". */
    val locations: MutableList<Obj> = CopyOnWriteArrayList()
    /** Ids of pushed messages the client acked. */
    val acks: MutableSet<String> = ConcurrentHashMap.newKeySet()

    init {
        thread(isDaemon = true, name = "tcp-stub") {
            while (!server.isClosed) {
                try {
                    val s = server.accept()
                    thread(isDaemon = true, name = "tcp-stub-conn") { serve(s) }
                } catch (e: IOException) {
                }
            }
        }
    }

    /** Pushes a message to the bound client; with [confirm] it must ack. Returns the message id. */
    fun push(msgType: Int, content: String, confirm: Boolean): String {
        val s = checkNotNull(client) { "no client bound" }
        val id = UUID.randomUUID().toString()
        send(s, mapOf("kind" to "msg", "msgId" to id, "msgType" to msgType, "confirm" to confirm,
            "content" to content, "time" to System.currentTimeMillis()))
        return id
    }

    override fun close() {
        server.close()
        client?.close()
    }

    private fun serve(s: Socket) {
        var authed = false
        try {
            val input = DataInputStream(BufferedInputStream(s.getInputStream()))
            while (true) {
                val length = input.readInt()
                if (length !in 1..(1 shl 20)) break
                val frame = parseJson(String(ByteArray(length).also { input.readFully(it) })) as Obj
                val id = frame["msgId"]
                when (frame["kind"]) {
                    "auth" -> {
                        authed = frame["content"] == auth
                        send(s, mapOf("kind" to "authResult", "msgId" to id, "code" to if (authed) 0 else 1))
                        if (!authed) {
                            println("[tcp-stub] refused auth ${frame["content"]}")
                            break
                        }
                        client = s
                        binds += auth
                        println("[tcp-stub] bound ${auth.substringAfterLast('@')} from ${s.remoteSocketAddress}")
                    }
                    "heartbeat" -> if (authed) send(s, mapOf("kind" to "heartbeat", "msgId" to id, "time" to System.currentTimeMillis()))
                    "msg" -> if (authed) {
                        val type = (frame["msgType"] as? Number)?.toInt() ?: 0
                        if (type in 1..3) locations += (parseJson(frame["content"].toString()) as Obj).apply { put("msgType", type) }
                        send(s, mapOf("kind" to "ack", "msgId" to id))
                    }
                    "ack" -> if (authed && id != null) acks += id.toString()
                }
            }
        } catch (e: Exception) {
        }
        s.close()
        if (client === s) client = null
    }

    private fun send(s: Socket, frame: Map<String, Any?>) = synchronized(s) {
        val bytes = toJson(frame).toByteArray()
        s.getOutputStream().apply {
            write(ByteBuffer.allocate(4 + bytes.size).putInt(bytes.size).put(bytes).array())
            flush()
        }
    }
}
