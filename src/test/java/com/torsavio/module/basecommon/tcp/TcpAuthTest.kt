package com.torsavio.module.basecommon.tcp

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TcpAuthTest {
    @Test
    fun signsWithHmacSha1AndJoinsTheParts() {
        // RFC 2104 style sample: key "key"
        val signed = TcpAuth.hmacSha1Base64("The quick brown fox jumps over the lazy dog", "key")
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", String(signed))
        assertEquals("a|b|c", String(TcpAuth.joinTokensToBytes("a", "b", "c")))
        assertEquals("Signature|ak|i1", TcpAuth.buildSignature("ak", "i1"))
        assertEquals("Token|ak|i1", TcpAuth.buildToken("ak", "i1"))
        assertEquals("g1@@@u1", TcpAuth.joinGroupKey("g1", "u1"))
    }
}
