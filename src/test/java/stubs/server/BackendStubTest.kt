/*
 * JUnit builds a new instance, and so a freshly seeded BackendStub, for each test; the tests drive
 * it over HTTP, checking the token gate, the work status switch, withdrawal limits and the bill
 * booked, the two cancel paths, paging and failed look-ups.
 */
package stubs.server

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import java.net.HttpURLConnection
import java.net.URL

/** One call to the stand-in back end as the app makes it (token header, JSON body); the envelope. */
fun call(backend: BackendStub, path: String, body: String? = null, token: String = "tk-7f3a9c"): Obj {
    val c = URL(backend.baseUrl + path).openConnection() as HttpURLConnection
    c.setRequestProperty("token", token)
    if (body != null) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    return parseJson(c.inputStream.use { String(it.readBytes()) }) as Obj
}

@Suppress("UNCHECKED_CAST")
fun Obj.data(key: String): Any? = (get("data") as Map<String, Any?>)[key]

/** The stand-in's rules the app's screens rely on. */
class BackendStubTest {
    private val backend = BackendStub()

    @After
    fun close() = backend.close()

    @Test
    fun refusesAWrongToken() {
        assertEquals(401L, call(backend, "driver/workStatus", token = "other")["code"])
    }

    @Test
    fun startAndStopWorkChangeTheWorkStatus() {
        assertEquals(0L, call(backend, "driver/workStatus").data("status"))
        call(backend, "driver/work/start", """{"round":false}""")
        assertEquals(1L, call(backend, "driver/workStatus").data("status"))
        call(backend, "driver/work/stop", "")
        assertEquals(0L, call(backend, "driver/workStatus").data("status"))
    }

    @Test
    fun withdrawLowersTheWithdrawableAndRefusesPastIt() {
        assertEquals(0L, call(backend, "wallet/withdraw", """{"amount":"30000"}""")["code"])
        assertEquals("10000", call(backend, "wallet/account").data("canDraw"))
        assertNotEquals(0L, call(backend, "wallet/withdraw", """{"amount":"10001"}""")["code"])
        assertEquals("-30000", (call(backend, "wallet/bills?type=2&page=1&size=1")["data"] as List<*>).let { (it[0] as Obj)["funds"] })
    }

    @Test
    fun cancelAppliesTheRule() {
        assertEquals(0L, call(backend, "order/cancel", """{"orderNo":"OR2001","unaccountable":"0"}""").data("status"))
        assertEquals(0L, call(backend, "order/cancel", """{"orderNo":"OR2003","unaccountable":"1"}""").data("status"))
        assertEquals(1L, call(backend, "order/cancel", """{"orderNo":"OR2003","unaccountable":"0"}""").data("status"))
        assertEquals(9L, call(backend, "order/detail?orderNo=OR2003").data("orderStatus"))
        assertEquals(1L, call(backend, "order/cancelRuleCount?ruleId=7").data("count"))
    }

    @Test
    fun pagesAndLookUps() {
        val page2 = call(backend, "message/list?page=2&size=2")
        assertEquals(3L, page2.data("total"))
        assertEquals("M501", ((page2.data("list") as List<*>).single() as Obj)["messageNo"])
        assertEquals("8540", call(backend, "wallet/bill?transNo=TR3001").data("funds"))
        assertNotEquals(0L, call(backend, "wallet/bill?transNo=TR0")["code"])
        assertNotEquals(0L, call(backend, "order/detail?orderNo=OR0")["code"])
    }
}
