/*
 * Binds the dialog_bottom_smart_control_mode layout, a ConstraintLayout root with 26 public
 * fields: buttons, check boxes, a seek bar, text inputs, linear and constraint containers, plain
 * views, text views and three nested sections. bind looks them up by id in field order; the three
 * nested sections are found as plain views and handed to LayoutModeDetailsLoadControlBinding.bind,
 * so those fields hold nested bindings. The first id that returns null stops bind with a
 * NullPointerException naming it, and instances are built only through bind, reached directly or
 * from inflate.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.CustomEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogBottomSmartControlModeBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed only as View, like divider and ivIndicatorBatterySoc, so these fields expose just View
     * methods without a cast.
     */
    @NonNull
    public final View bottomDivider;

    /**
     * The typed lookup in bind casts to AppCompatButton, so a view of another class under this id
     * throws ClassCastException instead of binding.
     */
    @NonNull
    public final AppCompatButton btApply;

    @NonNull
    public final AppCompatButton btCancel;

    /**
     * Plain platform CheckBox fields; bind only finds them and leaves their checked state as the
     * layout set it.
     */
    @NonNull
    public final CheckBox cbBattery;

    @NonNull
    public final CheckBox cbGenerator;

    @NonNull
    public final ConstraintLayout clBatteryLayoutDetails;

    /**
     * First of three fields of the same nested binding type; each wraps a different root view,
     * found by its own id.
     */
    @NonNull
    public final LayoutModeDetailsLoadControlBinding clBatteryModeDetails;

    @NonNull
    public final ConstraintLayout clBatterySoc;

    @NonNull
    public final LayoutModeDetailsLoadControlBinding clGeneratorModeDetails;

    @NonNull
    public final LayoutModeDetailsLoadControlBinding clScheduledModeDetails;

    @NonNull
    public final View divider;

    /**
     * CustomEditText is the app's own view class; the typed lookup fails with ClassCastException
     * if the layout puts another EditText class under this id.
     */
    @NonNull
    public final CustomEditText etEndTime;

    @NonNull
    public final CustomEditText etStartTime;

    @NonNull
    public final View ivIndicatorBatterySoc;

    /**
     * Five LinearLayout fields; bind leaves their visibility as the layout inflated it.
     */
    @NonNull
    public final LinearLayout llAdvancedLayout;

    @NonNull
    public final LinearLayout llBatteryLayout;

    @NonNull
    public final LinearLayout llGeneratorMode;

    @NonNull
    public final LinearLayout llQuietTimeSchedule;

    @NonNull
    public final LinearLayout llScheduleLayout;

    /**
     * Its range and progress come from the layout, not from this class.
     */
    @NonNull
    public final AppCompatSeekBar sbBatterySoc;

    /**
     * TextInputLayout fields paired by name with etEndTime and etStartTime; bind looks them up
     * separately and does not check that each edit text sits inside its wrapper.
     */
    @NonNull
    public final TextInputLayout tilEndTime;

    @NonNull
    public final TextInputLayout tilStartTime;

    @NonNull
    public final AppCompatTextView tvAdvancedTitle;

    /**
     * Typed as AppCompatTextView, so a plain TextView in the layout under these ids would fail the
     * typed assignment in bind.
     */
    @NonNull
    public final AppCompatTextView tvBatteryModeFooter;

    @NonNull
    public final AppCompatTextView tvScheduledModeWarning;

    @NonNull
    public final AppCompatTextView tvTitle;

    /**
     * Private; takes the root first and then every field in declaration order, which is also the
     * order bind passes them.
     */
    private DialogBottomSmartControlModeBinding(@NonNull ConstraintLayout rootView,
            @NonNull View bottomDivider, @NonNull AppCompatButton btApply,
            @NonNull AppCompatButton btCancel, @NonNull CheckBox cbBattery,
            @NonNull CheckBox cbGenerator, @NonNull ConstraintLayout clBatteryLayoutDetails,
            @NonNull LayoutModeDetailsLoadControlBinding clBatteryModeDetails,
            @NonNull ConstraintLayout clBatterySoc,
            @NonNull LayoutModeDetailsLoadControlBinding clGeneratorModeDetails,
            @NonNull LayoutModeDetailsLoadControlBinding clScheduledModeDetails,
            @NonNull View divider, @NonNull CustomEditText etEndTime,
            @NonNull CustomEditText etStartTime, @NonNull View ivIndicatorBatterySoc,
            @NonNull LinearLayout llAdvancedLayout, @NonNull LinearLayout llBatteryLayout,
            @NonNull LinearLayout llGeneratorMode, @NonNull LinearLayout llQuietTimeSchedule,
            @NonNull LinearLayout llScheduleLayout, @NonNull AppCompatSeekBar sbBatterySoc,
            @NonNull TextInputLayout tilEndTime, @NonNull TextInputLayout tilStartTime,
            @NonNull AppCompatTextView tvAdvancedTitle,
            @NonNull AppCompatTextView tvBatteryModeFooter,
            @NonNull AppCompatTextView tvScheduledModeWarning, @NonNull AppCompatTextView tvTitle) {
        // Assignments only; nothing here validates the arguments, so the non-null guarantee rests
        // on bind.
        this.rootView = rootView;
        this.bottomDivider = bottomDivider;
        this.btApply = btApply;
        this.btCancel = btCancel;
        this.cbBattery = cbBattery;
        this.cbGenerator = cbGenerator;
        this.clBatteryLayoutDetails = clBatteryLayoutDetails;
        this.clBatteryModeDetails = clBatteryModeDetails;
        this.clBatterySoc = clBatterySoc;
        this.clGeneratorModeDetails = clGeneratorModeDetails;
        this.clScheduledModeDetails = clScheduledModeDetails;
        this.divider = divider;
        this.etEndTime = etEndTime;
        this.etStartTime = etStartTime;
        this.ivIndicatorBatterySoc = ivIndicatorBatterySoc;
        this.llAdvancedLayout = llAdvancedLayout;
        this.llBatteryLayout = llBatteryLayout;
        this.llGeneratorMode = llGeneratorMode;
        this.llQuietTimeSchedule = llQuietTimeSchedule;
        this.llScheduleLayout = llScheduleLayout;
        this.sbBatterySoc = sbBatterySoc;
        this.tilEndTime = tilEndTime;
        this.tilStartTime = tilStartTime;
        this.tvAdvancedTitle = tvAdvancedTitle;
        this.tvBatteryModeFooter = tvBatteryModeFooter;
        this.tvScheduledModeWarning = tvScheduledModeWarning;
        this.tvTitle = tvTitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        // Returns the ConstraintLayout given to the constructor, which is the view bind was called
        // with.
        return rootView;
    }

    @NonNull
    public static DialogBottomSmartControlModeBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params for the root only; attaching happens below and needs a
        // non-null parent when the flag is true.
        View root = inflater.inflate(R.layout.dialog_bottom_smart_control_mode, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBottomSmartControlModeBinding bind(@NonNull View rootView) {
        // Any missing view leaves the block with its id for the error below.
        int id;
        // Lookups follow field order, from bottomDivider to tvTitle; with 26 checks, only the
        // first missing id is reported, so fixing one error can expose the next on a later run.
        missingId: {
            id = R.id.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = R.id.btApply;
            AppCompatButton btApply = ViewBindings.findChildViewById(rootView, id);
            if (btApply == null) {
                break missingId;
            }

            id = R.id.btCancel;
            AppCompatButton btCancel = ViewBindings.findChildViewById(rootView, id);
            if (btCancel == null) {
                break missingId;
            }

            id = R.id.cbBattery;
            CheckBox cbBattery = ViewBindings.findChildViewById(rootView, id);
            if (cbBattery == null) {
                break missingId;
            }

            id = R.id.cbGenerator;
            CheckBox cbGenerator = ViewBindings.findChildViewById(rootView, id);
            if (cbGenerator == null) {
                break missingId;
            }

            id = R.id.clBatteryLayoutDetails;
            ConstraintLayout clBatteryLayoutDetails = ViewBindings.findChildViewById(rootView, id);
            if (clBatteryLayoutDetails == null) {
                break missingId;
            }

            id = R.id.clBatteryModeDetails;
            View clBatteryModeDetails = ViewBindings.findChildViewById(rootView, id);
            if (clBatteryModeDetails == null) {
                break missingId;
            }
            // The nested binding is created as soon as its root is found, before clBatterySoc and
            // the later ids are checked; if a later id is missing, this object is dropped with the
            // exception.
            LayoutModeDetailsLoadControlBinding binding_clBatteryModeDetails = LayoutModeDetailsLoadControlBinding.bind(clBatteryModeDetails);

            id = R.id.clBatterySoc;
            ConstraintLayout clBatterySoc = ViewBindings.findChildViewById(rootView, id);
            if (clBatterySoc == null) {
                break missingId;
            }

            id = R.id.clGeneratorModeDetails;
            View clGeneratorModeDetails = ViewBindings.findChildViewById(rootView, id);
            if (clGeneratorModeDetails == null) {
                break missingId;
            }
            // The generator section uses the same nested binding class, so its inner fields have
            // the same names as the battery section's; only the root view differs.
            LayoutModeDetailsLoadControlBinding binding_clGeneratorModeDetails = LayoutModeDetailsLoadControlBinding.bind(clGeneratorModeDetails);

            id = R.id.clScheduledModeDetails;
            View clScheduledModeDetails = ViewBindings.findChildViewById(rootView, id);
            if (clScheduledModeDetails == null) {
                break missingId;
            }
            // Third and last nested section; every lookup after this one yields a plain view
            // field.
            LayoutModeDetailsLoadControlBinding binding_clScheduledModeDetails = LayoutModeDetailsLoadControlBinding.bind(clScheduledModeDetails);

            id = R.id.divider;
            View divider = ViewBindings.findChildViewById(rootView, id);
            if (divider == null) {
                break missingId;
            }

            id = R.id.etEndTime;
            // Lookups follow alphabetical field order, which is why etEndTime comes before
            // etStartTime; this order says nothing about the layout itself.
            CustomEditText etEndTime = ViewBindings.findChildViewById(rootView, id);
            if (etEndTime == null) {
                break missingId;
            }

            id = R.id.etStartTime;
            CustomEditText etStartTime = ViewBindings.findChildViewById(rootView, id);
            if (etStartTime == null) {
                break missingId;
            }

            id = R.id.ivIndicatorBatterySoc;
            View ivIndicatorBatterySoc = ViewBindings.findChildViewById(rootView, id);
            if (ivIndicatorBatterySoc == null) {
                break missingId;
            }

            id = R.id.llAdvancedLayout;
            LinearLayout llAdvancedLayout = ViewBindings.findChildViewById(rootView, id);
            if (llAdvancedLayout == null) {
                break missingId;
            }

            id = R.id.llBatteryLayout;
            LinearLayout llBatteryLayout = ViewBindings.findChildViewById(rootView, id);
            if (llBatteryLayout == null) {
                break missingId;
            }

            id = R.id.llGeneratorMode;
            LinearLayout llGeneratorMode = ViewBindings.findChildViewById(rootView, id);
            if (llGeneratorMode == null) {
                break missingId;
            }

            id = R.id.llQuietTimeSchedule;
            LinearLayout llQuietTimeSchedule = ViewBindings.findChildViewById(rootView, id);
            if (llQuietTimeSchedule == null) {
                break missingId;
            }

            id = R.id.llScheduleLayout;
            LinearLayout llScheduleLayout = ViewBindings.findChildViewById(rootView, id);
            if (llScheduleLayout == null) {
                break missingId;
            }

            id = R.id.sbBatterySoc;
            // If the view under this id is found but is not an AppCompatSeekBar, the assignment
            // throws ClassCastException instead of reaching the NullPointerException path.
            AppCompatSeekBar sbBatterySoc = ViewBindings.findChildViewById(rootView, id);
            if (sbBatterySoc == null) {
                break missingId;
            }

            id = R.id.tilEndTime;
            TextInputLayout tilEndTime = ViewBindings.findChildViewById(rootView, id);
            if (tilEndTime == null) {
                break missingId;
            }

            id = R.id.tilStartTime;
            TextInputLayout tilStartTime = ViewBindings.findChildViewById(rootView, id);
            if (tilStartTime == null) {
                break missingId;
            }

            id = R.id.tvAdvancedTitle;
            AppCompatTextView tvAdvancedTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvAdvancedTitle == null) {
                break missingId;
            }

            id = R.id.tvBatteryModeFooter;
            AppCompatTextView tvBatteryModeFooter = ViewBindings.findChildViewById(rootView, id);
            if (tvBatteryModeFooter == null) {
                break missingId;
            }

            id = R.id.tvScheduledModeWarning;
            AppCompatTextView tvScheduledModeWarning = ViewBindings.findChildViewById(rootView, id);
            if (tvScheduledModeWarning == null) {
                break missingId;
            }

            id = R.id.tvTitle;
            AppCompatTextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            // Builds the binding only after all 26 lookups succeed; the root cast throws
            // ClassCastException for any root that is not a ConstraintLayout.
            return new DialogBottomSmartControlModeBinding((ConstraintLayout) rootView, bottomDivider,
                    btApply, btCancel, cbBattery, cbGenerator, clBatteryLayoutDetails,
                    binding_clBatteryModeDetails, clBatterySoc, binding_clGeneratorModeDetails,
                    binding_clScheduledModeDetails, divider, etEndTime, etStartTime,
                    ivIndicatorBatterySoc, llAdvancedLayout, llBatteryLayout, llGeneratorMode,
                    llQuietTimeSchedule, llScheduleLayout, sbBatterySoc, tilEndTime, tilStartTime,
                    tvAdvancedTitle, tvBatteryModeFooter, tvScheduledModeWarning, tvTitle);
        }
        // For example, if every lookup up to tvScheduledModeWarning succeeds but tvTitle is
        // absent, id still holds R.id.tvTitle and the message ends with its name in
        // package:id/tvTitle form.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
