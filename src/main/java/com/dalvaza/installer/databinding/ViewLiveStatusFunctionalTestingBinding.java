/*
 * Wraps a layout whose root is a CardView in an object that holds typed references to 23
 * descendant views, plus the root. The static bind looks each descendant up by resource id in a
 * fixed order and stops at the first one that is absent, throwing a NullPointerException that
 * names its id. If every lookup succeeds, bind passes all references to the private constructor.
 * Every field is final and assigned once there, and getRoot returns the card itself.
 */
package com.dalvaza.installer.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.TimerView;

public final class ViewLiveStatusFunctionalTestingBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; bind assigns this same view to cardviewFT as well, so the two
     * fields always refer to one object.
     */
    @NonNull
    private final CardView rootView;

    @NonNull
    public final ImageView btnImage;

    @NonNull
    public final TextView btnText;

    @NonNull
    public final AppCompatButton btnTryAgainDischargeLoading;

    /**
     * Not looked up by id: bind assigns the root card here, so cardviewFT == getRoot() for every
     * instance.
     */
    @NonNull
    public final CardView cardviewFT;

    @NonNull
    public final CheckBox checkBoxFT;

    @NonNull
    public final View dividerView;

    @NonNull
    public final ImageView imgFTDone;

    @NonNull
    public final AppCompatImageView ivDischargeLoading;

    @NonNull
    public final ConstraintLayout layoutFTComplete;

    @NonNull
    public final ConstraintLayout layoutFTContainer;

    @NonNull
    public final ConstraintLayout layoutFTTimer;

    @NonNull
    public final ConstraintLayout layoutFunctionalTesting;

    @NonNull
    public final ProgressBar progressDischargeLoading;

    @NonNull
    public final RecyclerView recyclerFunctionalTest;

    @NonNull
    public final View statusDividerView;

    @NonNull
    public final TimerView timerView;

    @NonNull
    public final AppCompatTextView tvDischargeLoading;

    @NonNull
    public final AppCompatTextView tvFT;

    @NonNull
    public final LinearLayout tvFTBottomButton;

    @NonNull
    public final AppCompatTextView tvFTComplete;

    @NonNull
    public final AppCompatTextView tvFTCompleteSubText;

    @NonNull
    public final AppCompatTextView tvFTHeader;

    @NonNull
    public final AppCompatTextView tvFTTimerHeader;

    @NonNull
    public final AppCompatTextView yellowBoxFT;

    /**
     * Only bind calls this constructor, so every instance has passed all lookups. Arguments are
     * matched by position, and many share a type (seven are AppCompatTextView), so swapping two at
     * the call in bind would still compile but bind fields to the wrong views.
     */
    private ViewLiveStatusFunctionalTestingBinding(@NonNull CardView rootView,
            @NonNull ImageView btnImage, @NonNull TextView btnText,
            @NonNull AppCompatButton btnTryAgainDischargeLoading, @NonNull CardView cardviewFT,
            @NonNull CheckBox checkBoxFT, @NonNull View dividerView, @NonNull ImageView imgFTDone,
            @NonNull AppCompatImageView ivDischargeLoading,
            @NonNull ConstraintLayout layoutFTComplete,
            @NonNull ConstraintLayout layoutFTContainer,
            @NonNull ConstraintLayout layoutFTTimer,
            @NonNull ConstraintLayout layoutFunctionalTesting,
            @NonNull ProgressBar progressDischargeLoading,
            @NonNull RecyclerView recyclerFunctionalTest, @NonNull View statusDividerView,
            @NonNull TimerView timerView, @NonNull AppCompatTextView tvDischargeLoading,
            @NonNull AppCompatTextView tvFT, @NonNull LinearLayout tvFTBottomButton,
            @NonNull AppCompatTextView tvFTComplete, @NonNull AppCompatTextView tvFTCompleteSubText,
            @NonNull AppCompatTextView tvFTHeader, @NonNull AppCompatTextView tvFTTimerHeader,
            @NonNull AppCompatTextView yellowBoxFT) {
        this.rootView = rootView;
        this.btnImage = btnImage;
        this.btnText = btnText;
        this.btnTryAgainDischargeLoading = btnTryAgainDischargeLoading;
        this.cardviewFT = cardviewFT;
        this.checkBoxFT = checkBoxFT;
        this.dividerView = dividerView;
        this.imgFTDone = imgFTDone;
        this.ivDischargeLoading = ivDischargeLoading;
        this.layoutFTComplete = layoutFTComplete;
        this.layoutFTContainer = layoutFTContainer;
        this.layoutFTTimer = layoutFTTimer;
        this.layoutFunctionalTesting = layoutFunctionalTesting;
        this.progressDischargeLoading = progressDischargeLoading;
        this.recyclerFunctionalTest = recyclerFunctionalTest;
        this.statusDividerView = statusDividerView;
        this.timerView = timerView;
        this.tvDischargeLoading = tvDischargeLoading;
        this.tvFT = tvFT;
        this.tvFTBottomButton = tvFTBottomButton;
        this.tvFTComplete = tvFTComplete;
        this.tvFTCompleteSubText = tvFTCompleteSubText;
        this.tvFTHeader = tvFTHeader;
        this.tvFTTimerHeader = tvFTTimerHeader;
        this.yellowBoxFT = yellowBoxFT;
    }

    /**
     * Satisfies ViewBinding with the covariant CardView type, so callers need no cast to reach
     * card-specific methods.
     */
    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    /**
     * Expects an already inflated CardView that contains every required id; it only finds views
     * and inflates nothing.
     */
    @NonNull
    public static ViewLiveStatusFunctionalTestingBinding bind(@NonNull View rootView) {
        // Each lookup records its id so the failure message can name the missing view.
        int id;
        // Labeled block: a failed lookup breaks out to the error path below, and full success
        // returns from inside, so code after the block runs only when a view is missing.
        missingId: {
            id = R.id.btnImage;
            // findChildViewById returns null when the id is absent. Its return type is generic, so
            // a view that has this id but a different class would throw ClassCastException at this
            // assignment rather than yield null.
            ImageView btnImage = ViewBindings.findChildViewById(rootView, id);
            if (btnImage == null) {
                break missingId;
            }

            id = R.id.btnText;
            TextView btnText = ViewBindings.findChildViewById(rootView, id);
            if (btnText == null) {
                break missingId;
            }

            id = R.id.btnTryAgainDischargeLoading;
            AppCompatButton btnTryAgainDischargeLoading = ViewBindings.findChildViewById(rootView, id);
            if (btnTryAgainDischargeLoading == null) {
                break missingId;
            }

            // The card is the root itself, so it is taken by cast rather than by id lookup. A root
            // that is not a CardView throws ClassCastException here, after only the first three
            // lookups have run.
            CardView cardviewFT = (CardView) rootView;

            // From here on, each lookup repeats the same pattern: set id first, so a null result
            // leaves id naming the view that was not found.
            id = R.id.checkBoxFT;
            CheckBox checkBoxFT = ViewBindings.findChildViewById(rootView, id);
            if (checkBoxFT == null) {
                break missingId;
            }

            id = R.id.dividerView;
            View dividerView = ViewBindings.findChildViewById(rootView, id);
            if (dividerView == null) {
                break missingId;
            }

            id = R.id.imgFTDone;
            ImageView imgFTDone = ViewBindings.findChildViewById(rootView, id);
            if (imgFTDone == null) {
                break missingId;
            }

            id = R.id.ivDischargeLoading;
            AppCompatImageView ivDischargeLoading = ViewBindings.findChildViewById(rootView, id);
            if (ivDischargeLoading == null) {
                break missingId;
            }

            id = R.id.layoutFTComplete;
            ConstraintLayout layoutFTComplete = ViewBindings.findChildViewById(rootView, id);
            if (layoutFTComplete == null) {
                break missingId;
            }

            id = R.id.layoutFTContainer;
            ConstraintLayout layoutFTContainer = ViewBindings.findChildViewById(rootView, id);
            if (layoutFTContainer == null) {
                break missingId;
            }

            id = R.id.layoutFTTimer;
            ConstraintLayout layoutFTTimer = ViewBindings.findChildViewById(rootView, id);
            if (layoutFTTimer == null) {
                break missingId;
            }

            id = R.id.layoutFunctionalTesting;
            ConstraintLayout layoutFunctionalTesting = ViewBindings.findChildViewById(rootView, id);
            if (layoutFunctionalTesting == null) {
                break missingId;
            }

            id = R.id.progressDischargeLoading;
            ProgressBar progressDischargeLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressDischargeLoading == null) {
                break missingId;
            }

            id = R.id.recyclerFunctionalTest;
            RecyclerView recyclerFunctionalTest = ViewBindings.findChildViewById(rootView, id);
            if (recyclerFunctionalTest == null) {
                break missingId;
            }

            id = R.id.statusDividerView;
            View statusDividerView = ViewBindings.findChildViewById(rootView, id);
            if (statusDividerView == null) {
                break missingId;
            }

            // TimerView is a type from the app's own package; the lookup and null check work the
            // same as for the framework widgets.
            id = R.id.timerView;
            TimerView timerView = ViewBindings.findChildViewById(rootView, id);
            if (timerView == null) {
                break missingId;
            }

            id = R.id.tvDischargeLoading;
            AppCompatTextView tvDischargeLoading = ViewBindings.findChildViewById(rootView, id);
            if (tvDischargeLoading == null) {
                break missingId;
            }

            id = R.id.tvFT;
            AppCompatTextView tvFT = ViewBindings.findChildViewById(rootView, id);
            if (tvFT == null) {
                break missingId;
            }

            id = R.id.tvFTBottomButton;
            LinearLayout tvFTBottomButton = ViewBindings.findChildViewById(rootView, id);
            if (tvFTBottomButton == null) {
                break missingId;
            }

            id = R.id.tvFTComplete;
            AppCompatTextView tvFTComplete = ViewBindings.findChildViewById(rootView, id);
            if (tvFTComplete == null) {
                break missingId;
            }

            id = R.id.tvFTCompleteSubText;
            AppCompatTextView tvFTCompleteSubText = ViewBindings.findChildViewById(rootView, id);
            if (tvFTCompleteSubText == null) {
                break missingId;
            }

            id = R.id.tvFTHeader;
            AppCompatTextView tvFTHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvFTHeader == null) {
                break missingId;
            }

            id = R.id.tvFTTimerHeader;
            AppCompatTextView tvFTTimerHeader = ViewBindings.findChildViewById(rootView, id);
            if (tvFTTimerHeader == null) {
                break missingId;
            }

            // Last required lookup; passing this check means all 23 descendants were found.
            id = R.id.yellowBoxFT;
            AppCompatTextView yellowBoxFT = ViewBindings.findChildViewById(rootView, id);
            if (yellowBoxFT == null) {
                break missingId;
            }

            // rootView is cast again for the first argument, and cardviewFT is that same cast
            // view, so both fields receive the root.
            return new ViewLiveStatusFunctionalTestingBinding((CardView) rootView, btnImage,
                    btnText, btnTryAgainDischargeLoading, cardviewFT, checkBoxFT, dividerView,
                    imgFTDone, ivDischargeLoading, layoutFTComplete, layoutFTContainer,
                    layoutFTTimer, layoutFunctionalTesting, progressDischargeLoading,
                    recyclerFunctionalTest, statusDividerView, timerView, tvDischargeLoading, tvFT,
                    tvFTBottomButton, tvFTComplete, tvFTCompleteSubText, tvFTHeader,
                    tvFTTimerHeader, yellowBoxFT);
        }
        // Reached only through a break. id still holds the first missing view's id; for example,
        // if checkBoxFT is absent, id is R.id.checkBoxFT, and the views after it are never
        // searched. getResourceName turns the integer into its readable package:type/entry form.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view surfaces as a NullPointerException at bind time, so a layout mismatch
        // fails fast instead of leaving a null field to fail later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
