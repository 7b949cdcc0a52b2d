/*
 * Answers a dialog button press by forwarding the activity, context and callback captured at
 * construction, plus the dialog and the pressed button index, to one of two Wi-Fi handlers in the
 * AP-mode connection helper. The integer kind is fixed once in the constructor and picks the
 * handler every time onClick runs.
 */
package app.dialog.listeners;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import com.dalvaza.installer.utils.ApModeConnectionHelper;
import com.dalvaza.installer.utils.ApModeConnectionHelper$checkAndConnectAPMode$1;

import kotlin.jvm.functions.Function0;

public final class ApModeDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Kind 0 routes to the disable-Wi-Fi handler; every other value, negatives included, routes to
     * the enable-Wi-Fi handler.
     */
    public final int kind;
    public final Context context;
    public final Function0 callback;
    public final AppCompatActivity activity;

    public ApModeDialogClickListener(AppCompatActivity appCompatActivity, Context context, Function0 function0, int i) {
        this.kind = i;
        this.activity = appCompatActivity;
        this.context = context;
        this.callback = function0;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        AppCompatActivity appCompatActivity = this.activity;
        Function0 function0 = this.callback;
        Context context = this.context;
        switch (i2) {
            case 0:
                ApModeConnectionHelper.onDisableWifiClicked(appCompatActivity, context, function0, dialogInterface, i);
                return;
            default:
                ApModeConnectionHelper$checkAndConnectAPMode$1.onEnableWifiClicked(appCompatActivity, context, function0, dialogInterface, i);
                return;
        }
    }
}
