/*
 * Checks the string helpers of TcpAuth. These are a base64 HMAC-SHA1 checked against a fixed
 * sample, the Signature and Token strings joined with bars, and a group key joined with @@@.
 * Joining no tokens must throw.
 */
package com.torsavio.module.basecommon.tcp

import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TcpAuthTest {
    @Test
    fun signsWithHmacSha1InBase64AndJoinsTokensWithBars() {
        // RFC 2202 style sample: HMAC-SHA1("key", "The quick brown fox jumps over the lazy dog").
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", String(TcpAuth.hmacSha1Base64("The quick brown fox jumps over the lazy dog", "key")))
        // Each built string is its kind, the access key and the id separated by bars. Joining adds
        // one more bar between the two strings and none at the end.
        assertEquals("Signature|ak|i1|Token|ak|i1", String(TcpAuth.joinTokensToBytes(TcpAuth.buildSignature("ak", "i1"), TcpAuth.buildToken("ak", "i1"))))
        assertEquals("g1@@@u9", TcpAuth.joinGroupKey("g1", "u9"))
        // An empty argument list throws instead of giving empty bytes.
        assertThrows(StringIndexOutOfBoundsException::class.java) { TcpAuth.joinTokensToBytes() }
    }
}
