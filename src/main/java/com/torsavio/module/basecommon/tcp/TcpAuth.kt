/*
 * Builds authentication values for the TCP connection: an HMAC-SHA1 of a client id keyed by a
 * secret, returned as Base64 bytes; pipe-separated "Signature" and "Token" strings; a pipe-joined
 * byte array of tokens; and an "@@@"-joined group key. Every function sits on the companion object
 * and holds no state, so they can be called in any order.
 */
package com.torsavio.module.basecommon.tcp

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class TcpAuth {

    companion object AuthHelper {
        @Throws(NoSuchAlgorithmException::class, InvalidKeyException::class)
        fun hmacSha1Base64(clientId: String, secretKey: String): ByteArray {
            val mac = Mac.getInstance("HmacSHA1")
            mac.init(SecretKeySpec(secretKey.toByteArray(StandardCharsets.UTF_8), "HmacSHA1"))
            val signData: ByteArray = mac.doFinal(clientId.toByteArray(StandardCharsets.UTF_8))
            return Base64.encode(signData, Base64.NO_WRAP)
        }

        fun buildSignature(accessKey: String, instanceId: String): String {
            return "Signature|$accessKey|$instanceId"
        }

        fun joinTokensToBytes(vararg tokens: String): ByteArray {
            val sb = StringBuilder()
            for (token in tokens) {
                sb.append(token).append("|")
            }
            // Drops the trailing separator, so "a","b" gives "a|b|" and then "a|b"; with no tokens
            // the length is 0 and substring(0, -1) throws.
            return sb.substring(0, sb.length - 1).toByteArray(StandardCharsets.UTF_8)
        }

        fun buildToken(accessKey: String, instanceId: String): String {
            return "Token|$accessKey|$instanceId"
        }

        fun joinGroupKey(groupId: String, uId: String): String {
            val sb = StringBuilder()
                .append(groupId)
                .append("@@@")
                .append(uId)
            return sb.toString()
        }
    }
}
