/*
 * Runs a Tor executable from the app's native library directory as a child process, configured by
 * a torrc string the caller supplies. start writes the config and launches the process. It then
 * starts two daemon threads: one reads the merged stdout/stderr line by line, logging each line
 * and feeding it to parseStatus; the other is a 120 s bootstrap watchdog. Each status change is
 * stored in the volatile status field and posted to the caller's callback on the main looper.
 * stop destroys the process and resets status without posting a callback, and every thread shares
 * the log buffer under logLock.
 */
package labs.pegora.btc_wallet.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.IOException
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Orchestrates the Tor daemon process: ProcessBuilder lifecycle, stdout
 * monitoring, and status machine.
 *
 * This class only takes a ready torrc string and handles process lifecycle.
 *
 * State machine:  stopped → bootstrapping → ready
 *                         ↳ bootstrapping → failed          (watchdog timeout / unexpected exit)
 *                         ↳ ready → failed                  (unexpected exit)
 *                         ↳ bootstrapping → bootstrapping:NN (intermediate)
 *                         stopped → failed                  (binary missing in nativeLibraryDir)
 *
 * A 120 s watchdog kills the process and emits `failed` if status never
 * reaches `ready`.
 */
class TorProcessManager(private val ctx: Context) {

    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever worker thread changed
     * status.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Non-null from launch until stop, exit or timeout, and start uses it to refuse a second launch.
     * Volatile because the monitor and watchdog threads read it to tell their own session from a
     * later one.
     */
    @Volatile
    private var process: Process? = null
    /**
     * Oldest entries sit at the front, so pruning by age and by count both remove from the head.
     */
    private val logBuffer = ArrayDeque<LogEntry>()
    /**
     * 120 × 60 × 1000 = 7,200,000 ms, which is two hours.
     */
    private val logRetentionTwoHoursMs = 120L * 60L * 1000L
    private val logBufferMaxLines = 1000
    private val logLock = Any()
    private val logTimestampFormatter =
        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())

    // -----------------------------------------------------------------------
    // State machine
    // -----------------------------------------------------------------------

    /** Volatile because it is written from the monitor and watchdog threads. */
    @Volatile
    var status: String = "stopped"
        private set

    /**
     * at holds the epoch millis used for age pruning; line already carries the formatted timestamp
     * prefix.
     */
    data class LogEntry(val at: Long, val line: String)

    /**
     * Bounds the buffer by age and then by size: entries older than two hours are dropped before
     * appending, then the head is trimmed to 1000 lines. With 1000 fresh entries, adding one drops
     * the oldest.
     */
    private fun appendLog(line: String) {
        synchronized(logLock) {
            val now = System.currentTimeMillis()
            val timestamp = logTimestampFormatter.format(Instant.ofEpochMilli(now))
            // Entries are appended in time order, so stopping at the first one inside the window
            // leaves only recent entries.
            while (logBuffer.isNotEmpty() && now - logBuffer.first().at > logRetentionTwoHoursMs) {
                logBuffer.removeFirst()
            }
            logBuffer.addLast(LogEntry(now, "[$timestamp] $line"))
            while (logBuffer.size > logBufferMaxLines) {
                logBuffer.removeFirst()
            }
        }
    }

    /** Returns the most recent in-memory Tor log lines (newest last). */
    fun recentLogs(): List<String> {
        // Applies the same age pruning as appendLog, so an idle buffer still drops stale lines
        // when read. map builds a new list, so callers iterate outside the lock.
        synchronized(logLock) {
            val now = System.currentTimeMillis()
            while (logBuffer.isNotEmpty() && now - logBuffer.first().at > logRetentionTwoHoursMs) {
                logBuffer.removeFirst()
            }
            return logBuffer.map { it.line }
        }
    }

    // Posts a status string back to the main thread via the callback.
    private fun emit(status: String, callback: (String) -> Unit) {
        // The post is asynchronous, so a callback can arrive after status has already moved on.
        mainHandler.post { callback(status) }
    }

    /**
     * Performs the field write, log entry and callback in that order; the monitor thread repeats
     * these same steps inline.
     */
    private fun status(newStatus: String, callback: (String) -> Unit) {
        status = newStatus
        appendLog("status -> $newStatus")
        emit(newStatus, callback)
    }

    // -----------------------------------------------------------------------
    // Binary lookup
    // -----------------------------------------------------------------------

    private fun findTorBinary(): File? {
        // The executable is expected under the file name libtor.so; a null result makes start
        // report failed.
        val nativeDir = File(ctx.applicationInfo.nativeLibraryDir, "libtor.so")
        return if (nativeDir.exists()) nativeDir else null
    }

    // -----------------------------------------------------------------------
    // Lifecycle
    // -----------------------------------------------------------------------

    /**
     * Writes [torrcContent] to the app's files/tor/torrc and launches the Tor
     * daemon via ProcessBuilder.  State machine: stopped → bootstrapping → ready
     * (or → failed on error/watchdog).  A 120 s watchdog fires if bootstrap stalls.
     */
    @Throws(IOException::class)
    fun start(torrcContent: String, socksPort: Int, callback: (String) -> Unit) {
        // While a process exists or Tor is ready, a repeated call only re-posts the current status
        // and launches nothing.
        if (process != null || status == "ready") {
            emit(status, callback)
            return
        }
        appendLog("tor start requested (socksPort=$socksPort)")

        // Write torrc to ctx.filesDir/tor/torrc
        val torDir = File(ctx.filesDir, "tor").also { it.mkdirs() }
        // Overwrites any existing torrc on every start, before the binary check.
        val torrcFile = File(torDir, "torrc").also { it.writeText(torrcContent) }

        val binary = findTorBinary()
        // A missing binary goes from stopped straight to failed without passing through
        // bootstrapping.
        if (binary == null) {
            status = "failed"
            appendLog("tor binary NOT FOUND in nativeLibraryDir")
            emit("failed", callback)
            return
        }

        // Set before launch so the monitor and watchdog threads see a non-stopped state.
        status("bootstrapping", callback)

        appendLog("launching ${binary.name} with torrc (${torrcFile.length()} bytes)")

        // Launch Tor.  DataDirectory is inside the torrc so Tor picks it up.
        process = ProcessBuilder(
            binary.absolutePath,
            "-f", torrcFile.absolutePath,
        )
            .directory(torDir)
            .redirectErrorStream(true)
            .start()
        val launched = process!!

        // Monitor stdout for bootstrap % and status transitions.
        Thread {
            try {
                // Reads until the process closes its output; redirectErrorStream means stderr
                // lines arrive here too.
                launched.inputStream.bufferedReader().use { reader ->
                    reader.lineSequence().forEach { line ->
                        if (line.isNotBlank()) {
                            // Each logged line is cut to 300 characters to bound buffer memory.
                            appendLog(line.take(300))
                        }
                        // Every line is parsed, blank ones included; e.g. "Bootstrapped 45%
                        // (loading_descriptors)" yields bootstrapping:45.
                        val newStatus = parseStatus(line)
                        // Lines that a stopped session's process still prints change nothing.
                        if (newStatus != null && process === launched) {
                            status = newStatus
                            appendLog("status -> $newStatus")
                            emit(newStatus, callback)
                        }
                    }
                }
            } catch (_: Exception) {
                // Process killed by watchdog or stop() — ignore
            }
            // If stdout closed while this session is still current and not stopped, ready
            // included, treat it as a failure and clear the process so a later start relaunches.
            if (process === launched && status != "stopped") {
                // Keeps the status from before the failure for the log message.
                val exitStatus = status
                status = "failed"
                process = null
                appendLog("tor process exited unexpectedly while status=$exitStatus")
                emit("failed", callback)
            }
        }.apply {
            // Marked as a daemon so it does not keep the JVM alive.
            isDaemon = true
            start()
        }

        // 120 s watchdog: kill + fail if bootstrap hasn't completed.
        Thread {
            try {
                // The 120,000 ms run from launch, not from the last progress line.
                Thread.sleep(120_000)
                // stop() sets process to null and a restart replaces it, so a session stopped or
                // replaced in the meantime is not marked failed.
                if (status != "ready" && process === launched) {
                    status = "failed"
                    process = null
                    appendLog("watchdog: bootstrap timed out after 120s -> killing process")
                    emit("failed", callback)
                    // Destroying the process closes its output, which ends the monitor thread's
                    // read loop.
                    launched.destroy()
                }
            } catch (_: InterruptedException) {
                // Interrupted — nothing to do
            }
        }.apply {
            isDaemon = true
            start()
        }
    }

    /** Destroys the Tor process and resets state to `stopped`. */
    fun stop() {
        appendLog("tor stop requested")
        // Clearing process before destroy lets a later start launch again, and keeps the monitor
        // thread from reporting the stopped process as failed.
        process.also { process = null }?.destroy()
        status = "stopped"
    }

    // -----------------------------------------------------------------------
    // Stdout parsing
    // -----------------------------------------------------------------------

    /**
     * Extracts a TorStatus from one line of Tor's notice log.
     *
     * Recognises:
     *   "Bootstrapped N%...": → "bootstrapping:N" or "ready" (when N==100)
     *   "Cannot open"       → "failed" (e.g. SOCKS port in use)
     *   "Failed to bind"    → "failed"
     */
    internal fun parseStatus(line: String): String? {
        // Only the first match on the line counts; "Bootstrapped 100% (done): Done" returns ready,
        // "Bootstrapped 5%" returns bootstrapping:5.
        Regex("""Bootstrapped (\d+)%""").find(line)?.let {
            val pct = it.groupValues[1]
            // The captured digits are compared as text, so only exactly "100" means ready.
            return if (pct == "100") "ready" else "bootstrapping:$pct"
        }
        // Both phrases are matched anywhere in the line, so any message containing them sets
        // failed.
        if (line.contains("Cannot open") || line.contains("Failed to bind")) {
            return "failed"
        }
        // Null means the line carries no status change, and the caller leaves status untouched.
        return null
    }
}
