/*
 * Carries the context of one request into a CallCompleteListener callback. It hands the reported
 * Boolean and the response to one of two static result handlers, along with the captured request
 * code, item list, repo, context and flag. Kind decides the handler: 0 goes to
 * SelroBexBaseRepo.handleConnectivityResult and any other value goes to
 * ObteRenRepo.handleSendConfigResult.
 */
package app.envoy.listeners;

import android.content.Context;

import com.dalvaza.installer.utils.listeners.CallCompleteListener;
import com.dalvaza.installer.view.systems.SelroBexBaseRepo;
import com.dalvaza.installer.view.systems.siteconfiguration.obteren.ObteRenRepo;

import java.util.ArrayList;

import okhttp3.ResponseBody;

public final class SelroBexCompleteListener implements CallCompleteListener {
    // selects which callback onComplete() dispatches to
    public final int kind;
    public final int requestCode;
    public final ArrayList items;
    public final SelroBexBaseRepo repo;
    public final Context context;
    public final boolean flag;

    /**
     * The request code is the first argument and kind is the last, so swapping the two int
     * arguments silently routes to the wrong handler.
     */
    public SelroBexCompleteListener(int i, ArrayList arrayList, SelroBexBaseRepo selroBexBaseRepo, Context context2, boolean z, int i2) {
        this.kind = i2;
        this.requestCode = i;
        this.items = arrayList;
        this.repo = selroBexBaseRepo;
        this.context = context2;
        this.flag = z;
    }

    @Override
    public final void onComplete(Boolean bool, Object obj) {
        switch (this.kind) {
            case 0:
                // The result object is cast to ResponseBody in both branches. A non-null value of
                // another type throws ClassCastException, while null passes the cast unchanged.
                SelroBexBaseRepo.handleConnectivityResult(this.requestCode, this.items, this.repo, this.context, this.flag, bool, (ResponseBody) obj);
                return;
            // Any kind other than 0 casts the repo to ObteRenRepo, so such listeners must be
            // built with a ObteRenRepo or the cast throws.
            default:
                ObteRenRepo.handleSendConfigResult(this.requestCode, this.items, (ObteRenRepo) this.repo, this.context, this.flag, bool, (ResponseBody) obj);
                return;
        }
    }
}
