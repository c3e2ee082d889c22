/*
 * Answers the key vault calls. A wallet seed is sealed under an alias: SeedBlobCodec packs it, an
 * auth-bound EC key made for that alias in the Android keystore signs the blob once the user has
 * passed BiometricGate, and blob and signature are kept in the private preferences file
 * key_vault. authedDecode asks for authentication again, checks the stored signature, decodes
 * the blob and hands the seed back only when its wallet id matches the one asked for. The
 * database secret is made once on an io thread and delivered on the main thread.
 */
package labs.pegora.btc_wallet.security

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.biometric.BiometricPrompt.CryptoObject
import androidx.fragment.app.FragmentActivity
import labs.pegora.btc_wallet.BuildConfig
import labs.pegora.btc_wallet.generated.AuthCapabilityResult
import labs.pegora.btc_wallet.generated.FlutterError
import labs.pegora.btc_wallet.generated.KeyVaultApi
import labs.pegora.btc_wallet.generated.SecurityLevel
import labs.pegora.btc_wallet.generated.SeedMaterialResult
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.concurrent.Executors

/**
 * The activity is shared by BiometricGate, AuthPolicy and SecurityTierDetector; each instance owns
 * its own io thread and keystore handle.
 */
class KeyVaultApiImpl(private val activity: FragmentActivity) : KeyVaultApi {

    /**
     * Entries kept here: seed.<alias> and sig.<alias> hold the Base64 blob and signature for each
     * alias, db_secret the Base64 database secret; wipeAll clears the whole file.
     */
    private val prefs = activity.applicationContext.getSharedPreferences("key_vault", Context.MODE_PRIVATE)
    private val gate = BiometricGate(activity)
    /**
     * A single thread runs dbSecret calls one after another, so a second call finds the secret the
     * first one stored instead of making another.
     */
    private val io = Executors.newSingleThreadExecutor(DispatchThreadFactory(0))
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built on first keystore use; load(null) must run before AndroidKeyStore entries can be read.
     */
    private val ks: KeyStore by lazy { KeyStore.getInstance("AndroidKeyStore").apply { load(null) } }

    /**
     * Alias "main" becomes keystore entry app.seed.main; sealing, decoding, deleting and wipeAll
     * all go through this prefix.
     */
    private fun keyAlias(alias: String) = "app.seed.$alias"

    /**
     * Null when the entry is absent; NO_WRAP matches how every value in this file is written.
     */
    private fun stored(name: String): ByteArray? =
        prefs.getString(name, null)?.let { Base64.decode(it, Base64.NO_WRAP) }

    private fun notFound(alias: String) = FlutterError("not_found", "No sealed seed for $alias", null)

    /** A fresh EC P-256 key under alias whose every use needs strong biometric authentication. */
    private fun newSealKey(alias: String): PrivateKey {
        // Deleting first means each seal starts from a new key rather than reusing an earlier one
        // under the same alias.
        if (ks.containsAlias(alias)) ks.deleteEntry(alias)
        val builder = KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY)
            .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
            .setDigests("SHA-256")
            .setUserAuthenticationRequired(true)
        // From API 30, timeout 0 with AUTH_BIOMETRIC_STRONG ties each use of the key to one strong
        // biometric authentication through a CryptoObject; below that, a validity of -1 gives the
        // same per-use binding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG)
        } else {
            builder.setUserAuthenticationValidityDurationSeconds(-1)
        }
        val generator = KeyPairGenerator.getInstance("EC", "AndroidKeyStore")
        generator.initialize(builder.build())
        // Only the private half is returned; the public half stays in the keystore certificate,
        // where completeAuthedDecode reads it to verify.
        return generator.generateKeyPair().private
    }

    /**
     * initSign works on the auth-bound key before any prompt; the Signature can only produce a
     * signature after authentication succeeds for the CryptoObject wrapping it.
     */
    private fun signerFor(key: PrivateKey) =
        Signature.getInstance("SHA256withECDSA").apply { initSign(key) }

    override fun securityLevel(callback: (Result<SecurityLevel>) -> Unit) {
        SecurityTierDetector.INSTANCE.detectAsync(activity, ResultDispatcher(callback, 2))
    }

    override fun securityTrace(callback: (Result<String>) -> Unit) {
        // Answers at once with whatever lastTrace holds, without waiting for a detection in
        // progress.
        callback(Result.success(SecurityTierDetector.INSTANCE.lastTrace))
    }

    override fun hasStrongBox(callback: (Result<Boolean>) -> Unit) {
        // runCatching turns an exception from the check into a failed Result instead of letting it
        // escape the channel handler.
        callback(runCatching { AuthPolicy.supportsStrongBox(activity) })
    }

    override fun authCapability(callback: (Result<AuthCapabilityResult>) -> Unit) {
        callback(runCatching {
            // Arguments are positional: lock screen, biometrics, then device credential, in the
            // constructor's order.
            AuthCapabilityResult(
                AuthPolicy.hasSecureLockScreen(activity),
                AuthPolicy.canUseBiometrics(activity),
                AuthPolicy.canUseDeviceCredential(activity),
            )
        })
    }

    @Suppress("UNCHECKED_CAST")
    override fun sealSeed(
        alias: String,
        walletId: String,
        mnemonic: ByteArray,
        passphrase: ByteArray?,
        callback: (Result<Boolean>) -> Unit,
    ) {
        try {
            // The wallet id is packed with the seed so authedDecode can later refuse a request
            // made for a different wallet.
            val blob = SeedBlobCodec.encode(SeedBlobCodec.walletIdToBytes(walletId), mnemonic, passphrase)
            // The key and Signature must exist before the prompt, because the CryptoObject shown
            // to the user carries this exact Signature.
            val signer = signerFor(newSealKey(keyAlias(alias)))
            // KeyVaultCallback carries callback, this, alias and blob so the seal can finish in
            // completeSealSeed once a CryptoObject comes back; the casts fit both objects to
            // withAuth's parameter types.
            gate.withAuth(
                "Protect your wallet seed",
                CryptoObject(signer),
                KeyVaultCallback(callback, this, alias, blob, null, 0) as (CryptoObject?) -> Unit,
                ResultDispatcher(callback, 3) as (String) -> Unit,
            )
        } catch (e: Exception) {
            // An exception while packing, making the key or starting the prompt uses its class
            // simple name as the code, for example KeyStoreException.
            callback(Result.failure(FlutterError(e.javaClass.simpleName, e.message, null)))
        } finally {
            // finally overwrites the caller's mnemonic and passphrase on every path, whether or
            // not an exception was thrown.
            SeedBlobCodec.wipe(mnemonic)
            SeedBlobCodec.wipe(passphrase)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun authedDecode(alias: String, walletId: String, callback: (Result<SeedMaterialResult>) -> Unit) {
        try {
            // getKey yields null when the alias has no key, so a missing key or a missing seed
            // entry ends with not_found before any prompt is shown.
            val key = ks.getKey(keyAlias(alias), null) as PrivateKey?
            if (key == null || !prefs.contains("seed.$alias")) {
                callback(Result.failure(notFound(alias)))
                return
            }
            // The requested wallet id bytes travel as payload; the blob itself is read from
            // preferences only after authentication.
            gate.withAuth(
                "Unlock your wallet seed",
                CryptoObject(signerFor(key)),
                KeyVaultCallback(callback, this, alias, SeedBlobCodec.walletIdToBytes(walletId), null, 1)
                    as (CryptoObject?) -> Unit,
                ResultDispatcher(callback, 4) as (String) -> Unit,
            )
        } catch (e: Exception) {
            callback(Result.failure(FlutterError(e.javaClass.simpleName, e.message, null)))
        }
    }

    override fun hasSealedSeed(alias: String, callback: (Result<Boolean>) -> Unit) {
        callback(Result.success(prefs.contains("seed.$alias")))
    }

    /** True when a sealed seed was there to delete. */
    override fun deleteSealedSeed(alias: String, callback: (Result<Boolean>) -> Unit) {
        callback(runCatching {
            // existed is read before removal so the answer tells whether anything was there;
            // removing absent preference keys changes nothing.
            val existed = prefs.contains("seed.$alias")
            prefs.edit().remove("seed.$alias").remove("sig.$alias").commit()
            ks.deleteEntry(keyAlias(alias))
            existed
        })
    }

    /**
     * Aliases come only from seed.<alias> keys and are sorted: keys seed.b, sig.b, seed.a and
     * db_secret give [a, b].
     */
    private fun sealedAliases() =
        prefs.all.keys.filter { it.startsWith("seed.") }.map { it.removePrefix("seed.") }.sorted()

    override fun listSealedAliases(callback: (Result<List<String>>) -> Unit) {
        callback(Result.success(sealedAliases()))
    }

    /** 32 random bytes, made on first use and kept until deleteDbSecret or wipeAll. */
    override fun dbSecret(callback: (Result<ByteArray>) -> Unit) {
        io.execute {
            val secret = runCatching {
                // Reuses a stored secret; otherwise it fills 32 bytes from SecureRandom and writes
                // them with commit, so the value is saved before it is handed out.
                stored("db_secret") ?: ByteArray(32).also {
                    SecureRandom().nextBytes(it)
                    prefs.edit().putString("db_secret", Base64.encodeToString(it, Base64.NO_WRAP)).commit()
                }
            }
            // Posted to the main looper so callback, which sends the channel reply, runs on the
            // main thread rather than the io thread.
            mainHandler.post(DispatchRunnable(0, callback, secret))
        }
    }

    override fun deleteDbSecret(callback: (Result<Boolean>) -> Unit) {
        // Runs on the calling thread, unlike dbSecret.
        val existed = prefs.contains("db_secret")
        prefs.edit().remove("db_secret").commit()
        callback(Result.success(existed))
    }

    /** Deletes every sealed seed, its key and the database secret. */
    override fun wipeAll(callback: (Result<Boolean>) -> Unit) {
        callback(runCatching {
            // Keystore keys go first because their aliases are found through the seed.<alias> keys
            // that clear() then removes; the Result carries commit's Boolean.
            sealedAliases().forEach { ks.deleteEntry(keyAlias(it)) }
            prefs.edit().clear().commit()
        })
    }

    override fun networkFlavor(callback: (Result<String>) -> Unit) {
        callback(Result.success(BuildConfig.FLAVOR_NETWORK))
    }

    companion object {
        /** After authentication: signs the blob with the unlocked key and stores both. */
        @JvmStatic
        fun completeSealSeed(
            callback: (Result<Boolean>) -> Unit,
            impl: KeyVaultApiImpl,
            alias: String,
            payload: ByteArray,
            signature: ByteArray?,
            crypto: CryptoObject?,
        ) {
            val result = runCatching {
                // Without a CryptoObject there is no unlocked Signature to use, so this fails with
                // crypto_object_missing.
                val signer = crypto?.signature ?: throw IllegalStateException("crypto_object_missing")
                signer.update(payload)
                val signed = signer.sign()
                // Blob and signature are written in one commit, so they are saved together; the
                // Result holds commit's Boolean.
                impl.prefs.edit()
                    .putString("seed.$alias", Base64.encodeToString(payload, Base64.NO_WRAP))
                    .putString("sig.$alias", Base64.encodeToString(signed, Base64.NO_WRAP))
                    .commit()
            }
            // payload is overwritten whether signing succeeded or not, after its Base64 copy has
            // gone into preferences.
            SeedBlobCodec.wipe(payload)
            callback(result)
        }

        /**
         * After authentication: uses the unlocked key once, checks the stored signature with its
         * public key, decodes the blob and compares its wallet id with payload in constant time.
         */
        @JvmStatic
        fun completeAuthedDecode(
            callback: (Result<SeedMaterialResult>) -> Unit,
            impl: KeyVaultApiImpl,
            alias: String,
            payload: ByteArray,
            signature: ByteArray?,
            crypto: CryptoObject?,
        ) {
            // Read outside runCatching so the blob can be wiped at the end whatever happens
            // inside.
            val blob = impl.stored("seed.$alias")
            val storedSignature = impl.stored("sig.$alias")
            val result = runCatching {
                val signer = crypto?.signature ?: throw IllegalStateException("crypto_object_missing")
                if (blob == null || storedSignature == null) throw impl.notFound(alias)
                signer.update(blob)
                // The signature made here is dropped; signing succeeds only with a key that
                // authentication has just unlocked, so this step proves a fresh authentication.
                signer.sign()
                val verifier = Signature.getInstance("SHA256withECDSA")
                // The public key from the keystore certificate needs no authentication, so the
                // stored signature is checked separately from the unlocked private key.
                verifier.initVerify(impl.ks.getCertificate(impl.keyAlias(alias)).publicKey)
                verifier.update(blob)
                // A false result means the stored blob or signature was altered or was not made
                // with this alias's current key.
                if (!verifier.verify(storedSignature)) {
                    throw FlutterError("bad_signature", "The sealed seed does not match its signature", null)
                }
                val plain = try {
                    SeedBlobCodec.decode(blob)
                } catch (e: Exception) {
                    // Any decoding exception becomes decode_failed, with its message or, failing
                    // that, its class simple name.
                    throw FlutterError("decode_failed", e.message ?: e.javaClass.simpleName, null)
                }
                // The wallet id is compared in constant time; on a mismatch the decoded seed is
                // wiped before failing, so it does not outlive the call.
                if (!SeedBlobCodec.constantTimeEquals(SeedBlobCodec.walletIdToBytes(plain.walletId), payload)) {
                    SeedBlobCodec.wipe(plain.mnemonic)
                    SeedBlobCodec.wipe(plain.passphrase)
                    throw FlutterError("wallet_mismatch", "The sealed seed belongs to another wallet", null)
                }
                SeedMaterialResult(plain.mnemonic, plain.passphrase)
            }
            // Only the blob read from preferences is wiped here; on success the mnemonic and
            // passphrase go back to the caller intact.
            SeedBlobCodec.wipe(blob)
            callback(result)
        }

        @JvmStatic
        @JvmName("deliverSecurityTier")
        fun deliverSecurityTier(callback: (Result<SecurityLevel>) -> Unit, result: Result<SecurityLevel>) {
            callback(result)
        }

        @JvmStatic
        fun reportSealAuthFailure(callback: (Result<Boolean>) -> Unit, code: String) {
            callback(Result.failure(FlutterError(code, "Authentication failed", null)))
        }

        @JvmStatic
        fun reportAuthedDecodeFailure(callback: (Result<SeedMaterialResult>) -> Unit, code: String) {
            callback(Result.failure(FlutterError(code, "Authentication failed", null)))
        }

        /** Runs on the main thread with the Result that dbSecret made on the io thread. */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun deliverDbSecret(callback: (Result<ByteArray>) -> Unit, value: Any?) {
            // value reaches here untyped through DispatchRunnable; the unchecked cast restores the
            // Result type that dbSecret built.
            callback(value as Result<ByteArray>)
        }

        /**
         * A daemon thread never keeps the process alive by itself, and the name key-vault-io picks
         * it out in thread dumps.
         */
        @JvmStatic
        fun newIoThread(runnable: Runnable): Thread =
            Thread(runnable, "key-vault-io").apply { isDaemon = true }
    }
}
