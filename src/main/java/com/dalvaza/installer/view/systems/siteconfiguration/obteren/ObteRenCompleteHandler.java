package com.dalvaza.installer.view.systems.siteconfiguration.obteren;

import android.content.Context;

import com.dalvaza.installer.model.data.wrapper.EnsembleDevicesProvisionStatus;
import com.dalvaza.installer.utils.listeners.CallCompleteListener;

import java.util.ArrayList;

import okhttp3.ResponseBody;

/**
 * One completion listener for two calls; action chooses the target, and owner, first and second
 * are cast to that target's types.
 */
public final class ObteRenCompleteHandler implements CallCompleteListener {

  public ObteRenCompleteHandler(Object owner, Object first, int action, Object second) {
    this.action = action;
    this.owner = owner;
    this.first = first;
    this.second = second;
  }
  @Override
  public final void onComplete(Boolean success, Object result) {
    // Action 0 expects a ObteRenViewModel owner, a String, a listener and a provision status;
    // any other value expects a fragment, a Context, an ArrayList and a ResponseBody, so a
    // mismatched action throws ClassCastException.
    switch(action){
      case 0 :

        ObteRenViewModel$fetchEnsemblePairingStatus$1.onPairingStatusResult(((ObteRenViewModel) owner), ((String) first), ((CallCompleteListener) second), success, ((EnsembleDevicesProvisionStatus) result));

        break;

      default :

        ObteRenBaseDetailFragment.onObteRenSentToEnvoy(((ObteRenBaseDetailFragment) owner), ((Context) first), ((ArrayList) second), success, ((ResponseBody) result));

    }
  }
  public final Object first;
  public final Object second;
  public final int action;
  public final Object owner;
}
