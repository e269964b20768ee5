// Stand-in for the driver back end (every LxApi call), the points mall (IntegralApi) and the OSS upload
// (PUT endpoint/bucket/key signed with the STS credentials): an HTTP server on the loopback address
// answering in the app's envelope {code (0 = ok), msg, data}, its state in memory, seeded from
// stubs/server/data.json ("minutesAgo" there becomes a time that many minutes before the start).
package stubs.server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.ZoneId
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

typealias Obj = MutableMap<String, Any?>

private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)

/** Parses JSON into mutable maps and lists; whole numbers become Long. */
fun parseJson(text: String): Any? = norm(jsonAdapter.fromJson(text))

fun toJson(value: Any?): String = jsonAdapter.toJson(value)

private fun norm(v: Any?): Any? = when (v) {
    is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key as String to norm(it.value) }
    is List<*> -> v.mapTo(ArrayList(), ::norm)
    is Double -> if (v == Math.rint(v) && Math.abs(v) < 1e15) v.toLong() else v
    else -> v
}

@Suppress("UNCHECKED_CAST")
private fun Obj.obj(key: String) = get(key) as Obj
@Suppress("UNCHECKED_CAST")
private fun Obj.list(key: String) = get(key) as MutableList<Obj>
private fun Obj.long(key: String) = (get(key) as? Number)?.toLong() ?: get(key)?.toString()?.toLongOrNull() ?: 0L
private fun Obj.str(key: String) = get(key)?.toString()

class BackendStub(dataFile: File = File("stubs/server/data.json")) : Closeable {

    private val data = parseJson(dataFile.readText()) as Obj
    private val driver = data.obj("driver")
    private val orders = data.list("orders")
    private val rule = data.obj("cancelRule")
    private val account = data.obj("account")
    private val bills = data.list("bills")
    private val messages = data.list("messages")
    private val events = data.list("events")
    private val stsTokens = mutableSetOf<String>()
    private var onlineSince: Long? = null

    /** Files received by the OSS upload, by "bucket/key". */
    val uploads: MutableMap<String, ByteArray> = ConcurrentHashMap()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { handle(it) }
        executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        start()
    }

    /** Base URL of LxApi and IntegralApi, ending with "/". */
    val baseUrl = "http://${server.address.hostString}:${server.address.port}/"

    init {
        val now = System.currentTimeMillis()
        fun stamp(list: List<Obj>, field: String, asText: Boolean) = list.forEach { m ->
            val t = now - m.long("minutesAgo") * 60_000
            m.remove("minutesAgo")
            m[field] = if (asText) t.toString() else t
        }
        stamp(orders, "orderBelongTime", true)
        stamp(bills, "createdAt", true)
        stamp(messages, "msgDate", false)
        stamp(events, "messageTime", false)
        if (driver["online"] == true) onlineSince = now
    }

    /** The data file's driver as JSON (the stored user the app reads as logged in). */
    fun userJson(): String = synchronized(this) { toJson(driver) }

    override fun close() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val (status, text) = synchronized(this) {
                if (ex.requestMethod == "PUT") upload(ex, body) to "" else 200 to toJson(answer(ex, String(body)))
            }
            val bytes = text.toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun ok(data: Any?): Obj = mutableMapOf("code" to 0, "msg" to "ok", "data" to data)
    private fun fail(msg: String, code: Int = 1): Obj = mutableMapOf("code" to code, "msg" to msg)

    private fun answer(ex: HttpExchange, text: String): Obj {
        val path = ex.requestURI.path.removePrefix("/")
        val q = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = if (text.isBlank()) mutableMapOf() else parseJson(text) as Obj
        if (path !in OPEN && ex.requestHeaders.getFirst("token") != driver["token"]) return fail("登录已失效，请重新登录", 401)
        val page = q["page"]?.toIntOrNull() ?: 1
        val size = q["size"]?.toIntOrNull() ?: 10
        val order = (q["orderNo"] ?: body.str("orderNo"))?.let { no -> orders.find { it["orderNo"] == no } }
        val current = orders.find { it.long("orderStatus") in 1..4 }
        val now = System.currentTimeMillis()
        return when ("${ex.requestMethod} $path") {
            "GET driver/currentOrder" -> ok(current?.let { brief(it) })
            "GET driver/workStatus" -> ok(
                if (current != null) mapOf("status" to 2, "orderNo" to current["orderNo"], "orderStatus" to current["orderStatus"])
                else mapOf("status" to if (onlineSince != null) 1 else 0))
            "POST driver/clientId" -> body.str("clientId").orEmpty().let {
                if (it.isEmpty()) fail("clientId 为空") else ok(null).also { _ -> driver["clientId"] = it }
            }
            "GET driver/healthReportRule" -> ok(mapOf("enable" to driver["healthReport"]))
            "GET driver/protocol" -> ok(data["protocols"])
            "GET driver/todaySummary" -> ok(todaySummary(now))
            "GET driver/tools" -> ok(data["tools"])
            "GET driver/info" -> ok(driver)
            "POST driver/mobile" -> body.str("mobile").orEmpty().let {
                if (!it.matches(Regex("1\\d{10}"))) fail("手机号格式不正确") else ok(null).also { _ -> driver["mobile"] = it }
            }
            "POST driver/work/start" -> when {
                driver.long("driverStatus") != 1L -> fail("账号状态异常，不能出车", 102006)
                else -> ok(current?.let { brief(it) }).also { if (onlineSince == null) onlineSince = now }
            }
            "POST driver/work/stop" -> when {
                current != null -> fail("订单服务中，不能收车", 102007)
                else -> ok(null).also { stopWork(now) }
            }
            "GET message/list" -> pageOf(messages.sortedByDescending { it.long("msgDate") }, page, size)
            "GET message/events" -> pageOf(events.sortedByDescending { it.long("messageTime") }, page, size)
            "GET message/detail" -> messages.find { it["messageNo"] == q["messageNo"] }?.let {
                it["isRead"] = true
                ok(mapOf("messageNo" to it["messageNo"], "title" to it["title"], "content" to it["content"]))
            } ?: fail("消息不存在")
            "GET wallet/account" -> ok(account)
            "GET wallet/withdraw/times" -> ok(account["withdrawTimes"])
            "POST wallet/withdraw" -> withdraw(body.str("amount")?.toLongOrNull() ?: 0, now)
            "GET wallet/bills" -> {
                val type = q["type"]?.toIntOrNull() ?: 0
                val list = bills.filter { type == 0 || (it.long("funds") > 0) == (type == 1) }
                    .sortedByDescending { it.long("createdAt") }
                ok(list.drop((page - 1) * size).take(size))
            }
            "GET wallet/bill" -> bills.find { it["transactionsNo"] == q["transNo"] }?.let { ok(it) } ?: fail("账单不存在")
            "GET order/cancelRuleCount" -> if (q["ruleId"] != rule.str("ruleId")) fail("取消规则不存在")
                else ok(mapOf("count" to rule["count"], "category" to rule["category"]))
            "GET config/common" -> ok(data["config"])
            "GET oss/sts" -> {
                val token = UUID.randomUUID().toString().also { stsTokens += it }
                val oss = data.obj("oss")
                ok(mapOf("bucketName" to oss["bucketName"], "endpoint" to baseUrl + "ossfiles", "accessKeyId" to oss["accessKeyId"],
                    "accessKeySecret" to oss["accessKeySecret"], "securityToken" to token, "expiration" to now + 3_600_000))
            }
            "GET app/version" -> ok(data["app"])
            "GET integral/driverInfo" -> ok(mapOf("pointsStoreUrl" to "${data["pointsStoreUrl"]}?uid=${driver["uid"]}"))
            else -> if (!path.startsWith("order/")) fail("no such endpoint: $path", 404)
                else if (order == null) fail("订单不存在") else orderCall(path, order, body, now)
        }
    }

    private fun orderCall(path: String, order: Obj, body: Obj, now: Long): Obj = when (path) {
        "order/detail" -> ok(order)
        "order/cancelRule" -> ok(rule)
        "order/cancel" -> cancel(order, body.str("unaccountable") == "1", now)
        "order/cancelReason" -> if (order.long("orderStatus") != 9L) fail("订单未取消")
            else ok(null).also { order["cancelReason"] = body.str("reason") }
        "order/track" -> {
            @Suppress("UNCHECKED_CAST")
            val points = (order["track"] as List<String>).map { p -> p.split(",").let { mapOf("lat" to it[0], "lon" to it[1]) } }
            ok(if (points.isEmpty()) null else mapOf("tripStartLat" to points.first()["lat"], "tripStartLon" to points.first()["lon"],
                "tripEndLat" to points.last()["lat"], "tripEndLon" to points.last()["lon"], "location" to points))
        }
        "order/report" -> ok(mapOf("reportNo" to order["reportNo"]))
        "order/bill" -> ok(mapOf("orderNo" to order["orderNo"], "totalAmount" to order["driverTotalAmount"], "items" to order["billItems"]))
        else -> fail("no such endpoint: $path", 404)
    }

    private fun brief(order: Obj) = mapOf("orderNo" to order["orderNo"], "orderStatus" to order["orderStatus"])

    private fun pageOf(list: List<Obj>, page: Int, size: Int) =
        ok(mapOf("total" to list.size, "list" to list.drop((page - 1) * size).take(size)))

    private fun stopWork(now: Long) {
        onlineSince?.let { driver["onlineMinutesToday"] = driver.long("onlineMinutesToday") + (now - it) / 60_000 }
        onlineSince = null
    }

    /** Orders finished since midnight, their amount (yuan) and the hours online today. */
    private fun todaySummary(now: Long): Map<String, Any?> {
        val midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val done = orders.filter { it.long("orderStatus") in 6..7 && it.long("orderBelongTime") >= midnight }
        val minutes = driver.long("onlineMinutesToday") + (onlineSince?.let { (now - it) / 60_000 } ?: 0)
        return mapOf("orderCount" to done.size,
            "amount" to done.fold(BigDecimal.ZERO) { sum, o -> sum + BigDecimal(o.str("driverTotalAmount")) }.toPlainString(),
            "time" to BigDecimal(minutes).divide(BigDecimal(60), 1, RoundingMode.HALF_UP).toPlainString())
    }

    /**
     * The cancel rule: cancelling must be enabled and the order not yet on its way to payment (0..3).
     * Under the waiting rule ([waited]) the driver must have waited maxWaitingTime minutes since
     * arriving and it does not count; otherwise it uses one of the cancels left.
     */
    private fun cancel(order: Obj, waited: Boolean, now: Long): Obj {
        val waitRule = rule["unaccountableRule"] as? Obj
        val arrived = order.str("driverArriveTime")?.toLongOrNull()
        val refusal = when {
            rule.long("enable") != 1L -> "当前不允许取消订单"
            order.long("orderStatus") !in 0..3 -> "订单${order["orderStatusShow"]}，不能取消"
            waited && (rule.long("unaccountable") != 1L || arrived == null ||
                now - arrived < (waitRule?.long("maxWaitingTime") ?: 0) * 60_000) -> "未满足免责取消条件"
            !waited && rule.long("count") <= 0 -> "取消次数已用完"
            else -> null
        }
        if (refusal != null) return ok(mapOf("status" to 0, "msg" to refusal))
        if (!waited) rule["count"] = rule.long("count") - 1
        order["orderStatus"] = 9
        order["orderStatusShow"] = "已取消"
        return ok(mapOf("status" to 1))
    }

    /** Lowers the withdrawable and the balance by [fen] and books the withdrawal as a bill. */
    private fun withdraw(fen: Long, now: Long): Obj {
        val canDraw = account.long("canDraw")
        return when {
            account["isBindAccount"] != true -> fail("请先绑定支付宝账户")
            account.long("withdrawTimes") <= 0 -> fail("今日提现次数已用完")
            fen <= 0 -> fail("提现金额不正确")
            fen > canDraw -> fail("超过可提现金额")
            else -> {
                account["canDraw"] = (canDraw - fen).toString()
                account["amount"] = (account.long("amount") - fen).toString()
                account["withdrawTimes"] = account.long("withdrawTimes") - 1
                bills += mutableMapOf("transactionsNo" to "TW$now", "funds" to "-$fen", "typeName" to "提现",
                    "frozenStatusShow" to "处理中", "createdAt" to now.toString(), "remark" to account["alipayLoginId"])
                ok(mapOf("status" to 0))
            }
        }
    }

    /** OSS PUT: the STS token must be one this server issued and the signature its secret's. */
    private fun upload(ex: HttpExchange, body: ByteArray): Int {
        val h = ex.requestHeaders
        val oss = data.obj("oss")
        val key = ex.requestURI.path.removePrefix("/ossfiles/")
        val token = h.getFirst("x-oss-security-token")
        // Only two things are checked here: that the token was issued by this server and that the
        // key starts with the bucket prefix. The expiration handed out by oss/sts is never
        // enforced, whereas OSS refuses a request made with an expired STS token. A refusal here
        // is a bare 403 with no body, where OSS answers with an XML error document.
        if (token !in stsTokens || !key.startsWith("${oss["bucketName"]}/")) return 403
        // The string to sign always leaves the Content-MD5 line empty and includes only the
        // security-token header. OSS also signs the Content-MD5 value when one is sent and every
        // x-oss- header, so a request correctly signed with those is refused here. Any signed Date
        // is accepted, while OSS refuses one too far from its own clock.
        val toSign = "PUT\n\n${h.getFirst("Content-Type")}\n${h.getFirst("Date")}\nx-oss-security-token:$token\n/$key"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(oss.str("accessKeySecret")!!.toByteArray(), "HmacSHA1")) }
        val signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toByteArray()))
        if (h.getFirst("Authorization") != "OSS ${oss["accessKeyId"]}:$signature") return 403
        uploads[key] = body
        return 200
    }

    private companion object {
        /** Answered without the driver's token. */
        val OPEN = setOf("config/common", "app/version")
    }
}
