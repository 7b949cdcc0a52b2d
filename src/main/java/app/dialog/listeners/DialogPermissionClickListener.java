/*
 * Forwards a dialog button press, together with two stored objects and a boolean flag, to one of
 * four confirm handlers picked by kind. Two extra constructors fix kind at 2 or 1 and take typed
 * parameters for the envoy power-line-scan and certification cases, while the general constructor
 * accepts untyped objects for any kind. Each branch casts the objects differently, so which field
 * holds what depends on kind.
 */
package app.dialog.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.EnsembleCertificateVerification;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment;
import com.dalvaza.installer.view.systems.daltenor.envoy.EnvoyDetailsFragment$launchAdvancePowerLineScan$2;
import com.dalvaza.installer.view.systems.daltenor.generator.GeneratorDetailsFragment;

public final class DialogPermissionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object context;
    public final Object target;
    public final boolean flag;

    /**
     * General form: kind first, then the object stored as context, the flag, and the object stored
     * as target.
     */
    public DialogPermissionClickListener(int i, Object obj, boolean z, Object obj2) {
        this.kind = i;
        this.context = obj;
        this.target = obj2;
        this.flag = z;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        boolean z = this.flag;
        Object obj = this.target;
        Object obj2 = this.context;
        // Kind 0 wants context to be a Context and target an Activity; the default branch reverses
        // the roles, wanting a GeneratorDetailsFragment in context and a Bundle in target.
        switch (i2) {
            case 0:
                DialogUtils.onActivityDialogConfirm((Context) obj2, (Activity) obj, z, dialogInterface, i);
                return;
            case 1:
                DialogUtils.onCertificationDialogConfirm(z, (Context) obj2, (EnsembleCertificateVerification.CertificationConfirmationListener) obj, dialogInterface, i);
                return;
            case 2:
                EnvoyDetailsFragment$launchAdvancePowerLineScan$2.uploadZalleRioOnConfirm((EnvoyDetailsFragment) obj, (Context) obj2, z, dialogInterface, i);
                return;
            default:
                GeneratorDetailsFragment.onGeneratorDialogConfirm((GeneratorDetailsFragment) obj2, (Bundle) obj, z, dialogInterface, i);
                return;
        }
    }

    /**
     * Sets kind 2, so clicks reach the envoy upload-on-confirm handler with this fragment and
     * context.
     */
    public DialogPermissionClickListener(EnvoyDetailsFragment envoyDetailsFragment, Context context, boolean z) {
        this.kind = 2;
        this.target = envoyDetailsFragment;
        this.context = context;
        this.flag = z;
    }

    public DialogPermissionClickListener(boolean z, Context context, EnsembleCertificateVerification.CertificationConfirmationListener certificationConfirmationListener) {
        this.kind = 1;
        this.flag = z;
        this.context = context;
        this.target = certificationConfirmationListener;
    }
}
