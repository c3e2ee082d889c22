/*
 * Keeps the public halves of the log signing keys across restarts: one JSON array in the private
 * preferences file log_public_keys, each entry holding the alias, the principal label, the
 * Base64 X.509 public key and the time it was added. Adding an alias again replaces its entry.
 */
package labs.pegora.btc_wallet.security

import android.content.Context
import android.util.Base64
import org.json.JSONArray
import org.json.JSONObject

class LogPublicKeyStore(context: Context) {

    /** One stored public key. */
    class KeyRecord(
        @JvmField val alias: String,
        @JvmField val label: String,
        @JvmField val publicKey: ByteArray,
    )

    private val prefs = context.getSharedPreferences("log_public_keys", Context.MODE_PRIVATE)

    private fun load(): JSONArray = JSONArray(prefs.getString(KEYS, "[]"))

    @Synchronized
    fun add(alias: String, label: String, publicKey: ByteArray, createdAt: Long) {
        val kept = JSONArray()
        val entries = load()
        for (i in 0 until entries.length()) {
            val entry = entries.getJSONObject(i)
            if (entry.getString("alias") != alias) kept.put(entry)
        }
        kept.put(
            JSONObject()
                .put("alias", alias)
                .put("label", label)
                .put("publicKey", Base64.encodeToString(publicKey, Base64.NO_WRAP))
                .put("createdAt", createdAt),
        )
        prefs.edit().putString(KEYS, kept.toString()).apply()
    }

    /** The public key stored under alias, or null when there is none. */
    fun find(alias: String): ByteArray? = all().firstOrNull { it.alias == alias }?.publicKey

    /** Every stored key, oldest first. */
    @Synchronized
    fun all(): List<KeyRecord> {
        val entries = load()
        return (0 until entries.length()).map { i ->
            val entry = entries.getJSONObject(i)
            KeyRecord(
                entry.getString("alias"),
                entry.getString("label"),
                Base64.decode(entry.getString("publicKey"), Base64.NO_WRAP),
            )
        }
    }

    private companion object {
        const val KEYS = "keys"
    }
}
