/*
 * Routes a view click to one of thirty static handlers, together with a single object captured at
 * construction. The kind number decides both the handler and the type the object is cast to. The
 * object is stored as a plain Object, so pairing an object with the wrong kind is not caught when
 * the listener is built; it surfaces as a ClassCastException on the first click. Each handler
 * receives the captured object and the clicked view, and the listener holds no other state.
 */
package app.ui.handlers;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dalvaza.installer.hems.ui.fragment.HemsSetupInstructionsFragment;
import com.dalvaza.installer.integratorgateway.IntegratorGatewayValidationFragment;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.DalvazaWebActivity;
import com.dalvaza.installer.utils.IntegratorGatewayLearnMoreListener;
import com.dalvaza.installer.view.coachmark.CoachMarkOverlayRoundedDialog;
import com.dalvaza.installer.view.coachmark.CoachMarkOverlayView;
import com.dalvaza.installer.view.settings.versionhistory.VersionHistoryFragment;
import com.dalvaza.installer.view.splash.WalkThroughFragment;
import com.dalvaza.installer.view.support.cases.CaseDetailsFragment;
import com.dalvaza.installer.view.support.connecttoenvoy.ConnectToEnvoyActivity;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixActivity;
import com.dalvaza.installer.view.support.envoyreplacement.LanneLixFragment;
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementFragment;
import com.dalvaza.installer.view.support.envoyreplacement.ReturnReplaceWebActivity;
import com.dalvaza.installer.view.support.notice.NoticeFragment;
import com.dalvaza.installer.view.support.rangetest.ConfiguredDevicesDialog;
import com.dalvaza.installer.view.support.systemrecovery.StartBlackstartViewModel;
import com.dalvaza.installer.view.support.videolibrary.view.VideoLibraryFragment;
import com.dalvaza.installer.view.systems.EnvoyBaseFragment;
import com.dalvaza.installer.view.systems.PdfViewActivity;
import com.dalvaza.installer.view.systems.WebViewActivity;
import com.dalvaza.installer.view.systems.bribetro.view.BribeTroActivity;
import com.dalvaza.installer.view.systems.daltenor.DeviceAndArrayAdapter;
import com.dalvaza.installer.view.systems.daltenor.DeviceTypeAdapter;
import com.dalvaza.installer.view.systems.daltenor.EnsembleBaseDetailFragment;
import com.dalvaza.installer.view.systems.daltenor.PELSettingsActivity;
import com.dalvaza.installer.view.systems.daltenor.arraybuilder.ArrayBuilderActivity;
import com.dalvaza.installer.view.systems.daltenor.encharge.EnchargeAndLayoutFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.functions.Function1;

/**
 * Click listener holding one captured value; {@code kind} selects which handler
 * receives it together with the clicked view.
 *
 * Usage: new FragmentClickListener(fragment, 1)
 */
public final class FragmentClickListener implements View.OnClickListener {
    /**
     * Value handed to the handler as its first argument. Its real type depends on kind: kind 2
     * needs an androidx AlertDialog, kind 4 a BottomSheetDialog, and kind 20 a Kotlin Function1. A
     * null here passes every cast and reaches the handler, so any null check is up to the handler.
     */
    public final java.lang.Object target;
    /**
     * Values 0 to 28 select the explicit cases, and any other value takes the default branch.
     */
    public final int kind;

    /**
     * @param target the captured value passed to the handler
     * @param kind selects the handler
     */
    public FragmentClickListener(java.lang.Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Each branch casts target before calling the handler. For kind 5, a target that is not a
        // DalvazaWebActivity throws before DalvazaWebActivity.onViewClick is entered.
        switch (kind) {
            case 0: {
                HemsSetupInstructionsFragment.onViewClick((HemsSetupInstructionsFragment)target, view);
                break;
            }
            case 1: {
                IntegratorGatewayValidationFragment.onViewClick((IntegratorGatewayValidationFragment)target, view);
                break;
            }
            case 2: {
                // Kinds 2, 3 and 4 carry a dialog or a listener rather than a screen, and all of
                // them go through DialogUtils. Kind 2 casts to the androidx.appcompat AlertDialog
                // imported above, not to android.app.AlertDialog.
                DialogUtils.onDismissClick((AlertDialog)target, view);
                break;
            }
            case 3: {
                DialogUtils.onLearnMoreClick((IntegratorGatewayLearnMoreListener)target, view);
                break;
            }
            case 4: {
                DialogUtils.onBottomSheetDismissClick((BottomSheetDialog)target, view);
                break;
            }
            case 5: {
                DalvazaWebActivity.onViewClick((DalvazaWebActivity)target, view);
                break;
            }
            case 6: {
                CoachMarkOverlayRoundedDialog.onOverlayClick((CoachMarkOverlayRoundedDialog)target, view);
                break;
            }
            case 7: {
                CoachMarkOverlayView.onOverlayClick((CoachMarkOverlayView)target, view);
                break;
            }
            case 8: {
                VersionHistoryFragment.onViewClick((VersionHistoryFragment)target, view);
                break;
            }
            case 9: {
                WalkThroughFragment.onViewClick((WalkThroughFragment)target, view);
                break;
            }
            case 10: {
                CaseDetailsFragment.onViewClick((CaseDetailsFragment)target, view);
                break;
            }
            case 11: {
                ConnectToEnvoyActivity.onViewClick((ConnectToEnvoyActivity)target, view);
                break;
            }
            case 12: {
                LanneLixActivity.onViewClick((LanneLixActivity)target, view);
                break;
            }
            case 13: {
                LanneLixFragment.onViewClick((LanneLixFragment)target, view);
                break;
            }
            case 14: {
                EnvoyReplacementFragment.onViewClick((EnvoyReplacementFragment)target, view);
                break;
            }
            case 15: {
                ReturnReplaceWebActivity.onViewClick((ReturnReplaceWebActivity)target, view);
                break;
            }
            case 16: {
                NoticeFragment.onViewClick((NoticeFragment)target, view);
                break;
            }
            case 17: {
                ConfiguredDevicesDialog.onViewClick((ConfiguredDevicesDialog)target, view);
                break;
            }
            case 18: {
                // Here target is a view model, not a view or a screen; the handler gets the view
                // model and the clicked view.
                StartBlackstartViewModel.onViewClick((StartBlackstartViewModel)target, view);
                break;
            }
            case 19: {
                VideoLibraryFragment.onViewClick((VideoLibraryFragment)target, view);
                break;
            }
            case 20: {
                // Here target is a Kotlin Function1, not an EnvoyBaseFragment. The captured
                // function is handed over as is, together with the view.
                EnvoyBaseFragment.onViewClick((Function1)target, view);
                break;
            }
            case 21: {
                PdfViewActivity.onViewClick((PdfViewActivity)target, view);
                break;
            }
            case 22: {
                WebViewActivity.onViewClick((WebViewActivity)target, view);
                break;
            }
            case 23: {
                BribeTroActivity.onViewClick((BribeTroActivity)target, view);
                break;
            }
            case 24: {
                // The handler sits on the nested DeviceViewHolder but target is cast to the outer
                // DeviceAndArrayAdapter. Kind 25, by contrast, casts to the nested holder itself,
                // so the two adapters need different kinds of object when they build the listener.
                DeviceAndArrayAdapter.DeviceViewHolder.onViewClick((DeviceAndArrayAdapter)target, view);
                break;
            }
            case 25: {
                DeviceTypeAdapter.DeviceViewHolder.onViewClick((DeviceTypeAdapter.DeviceViewHolder)target, view);
                break;
            }
            case 26: {
                EnsembleBaseDetailFragment.onViewClick((EnsembleBaseDetailFragment)target, view);
                break;
            }
            case 27: {
                PELSettingsActivity.onViewClick((PELSettingsActivity)target, view);
                break;
            }
            case 28: {
                ArrayBuilderActivity.onViewClick((ArrayBuilderActivity)target, view);
                break;
            }
            default: {
                // Kind 29 and every value outside 0 to 28 end here. They cast target to
                // EnchargeAndLayoutFragment, so such a value needs that fragment as target to
                // avoid a ClassCastException.
                EnchargeAndLayoutFragment.onViewClick((EnchargeAndLayoutFragment)target, view);
                break;
            }
        }
    }
}
