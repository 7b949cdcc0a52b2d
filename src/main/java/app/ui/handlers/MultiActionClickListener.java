/*
 * Routes a view click to one of thirty static handlers, passing two objects captured at
 * construction plus the clicked view. Both objects are stored as Object and cast per kind, so each
 * kind fixes the types and the order the pair must have. A mismatch shows up as a
 * ClassCastException on click, not at construction. A second constructor fixes kind 19 and takes
 * its pair as a String and a Function1, so that case has typed parameters.
 */
package app.ui.handlers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.dalvaza.installer.databinding.DialogRangeTestChoiceBinding;
import com.dalvaza.installer.databinding.FragmentRangeTestBinding;
import com.dalvaza.installer.hems.ui.fragment.HemsConfigurationFragment;
import com.dalvaza.installer.model.data.EnSystem;
import com.dalvaza.installer.model.data.FAQResponse;
import com.dalvaza.installer.model.data.GridProfilesResponse;
import com.dalvaza.installer.model.data.NoticeInfo;
import com.dalvaza.installer.model.data.RangeTestDevice;
import com.dalvaza.installer.model.local.preference.LoginPreferencesManager;
import com.dalvaza.installer.utils.DialogUtils;
import com.dalvaza.installer.utils.EnsembleCertificateVerification;
import com.dalvaza.installer.utils.IntegratorGatewayDialogDismissListener;
import com.dalvaza.installer.utils.Utility;
import com.dalvaza.installer.view.base.BaseFragment;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.login.LoginActivity;
import com.dalvaza.installer.view.settings.zallerio.ZalleRioFragment;
import com.dalvaza.installer.view.settings.zallerio.ManageZalleRioAdapter;
import com.dalvaza.installer.view.support.SupportItemNewListAdapter;
import com.dalvaza.installer.view.support.SupportItemsListAdapter;
import com.dalvaza.installer.view.support.SupportNewUIFragment;
import com.dalvaza.installer.view.support.cases.CaseFragment;
import com.dalvaza.installer.view.support.cases.CaseSiteNameIdAdapter;
import com.dalvaza.installer.view.support.envoyreplacement.EnvoyReplacementStepThreeFragment;
import com.dalvaza.installer.view.support.faq.FAQListAdapter;
import com.dalvaza.installer.view.support.notice.NoticeDetailsAdapter;
import com.dalvaza.installer.view.support.rangetest.RangeTestChoiceDialog;
import com.dalvaza.installer.view.support.rangetest.RangeTestDeviceDetailsFragment;
import com.dalvaza.installer.view.support.rangetest.RangeTestFragment;
import com.dalvaza.installer.view.systems.daltenor.devicecount.DeviceCountFragment;
import com.dalvaza.installer.view.systems.selrobex.SelroBexViewModel;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Click listener holding two captured values; {@code kind} selects which handler
 * receives them together with the clicked view.
 */
public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * First captured value. For most kinds it becomes the first handler argument, but for kind 19
     * it holds the String and is passed second.
     */
    public final Object target;
    /**
     * Second captured value. For kind 19 it holds the Function1 and is passed first.
     */
    public final Object argument;
    public final int kind;

    /**
     * Takes the pair in the order each kind expects, and nothing checks kind against the types.
     * For example, kind 15 needs a LoginActivity first and a LoginPreferencesManager second.
     */
    public MultiActionClickListener(
            Object target,
            Object argument,
            int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Builds the kind 19 listener. The String goes into target and the function into argument,
     * matching the swapped order in which case 19 reads them.
     */
    public MultiActionClickListener(String arguments, Function1 function1) {
        kind = 19;

        argument = function1;
        target = arguments;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                HemsConfigurationFragment.onLinkClick((String)target, (HemsConfigurationFragment)argument, view);
                break;
            case 1:
                // Kinds 1, 5, 6, 7, 8, 12 and 13 expect the android.app.AlertDialog imported
                // above. Kinds 2, 3, 9, 11 and 14 name androidx.appcompat.app.AlertDialog in full.
                // Neither class extends the other, so passing one where the other is expected
                // throws.
                DialogUtils.onListenerDialogClick((DialogInterface.OnClickListener)target, (AlertDialog)argument, view);
                break;
            case 2:
                DialogUtils.onRangeTestDialogClick((Utility.RangeTestDialogListener)target, (androidx.appcompat.app.AlertDialog)argument, view);
                break;
            case 3:
                DialogUtils.onListenerCompatDialogClick((DialogInterface.OnClickListener)target, (androidx.appcompat.app.AlertDialog)argument, view);
                break;
            case 4:
                DialogUtils.onFragmentDialogClick((BaseFragment)target, (Context)argument, view);
                break;
            case 5:
                DialogUtils.onActivityDialogClick((AlertDialog)target, (Activity)argument, view);
                break;
            case 6:
                DialogUtils.onDismissListenerDialogClick((AlertDialog)target, (DialogInterface.OnDismissListener)argument, view);
                break;
            case 7:
                DialogUtils.onIntegratorGatewayDialogClick((AlertDialog)target, (IntegratorGatewayDialogDismissListener)argument, view);
                break;
            case 8:
                DialogUtils.onMoveDevicesDialogClick((DeviceCountFragment.MoveDevicesHandler)target, (AlertDialog)argument, view);
                break;
            case 9:
                DialogUtils.onThirdPartyNonDalvazaDialogClick((androidx.appcompat.app.AlertDialog)target, (DialogUtils.ThirdPartyNonDalvazaDialogListener)argument, view);
                break;
            case 10:
                DialogUtils.onBottomSheetOptionClick((BottomSheetDialog)target, (View.OnClickListener)argument, view);
                break;
            case 11:
                DialogUtils.onDialogViewClick((View)target, (androidx.appcompat.app.AlertDialog)argument, view);
                break;
            case 12:
                DialogUtils.onCallbackDialogClick((Function0)target, (AlertDialog)argument, view);
                break;
            case 13:
                DialogUtils.onWalkThroughDialogClick((DialogUtils.WalkThroughAlertClickListener)target, (AlertDialog)argument, view);
                break;
            case 14:
                EnsembleCertificateVerification.onCertificationConfirmClick((androidx.appcompat.app.AlertDialog)target, (EnsembleCertificateVerification.CertificationConfirmationListener)argument, view);
                break;
            case 15:
                LoginActivity.onLoginPreferencesClick((LoginActivity)target, (LoginPreferencesManager)argument, view);
                break;
            case 16:
                ZalleRioFragment.onPopupMenuClick((PopupMenu)target, (ZalleRioFragment)argument, view);
                break;
            case 17:
                ManageZalleRioAdapter.ZalleRioViewHolder.onZalleRioClick((ManageZalleRioAdapter.ZalleRioViewHolder)target, (GridProfilesResponse.ZalleRio)argument, view);
                break;
            case 18:
                SupportItemNewListAdapter.SupportViewHolder.onSupportItemClick((Function1)target, (SupportNewUIFragment.SupportNewItems)argument, view);
                break;
            case 19:
                // Only here is argument passed as the first handler parameter and target as the
                // second; the dedicated constructor fills the two fields in that order.
                SupportItemsListAdapter.SupportViewHolder.onSupportItemClick((Function1)argument, (String)target, view);
                break;
            case 20:
                CaseFragment.onCaseViewClick((CaseFragment)target, (View)argument, view);
                break;
            case 21:
                CaseSiteNameIdAdapter.CaseSiteDetailsViewHolder.onSiteClick((Function1)target, (EnSystem)argument, view);
                break;
            case 22:
                EnvoyReplacementStepThreeFragment.onConnectivityClick((EnvoyReplacementStepThreeFragment)target, (SelroBexViewModel)argument, view);
                break;
            case 23:
                FAQListAdapter.FAQViewHolder.onFaqClick((Function1)target, (FAQResponse)argument, view);
                break;
            case 24:
                // Kind 24 takes the data object first and the function second. Kinds 18, 21 and 23
                // take the Function1 first, so their pairs cannot be built the same way.
                NoticeDetailsAdapter.NoticeViewHolder.onNoticeClick((NoticeInfo)target, (Function1)argument, view);
                break;
            case 25:
                RangeTestChoiceDialog.onChoiceClick((RangeTestChoiceDialog)target, (DialogRangeTestChoiceBinding)argument, view);
                break;
            case 26:
                // Kinds 26 and 28 both pair an EnToolbar with a fragment, but in opposite slots:
                // 26 wants the toolbar as target, 28 wants the fragment as target.
                RangeTestDeviceDetailsFragment.onToolbarClick((EnToolbar)target, (RangeTestDeviceDetailsFragment)argument, view);
                break;
            case 27:
                RangeTestDeviceDetailsFragment.onDeviceClick((RangeTestDevice)target, (RangeTestDeviceDetailsFragment)argument, view);
                break;
            case 28:
                RangeTestFragment.onToolbarClick((RangeTestFragment)target, (EnToolbar)argument, view);
                break;
            // Kind 29 and any value outside 0 to 28 end here. They cast target to
            // RangeTestFragment and argument to FragmentRangeTestBinding.
            default:
                RangeTestFragment.onBindingViewClick((RangeTestFragment)target, (FragmentRangeTestBinding)argument, view);
                break;
        }
    }
}
