/*
 * Defers handing a code and its data to a DiagnosticsCallback: run() passes the stored callback,
 * code and data to ProfileInstaller.b for kind 0 and to ProfileInstaller.a for any other kind.
 */
package androidx.profileinstaller;

public final class c implements Runnable {
    // Selects which callback dispatch this instance runs.
    public final int a;
    public final ProfileInstaller.DiagnosticsCallback b;
    public final Object d;
    public final int c;

    @Override
    public final void run() {
        switch (this.a) {
            case 0:
                ProfileInstaller.b(this.b, this.c, this.d);
                return;
            default:
                ProfileInstaller.a(this.b, this.c, this.d);
                return;
        }
    }

    public c(ProfileInstaller.DiagnosticsCallback diagnosticsCallback, int code, Object data, int kind) {
        this.a = kind;
        this.b = diagnosticsCallback;
        this.c = code;
        this.d = data;
    }
}
