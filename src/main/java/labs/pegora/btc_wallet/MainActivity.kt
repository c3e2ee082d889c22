/*
 * Connects the Flutter host activity to Dart: when the engine is configured, it registers one
 * native handler per Pigeon API on the engine's binary messenger. Every handler except the
 * signature verifier receives the activity. The Tor host handler also gets a lambda that sends
 * each status string back to Dart through a TorStatusCallbackApi on the same messenger.
 */
package labs.pegora.btc_wallet

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import labs.pegora.btc_wallet.generated.AppLockApi
import labs.pegora.btc_wallet.generated.FilesApi
import labs.pegora.btc_wallet.generated.KeyVaultApi
import labs.pegora.btc_wallet.generated.LogSignerApi
import labs.pegora.btc_wallet.generated.ScreenGuardApi
import labs.pegora.btc_wallet.generated.SignatureVerifierApi
import labs.pegora.btc_wallet.generated.TorHostApi
import labs.pegora.btc_wallet.generated.TorStatusCallbackApi
import labs.pegora.btc_wallet.net.SignatureVerifierApiImpl
import labs.pegora.btc_wallet.net.TorHostApiImpl
import labs.pegora.btc_wallet.security.AppLockApiImpl
import labs.pegora.btc_wallet.security.KeyVaultApiImpl
import labs.pegora.btc_wallet.security.LogSignerApiImpl
import labs.pegora.btc_wallet.security.ScreenGuardApiImpl
import labs.pegora.btc_wallet.system.FilesApiImpl

class MainActivity : FlutterFragmentActivity() {
    /**
     * Holds the KeyVaultApiImpl built in configureFlutterEngine; it stays null until that method
     * has run.
     */
    private var keyVault: KeyVaultApiImpl? = null

    public override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        val vault = KeyVaultApiImpl(this)
        keyVault = vault
        KeyVaultApi.setUp(messenger, vault)
        LogSignerApi.setUp(messenger, LogSignerApiImpl(this))
        AppLockApi.setUp(messenger, AppLockApiImpl(this))
        // Created once before TorHostApiImpl and captured by its lambda, so every status goes out
        // through this same callback API.
        val torStatusCallbackApi = TorStatusCallbackApi(messenger, "")
        TorHostApi.setUp(
            messenger,
            TorHostApiImpl(
                this,
                { status -> forwardTorStatus(torStatusCallbackApi, status) },
            ),
        )
        SignatureVerifierApi.setUp(messenger, SignatureVerifierApiImpl())
        ScreenGuardApi.setUp(
            messenger,
            ScreenGuardApiImpl(this),
        )
        FilesApi.setUp(messenger, FilesApiImpl(this))
    }

    /// Forward trạng thái Tor cho Dart; kết quả trả về bị bỏ qua.
    private fun forwardTorStatus(
        torStatusCallbackApi: TorStatusCallbackApi,
        status: String,
    ) {
        // The empty lambda receives Dart's reply, so a failed delivery is not reported anywhere.
        torStatusCallbackApi.onStatus(status) { }
    }
}
