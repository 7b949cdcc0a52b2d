/*
 * Supplies a Firebase component lazily through the Provider interface: the constructors only store
 * their arguments, and get() makes the call. The constructor chosen fixes kind and whether
 * argument holds a FirebaseApp or a String.
 */
package firebaseprovider;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;
import com.google.firebase.inject.Provider;

public final class FirebaseHeartBeatProvider implements Provider {
    // Set by the constructor used: 0 for (FirebaseApp, Context), 1 for (Context, String)
    public final int kind;
    public final Context context;
    /**
     * Holds the FirebaseApp for kind 0 or the String for kind 1. get() casts it back according to
     * kind, so this pairing set by the constructors must hold.
     */
    public final Object argument;

    @Override // com.google.firebase.inject.Provider
    public Object get() {
        int i = this.kind;
        Context context = this.context;
        Object obj = this.argument;
        // No result is stored here, so every get() call makes the chosen call again.
        switch (i) {
            case 0:
                return FirebaseApp.b((FirebaseApp) obj, context);
            default:
                return DefaultHeartBeatController.a(context, (String) obj);
        }
    }

    public FirebaseHeartBeatProvider(FirebaseApp firebaseApp, Context context) {
        this.kind = 0;
        this.argument = firebaseApp;
        this.context = context;
    }

    public FirebaseHeartBeatProvider(Context context, String str) {
        this.kind = 1;
        this.context = context;
        this.argument = str;
    }
}
