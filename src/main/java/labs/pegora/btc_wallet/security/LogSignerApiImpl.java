/*
 * Signs and verifies byte digests with EC P-256 keys kept in the Android keystore, and answers
 * each request through a callback. There are two kinds of key: a plain signing key under one
 * fixed alias, and an admin key whose alias is versioned by a counter in shared preferences and
 * whose use needs user authentication through BiometricGate. getOrCreate makes a key on first use
 * and records its public half in LogPublicKeyStore under a principal label, which verifyDigest and
 * publicKeys read later. Admin signing has two steps: the Signature is initialized before the
 * prompt, then finished in completeAdminSign once the gate hands it back.
 */
package labs.pegora.btc_wallet.security;

import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.fragment.app.FragmentActivity;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Result;

import labs.pegora.btc_wallet.generated.ResultBox;
import kotlin.Unit;

import labs.pegora.btc_wallet.generated.FlutterError;
import labs.pegora.btc_wallet.generated.LogPublicKeyInfo;
import labs.pegora.btc_wallet.generated.LogSignerApi;

import org.json.JSONException;

import androidx.biometric.BiometricPrompt.CryptoObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LogSignerApiImpl implements LogSignerApi {

    public static final Companion Companion = new Companion(null);

    /**
     * Alias of the signing key that needs no user authentication; signDigest creates it on first
     * call and reuses it afterwards.
     */
    private static final String SIGN_KEY_ALIAS = "app.logsign.v1";

    private final FragmentActivity activity;

    private final Lazy ksDelegate;

    private final BiometricGate gate;

    private final Lazy storeDelegate;

    /**
     * Private preferences file (mode 0), used here for the admin key version.
     */
    private final SharedPreferences prefs;

    public LogSignerApiImpl(FragmentActivity activity) {
        this.activity = activity;
        this.ksDelegate = LazyKt.lazy(LogSignerApiImpl::loadKeyStore);
        this.storeDelegate = LazyKt.lazy(() -> createStore(this));
        this.prefs = activity.getApplicationContext().getSharedPreferences("log_admin", Context.MODE_PRIVATE);
        this.gate = new BiometricGate(activity);
    }

    /**
     * load(null) must run before any alias can be queried, and any failure is rethrown unchecked.
     */
    public static KeyStore loadKeyStore() {
        try {
            KeyStore instance = KeyStore.getInstance("AndroidKeyStore");
            instance.load(null);
            return instance;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public static LogPublicKeyStore createStore(LogSignerApiImpl owner) {
        return new LogPublicKeyStore(owner.activity.getApplicationContext());
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    private final KeyStore getKs() {
        return (KeyStore) this.ksDelegate.getValue();
    }

    private final LogPublicKeyStore getStore() {
        return (LogPublicKeyStore) this.storeDelegate.getValue();
    }

    /**
     * Creates a key only when the alias is absent, so an existing key is returned as is even if
     * userAuth differs from how it was made. New keys are P-256 with SHA-256 and SHA-512 digests,
     * and their public key is registered as principal log_admin when userAuth is true, otherwise
     * as log.
     */
    private final PrivateKey getOrCreate(String alias, boolean userAuth) throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, JSONException {
        if (getKs().containsAlias(alias)) {
            return (PrivateKey) getKs().getKey(alias, null);
        }
        KeyPairGenerator instance = KeyPairGenerator.getInstance("EC", "AndroidKeyStore");
        KeyGenParameterSpec.Builder algorithmParameterSpec = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY).setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"));
        KeyGenParameterSpec.Builder digests = algorithmParameterSpec.setDigests("SHA-256", "SHA-512");
        // Auth-bound keys survive new biometric enrollment; before API 30, a validity of -1 makes
        // every single use of the key require authentication.
        if (userAuth) {
            digests.setUserAuthenticationRequired(true);
            digests.setInvalidatedByBiometricEnrollment(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                digests.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG);
            } else {
                digests.setUserAuthenticationValidityDurationSeconds(-1);
            }
        }
        instance.initialize(digests.build());
        instance.generateKeyPair();
        registerPublic(alias, userAuth ? "log_admin" : "log");
        return (PrivateKey) getKs().getKey(alias, null);
    }

    /**
     * Defaults to 1 when no version has been saved, so the first admin alias is built from version
     * 1.
     */
    private final int getAdminVersion() {
        return this.prefs.getInt("logadmin_version", 1);
    }

    private final String currentAdminAlias() {
        return "app.logadmin.v" + getAdminVersion();
    }

    /**
     * apply() writes to disk asynchronously, but the in-memory preferences take the new value at
     * once, so the next currentAdminAlias call sees it.
     */
    private final void setAdminVersion(int version) {
        this.prefs.edit().putInt("logadmin_version", version).apply();
    }

    /**
     * SHA256withECDSA hashes its input, so the given digest is hashed once more before signing;
     * verifyDigest uses the same algorithm over the same bytes, so the two match.
     */
    private final byte[] signWith(PrivateKey key, byte[] digest) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature instance = Signature.getInstance("SHA256withECDSA");
        instance.initSign(key);
        instance.update(digest);
        return instance.sign();
    }

    /**
     * Takes the X.509-encoded public key from the keystore certificate of alias, which
     * verifyDigest later decodes with X509EncodedKeySpec, and stores it with the principal and the
     * current time.
     */
    private final void registerPublic(String alias, String principal) throws KeyStoreException, JSONException {
        byte[] encoded = getKs().getCertificate(alias).getPublicKey().getEncoded();
        LogPublicKeyStore store = getStore();
        store.add(alias, principal, encoded, System.currentTimeMillis());
    }

    @Override // labs.pegora.btc_wallet.generated.LogSignerApi
    public void adminSignDigest(final byte[] digest, final Function1 callback) {
        try {
            // The Signature is initialized with the auth-bound key before the prompt so that it
            // can travel through the gate inside a CryptoObject.
            String alias = currentAdminAlias();
            Signature instance = Signature.getInstance("SHA256withECDSA");
            instance.initSign(getOrCreate(alias, true));
            // On success the returned holder goes to completeAdminSign; on failure,
            // ResultDispatcher kind 5 falls to its default branch, which calls adminSignFailed
            // with the failure code.
            this.gate.withAuth("Authorize log administration", new CryptoObject(instance),
                    holder -> completeAdminSign(callback, this, digest, (CryptoObject) holder),
                    new ResultDispatcher(callback, 5));
        } catch (Exception e) {
            // Setup errors, such as a failed key creation or init, are replied with the
            // exception's simple class name as the error code and its message.
            Result.Failure failure = new Result.Failure(new FlutterError(e.getClass().getSimpleName(), e.getMessage(), null));
            callback.invoke(ResultBox.box(failure));
        }
    }

    /**
     * Runs after authentication: feeds the digest into the already initialized Signature and
     * replies with the signature bytes.
     */
    public static Unit completeAdminSign(Function1 callback, LogSignerApiImpl impl, byte[] digest, CryptoObject holder) {
        Object result;
        try {
            Signature signature;
            // A missing holder or signature becomes an exception so that it takes the same reply
            // path as a signing error.
            if (holder == null || (signature = holder.getSignature()) == null) {
                throw new IllegalStateException("crypto_object_missing");
            }
            signature.update(digest);
            result = signature.sign();
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        callback.invoke(ResultBox.box(result));
        return Unit.INSTANCE;
    }

    /**
     * Reports an authentication failure with the code passed by the gate and a fixed message.
     */
    public static Unit adminSignFailed(Function1 callback, String code) {
        Result.Failure failure = new Result.Failure(new FlutterError(code, "Authentication failed", null));
        callback.invoke(ResultBox.box(failure));
        return Unit.INSTANCE;
    }

    /**
     * Signs with the key that needs no authentication, creating it on first use; any throwable is
     * caught so the result goes to the callback instead of the caller.
     */
    @Override // labs.pegora.btc_wallet.generated.LogSignerApi
    public void signDigest(byte[] digest, Function1 callback) {
        Object result;
        try {
            result = signWith(getOrCreate(SIGN_KEY_ALIAS, false), digest);
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        callback.invoke(ResultBox.box(result));
    }

    @Override // labs.pegora.btc_wallet.generated.LogSignerApi
    public void verifyDigest(byte[] digest, byte[] signature, String alias, Function1 callback) {
        Object result;
        try {
            boolean verified = false;
            // An alias with no stored public key yields false rather than an error; malformed key
            // bytes or signature encodings throw and reach the catch.
            byte[] publicKeyBytes = getStore().find(alias);
            if (publicKeyBytes != null) {
                PublicKey publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
                Signature instance = Signature.getInstance("SHA256withECDSA");
                instance.initVerify(publicKey);
                instance.update(digest);
                verified = instance.verify(signature);
            }
            result = verified;
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        callback.invoke(ResultBox.box(result));
    }

    @Override // labs.pegora.btc_wallet.generated.LogSignerApi
    public void rotateAdminKey(Function1 callback) {
        Object result;
        try {
            // Deletes the current admin key before bumping the version, so a failed delete leaves
            // the version unchanged. Example: version 1 becomes 2, and a fresh auth-bound key is
            // generated under the alias for version 2, which is returned.
            getKs().deleteEntry(currentAdminAlias());
            setAdminVersion(getAdminVersion() + 1);
            String newAlias = currentAdminAlias();
            getOrCreate(newAlias, true);
            registerPublic(newAlias, "log_admin");
            result = newAlias;
        } catch (Throwable th) {
            result = kotlin.ResultKt.createFailure(th);
        }
        callback.invoke(ResultBox.box(result));
    }

    @Override // labs.pegora.btc_wallet.generated.LogSignerApi
    public void publicKeys(Function1 callback) {
        // Copies each stored record's alias, label and public key into a LogPublicKeyInfo for the
        // reply list.
        Iterable records = getStore().all();
        ArrayList infos = new ArrayList(CollectionsKt.collectionSizeOrDefault(records, 10));
        Iterator it = records.iterator();
        while (it.hasNext()) {
            LogPublicKeyStore.KeyRecord keyRecord = (LogPublicKeyStore.KeyRecord) it.next();
            infos.add(new LogPublicKeyInfo(keyRecord.alias, keyRecord.label, keyRecord.publicKey, System.currentTimeMillis()));
        }
        callback.invoke(ResultBox.box(infos));
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
