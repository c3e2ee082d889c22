/*
 * Toggles the window's secure flag on the UI thread and replies true once the flag is applied.
 */
package labs.pegora.btc_wallet.security;

import kotlin.jvm.functions.Function1;

import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import kotlin.Result;

import labs.pegora.btc_wallet.generated.ResultBox;

import labs.pegora.btc_wallet.generated.FlutterError;
import labs.pegora.btc_wallet.generated.ScreenGuardApi;

public final class ScreenGuardApiImpl implements ScreenGuardApi {

    private final FragmentActivity activity;

    public ScreenGuardApiImpl(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override // labs.pegora.btc_wallet.generated.ScreenGuardApi
    public void setSecure(boolean enable, Function1 callback) {
        try {
            // Window flags must be changed on the UI thread, so the work is posted there and the
            // reply is sent from that thread; this catch only covers a failure to post.
            this.activity.runOnUiThread(() -> applySecureFlag(this, enable, callback));
        } catch (Exception e) {
            callback.invoke(ResultBox.box(new Result.Failure(new FlutterError("screen_guard_setup", e.getMessage(), null))));
        }
    }

    private static void applySecureFlag(ScreenGuardApiImpl impl, boolean enable, Function1 callback) {
        try {
            if (enable) {
                impl.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                impl.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
            callback.invoke(ResultBox.box(Boolean.TRUE));
        } catch (Exception e) {
            callback.invoke(ResultBox.box(new Result.Failure(new FlutterError("screen_guard_error", e.getMessage(), null))));
        }
    }

    @Override // labs.pegora.btc_wallet.generated.ScreenGuardApi
    public void setBlurInSwitcher(boolean enable, Function1 callback) {
        // Uses the same secure flag, which also blanks the app's preview in the recent-apps
        // switcher.
        setSecure(enable, callback);
    }
}
