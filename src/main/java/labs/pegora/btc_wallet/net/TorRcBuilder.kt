/*
 * Builds torrc text from a Config value with no Android dependencies. build always writes the base
 * directives, and adds bridge lines plus an optional plugin line only when bridges are listed.
 * freePort asks the OS for an unused TCP port by binding port 0 and closing the socket.
 * transportPlugin maps a transport name to a ClientTransportPlugin line.
 */
package labs.pegora.btc_wallet.net

import java.io.IOException
import java.net.ServerSocket
import java.util.Locale

/**
 * Pure torrc builder — no Android dependencies.
 */
object TorRcBuilder {

    data class Config(
        val dataDir: String,
        val socksPort: Int,
        val bridges: List<String>,
        val transportMethod: String,
        val torEnabled: Boolean
    )

    /** Builds a torrc config string from [cfg]. */
    fun build(cfg: Config): String = buildString {
        appendLine("DataDirectory ${cfg.dataDir}")
        /**
         * The SOCKS listener binds to loopback only; IsolateSOCKSAuth puts streams with different
         * SOCKS credentials on separate circuits.
         */
        appendLine("SOCKSPort 127.0.0.1:${cfg.socksPort} IsolateSOCKSAuth")
        /**
         * Sends notice-level logs to stdout, the stream TorProcessManager reads for bootstrap
         * progress.
         */
        appendLine("Log notice stdout")
        appendLine("AutomapHostsOnResolve 1")
        appendLine("MaxCircuitDirtiness 120")
        if (cfg.bridges.isNotEmpty()) {
            appendLine("UseBridges 1")
            cfg.bridges.forEach { b -> appendLine("Bridge $b") }

            // An unrecognised transportMethod adds no plugin line, leaving only the Bridge lines.
            transportPlugin(cfg.transportMethod)?.let { plugin ->
                appendLine(plugin)
            }
        }
    }

    /** Returns a free TCP port. */
    @Throws(IOException::class)
    fun freePort(): Int =
        ServerSocket(0).use { it.localPort }

    /**
     * For the [method] (matched case-insensitively), returns the
     * ClientTransportPlugin line or null if the transport is unknown.
     */
    internal fun transportPlugin(method: String): String? = when (method.lowercase(Locale.US)) {
        "snowflake" -> "ClientTransportPlugin $method socks5 127.0.0.1:0"
        "meek"      -> "ClientTransportPlugin $method socks5 127.0.0.1:0"
        "obfs4"     -> "ClientTransportPlugin $method socks5 127.0.0.1:0"
        else        -> null
    }
}
