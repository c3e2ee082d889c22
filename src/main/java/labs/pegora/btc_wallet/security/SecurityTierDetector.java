/*
 * Finds how strongly the Android keystore protects keys on this device: it generates an AES probe
 * key, trying StrongBox first and then the default backing, and reads the key's KeyInfo. The probe
 * runs on a single daemon thread. Concurrent and later callers share one CompletableFuture held in
 * pendingDetection, so detection happens at most once unless submitting it fails. Results are
 * posted to the main thread, and a step-by-step text of the last probe is kept in lastTrace.
 */
package labs.pegora.btc_wallet.security;

import kotlin.jvm.functions.Function1;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.security.keystore.StrongBoxUnavailableException;

import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

import kotlin.Result;

import labs.pegora.btc_wallet.generated.ResultBox;
import kotlin.Unit;

import labs.pegora.btc_wallet.generated.SecurityLevel;

public final class SecurityTierDetector {

    public static final SecurityTierDetector INSTANCE = new SecurityTierDetector();

    private static final String PROBE_KEY = "app.tierprobe.v1";

    /**
     * Volatile because detect writes it on the probe thread while getLastTrace may read it from
     * any thread; it stays empty until a probe finishes.
     */
    private static volatile String lastTrace = "";

    private static final ExecutorService probeExecutor;

    private static final Handler mainHandler;

    private static final Object detectionLock;

    /**
     * Once set, it is cleared only when submitting the task fails, so every later caller gets the
     * same result.
     */
    private static volatile CompletableFuture<SecurityLevel> pendingDetection;

    static {
        // One thread serializes probes; DispatchThreadFactory kind 1 takes its default branch and
        // builds the thread through newProbeThread.
        probeExecutor = Executors.newSingleThreadExecutor(new DispatchThreadFactory(1));
        mainHandler = new Handler(Looper.getMainLooper());
        detectionLock = new Object();
    }

    private SecurityTierDetector() {
    }

    public final String getLastTrace() {
        return lastTrace;
    }

    public static void deliverResult(Function1 replyCallback, Object result) {
        replyCallback.invoke(ResultBox.box(result));
    }

    public static Thread newProbeThread(Runnable r) {
        Thread thread = new Thread(r, "security-tier-probe");
        // Daemon, so a pending probe does not keep the JVM from exiting.
        thread.setDaemon(true);
        return thread;
    }

    public static void runDetection(CompletableFuture future, Context context) {
        try {
            // detect catches Exception itself, so completeExceptionally is reached only by other
            // throwables, such as errors.
            future.complete(INSTANCE.detect(context));
        } catch (Throwable th) {
            future.completeExceptionally(th);
        }
    }

    public static Unit deliverDetection(Function1 callback, SecurityLevel level, Throwable failure) {
        Object result;
        if (failure != null) {
            result = kotlin.ResultKt.createFailure(failure);
        } else {
            // A null level without a failure is reported as UNAVAILABLE; the reply is posted to
            // the main looper through DispatchRunnable kind 1, whose default branch calls
            // deliverResult.
            if (level == null) {
                level = SecurityLevel.UNAVAILABLE;
            }
            result = level;
        }
        mainHandler.post(new DispatchRunnable(1, callback, result));
        return Unit.INSTANCE;
    }

    public final void detectAsync(Context context, Function1 callback) {
        CompletableFuture<SecurityLevel> future = detection(context);
        // whenComplete runs on the thread that completes the future, or at once on the calling
        // thread if detection has already finished.
        future.whenComplete((level, error) -> deliverDetection(callback, level, error));
    }

    private final CompletableFuture<SecurityLevel> detection(final Context context) {
        // Double-checked locking: the unlocked read of the volatile field is the fast path, and
        // the second read under the lock keeps two callers from both starting a probe.
        CompletableFuture<SecurityLevel> current = pendingDetection;
        if (current != null) {
            return current;
        }
        synchronized (detectionLock) {
            CompletableFuture<SecurityLevel> future = pendingDetection;
            if (future == null) {
                future = new CompletableFuture<>();
                pendingDetection = future;
                try {
                    final CompletableFuture<SecurityLevel> pending = future;
                    probeExecutor.execute(() -> runDetection(pending, context));
                } catch (Throwable th) {
                    // Clearing the field lets a later call try again after the executor refused
                    // the task.
                    pendingDetection = null;
                    future.completeExceptionally(th);
                }
            }
            current = future;
        }
        return current;
    }

    private final SecurityLevel detect(Context context) {
        StringBuilder trace = new StringBuilder();
        try {
            trace.append("api=").append(Build.VERSION.SDK_INT);
            // A false result means no StrongBox key was made, so a second attempt without
            // StrongBox follows; if both fail, the lookup below may still find a probe key kept
            // from an earlier run.
            boolean strongBoxCreated = tryCreate(true, trace);
            if (!strongBoxCreated) {
                tryCreate(false, trace);
            }
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            Key key = ks.getKey(PROBE_KEY, null);
            SecretKey secretKey = key instanceof SecretKey ? (SecretKey) key : null;
            SecurityLevel level;
            if (secretKey == null) {
                trace.append("; probe_key=MISSING");
                lastTrace = trace.toString();
                return SecurityLevel.UNAVAILABLE;
            }
            trace.append("; probe_key=PRESENT");
            KeyInfo keyInfo = keyInfoOf(secretKey);
            // On API 31 and up the reported level decides, and any value other than 1 or 2 counts
            // as SOFTWARE; below 31 a StrongBox creation wins, otherwise isInsideSecureHardware
            // picks TEE or SOFTWARE. Example on API 30 without StrongBox but with a TEE: api=30;
            // tryCreate(strongBox=true)=StrongBoxUnavailable; tryCreate(strongBox=false)=OK;
            // probe_key=PRESENT; level=TEE(insideSecureHw=true).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                int securityLevel = keyInfo.getSecurityLevel();
                if (securityLevel == KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT) {
                    trace.append("; level=TEE(api31+)");
                    level = SecurityLevel.TEE;
                } else if (securityLevel != KeyProperties.SECURITY_LEVEL_STRONGBOX) {
                    trace.append("; level=SOFTWARE(api31+)");
                    level = SecurityLevel.SOFTWARE;
                } else {
                    trace.append("; level=STRONGBOX(api31+)");
                    level = SecurityLevel.STRONG_BOX;
                }
            } else if (strongBoxCreated) {
                trace.append("; level=STRONGBOX(legacy)");
                level = SecurityLevel.STRONG_BOX;
            } else if (keyInfo.isInsideSecureHardware()) {
                trace.append("; level=TEE(insideSecureHw=true)");
                level = SecurityLevel.TEE;
            } else {
                trace.append("; level=SOFTWARE(insideSecureHw=false)");
                level = SecurityLevel.SOFTWARE;
            }
            lastTrace = trace.toString();
            return level;
        } catch (Exception e) {
            trace.append("; exception=").append(e.getClass().getSimpleName()).append(":").append(e.getMessage() != null ? e.getMessage() : "");
            lastTrace = trace.toString();
            return SecurityLevel.UNAVAILABLE;
        }
    }

    // Returns true only when a StrongBox-backed probe key was created.
    private final boolean tryCreate(boolean strongBox, StringBuilder sb) {
        // Makes a 256-bit AES-GCM key under the probe alias that is never used to encrypt, only
        // inspected; StrongBoxUnavailableException is traced apart from other failures so the text
        // tells a missing StrongBox from other errors.
        try {
            KeyGenerator instance = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            KeyGenParameterSpec.Builder blockModes = new KeyGenParameterSpec.Builder(PROBE_KEY, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes("GCM");
            KeyGenParameterSpec.Builder encryptionPaddings = blockModes.setEncryptionPaddings("NoPadding");
            KeyGenParameterSpec.Builder keySize = encryptionPaddings.setKeySize(256);
            if (strongBox) {
                keySize.setIsStrongBoxBacked(true);
            }
            instance.init(keySize.build());
            instance.generateKey();
            sb.append("; tryCreate(strongBox=" + strongBox + ")=OK");
            return strongBox;
        } catch (StrongBoxUnavailableException e) {
            sb.append("; tryCreate(strongBox=" + strongBox + ")=StrongBoxUnavailable");
            return false;
        } catch (Exception e) {
            sb.append("; tryCreate(strongBox=" + strongBox + ")=FAIL " + e.getClass().getSimpleName() + ":" + (e.getMessage() != null ? e.getMessage() : ""));
            return false;
        }
    }

    /**
     * Secret keys need SecretKeyFactory and asymmetric keys need KeyFactory, both from
     * AndroidKeyStore, to yield KeyInfo; detect passes only the AES probe key.
     */
    private final KeyInfo keyInfoOf(Key key) throws NoSuchAlgorithmException, NoSuchProviderException, InvalidKeySpecException {
        if (key instanceof SecretKey) {
            SecretKey secretKey = (SecretKey) key;
            return (KeyInfo) SecretKeyFactory.getInstance(secretKey.getAlgorithm(), "AndroidKeyStore").getKeySpec(secretKey, KeyInfo.class);
        }
        return KeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore").getKeySpec(key, KeyInfo.class);
    }
}
