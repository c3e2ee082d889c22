/*
 * Answers host calls for a Tor-backed SOCKS proxy. When Tor is requested, start picks a port,
 * draws random credentials (keeping those of a Tor already running) and builds a torrc that
 * TorProcessManager runs; otherwise it reports a direct endpoint. The port and credentials are
 * kept in fields that socksEndpoint and newIsolationCredentials later return, so before a Tor
 * start those report port 0 and empty strings. Per-host credentials are derived with HMAC from a
 * secret made once per instance.
 */
package labs.pegora.btc_wallet.net;

import kotlin.jvm.functions.Function1;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Result;

import labs.pegora.btc_wallet.generated.ResultBox;
import kotlin.Unit;

import labs.pegora.btc_wallet.generated.SocksEndpointResult;
import labs.pegora.btc_wallet.generated.TorConfigInput;
import labs.pegora.btc_wallet.generated.TorHostApi;

public final class TorHostApiImpl implements TorHostApi {
    private final Context context;
    private final Function1 statusSink;
    private final TorProcessManager manager;
    private final SecureRandom random = new SecureRandom();
    /**
     * Filled once in the constructor and never changed, so within one instance the same hostname
     * always maps to the same isolation credentials, while a new instance gives different ones.
     */
    private final byte[] sessionSecret = new byte[16];
    private int socksPort;
    private String username = "";
    private String password = "";

    public TorHostApiImpl(Context context, Function1<? super String, Unit> statusSink) {
        this.context = context;
        this.statusSink = statusSink;
        manager = new TorProcessManager(context);
        random.nextBytes(sessionSecret);
    }

    @Override
    public void start(TorConfigInput input, Function1 callback) {
        Object result;
        try {
            SocksEndpointResult endpoint;
            // Direct mode leaves the port and credentials from any earlier Tor start untouched.
            if (!input.getUseTor()) {
                endpoint = new SocksEndpointResult("direct", 0L, "", "");
            } else {
                // Each Tor launch draws a fresh port and credentials, which replaces what
                // socksEndpoint returns from then on; while Tor runs, the manager launches
                // nothing, so its port and credentials stay.
                String current = manager.getStatus();
                if (current.equals("stopped") || current.equals("failed")) {
                    socksPort = TorRcBuilder.INSTANCE.freePort();
                    username = newToken();
                    password = newToken();
                }
                String dataDirectory = new java.io.File(context.getFilesDir(), "tor")
                        .getAbsolutePath();
                // Null entries are dropped before the list reaches the torrc builder.
                List<String> bridgeLines = new ArrayList<>();
                for (String line : input.getBridgeLines()) {
                    if (line != null) {
                        bridgeLines.add(line);
                    }
                }
                String torRc = TorRcBuilder.INSTANCE.build(new TorRcBuilder.Config(
                        dataDirectory,
                        socksPort,
                        bridgeLines,
                        input.getTransport().name(),
                        true
                ));
                // Status messages from the process are forwarded to statusSink as they arrive.
                manager.start(torRc, socksPort, message -> {
                    statusSink.invoke(message);
                    return Unit.INSTANCE;
                });
                endpoint = new SocksEndpointResult("127.0.0.1", socksPort, username, password);
            }
            result = endpoint;
        } catch (Throwable t) {
            result = kotlin.ResultKt.createFailure(t);
        }
        callback.invoke(ResultBox.box(result));
    }

    @Override
    public void newIsolationCredentials(
            String hostname,
            Function1 callback
    ) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        // The HMAC-SHA256 hex digest is 64 characters. The password is its last 16 characters, and
        // the min guard keeps substring in range for shorter strings. Exceptions from the MAC are
        // thrown to the caller, not wrapped in a Result.
        String digest = hashWithSecret(hostname);
        callback.invoke(ResultBox.box((
                new SocksEndpointResult(
                        "127.0.0.1",
                        socksPort,
                        kotlin.text.StringsKt.take(digest, 16),
                        digest.substring((digest.length() - Math.min(16, digest.length())))
                )
        )));
    }

    @Override
    public void status(Function1 callback) {
        callback.invoke(ResultBox.box(manager.getStatus()));
    }

    @Override
    public void latestLogs(Function1 callback) {
        Iterable<String> logs = manager.recentLogs();
        List<String> copy = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(logs, 10));
        // The lines are copied into a new list, so the caller does not hold the manager's own
        // iterable.
        for (String line : logs) {
            copy.add(line);
        }
        callback.invoke(ResultBox.box(copy));
    }

    @Override
    public void socksEndpoint(Function1 callback) {
        callback.invoke(ResultBox.box((
                new SocksEndpointResult("127.0.0.1", socksPort, username, password)
        )));
    }

    @Override
    public void stop(Function1 callback) {
        // The stored port and credentials are not cleared, so socksEndpoint still reports them
        // after stopping. The result is true whenever stop returns without throwing.
        manager.stop();
        callback.invoke(ResultBox.box(true));
    }

    private String newToken() throws IOException {
        // 16 random bytes give a 32-character hex token.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return toHex(bytes);
    }

    private String hashWithSecret(String hostname)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(sessionSecret, "HmacSHA256"));
        return toHex(mac.doFinal(hostname.getBytes(kotlin.text.Charsets.UTF_8)));
    }

    private String toHex(byte[] bytes) throws IOException {
        // Two lowercase hex digits per byte, no separator.
        StringBuilder builder = new StringBuilder();
        for (byte value : bytes) {
            // Formatter treats a byte as unsigned for %x, so -1 becomes "ff" rather than a
            // sign-extended value.
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }
}
