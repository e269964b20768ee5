package com.fenrano.api

import okhttp3.Dns
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap

/**
 * Name lookup for the back-end clients: the system's, falling back to a host's last good answer
 * while the system can't resolve it (a driver's network comes and goes).
 */
object DnsProvider {

    /**
     * Holds one entry per host, the last successful answer. It is concurrent because lookups run
     * on several threads.
     */
    private val lastGood = ConcurrentHashMap<String, List<InetAddress>>()

    private val dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> = try {
            // Every success replaces the stored answer.
            Dns.SYSTEM.lookup(hostname).also { lastGood[hostname] = it }
        } catch (e: UnknownHostException) {
            // Only UnknownHostException falls back. A host never resolved before still fails.
            lastGood[hostname] ?: throw e
        }
    }

    @JvmStatic
    fun dns(): Dns = dns
}
