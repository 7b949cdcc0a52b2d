/*
 * Gives a detail screen typed access to twenty-five child views, resolving each once so callers
 * read fields instead of repeating lookups. inflate creates the tree detached and hands it to
 * bind. bind resolves the ids in a fixed order, builds each row's nested binding right after that
 * row's view is found, and then passes everything to the constructor, which only stores it. An
 * instance exists only if every lookup succeeded, so each field is non-null; otherwise bind throws
 * a NullPointerException naming the first id it could not find.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;
import com.dalvaza.installer.view.refresh.ReloadFrameLayout;

/**
 * View binding for fragment_torrilia_detail. Five child rows are included layouts and are exposed as
 * nested LayoutDetailItemBinding objects rather than plain views.
 */
public final class FragmentTorriliaDetailBinding implements ViewBinding {
  /**
   * Private; callers reach it through getRoot, and bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btDeleteTorriLia;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Holds the binding built from the view found under R.id.layoutDetailId; the row view is not
   * kept in a field of its own here, and the same holds for the four row fields that follow.
   */
  @NonNull
  public final LayoutDetailItemBinding layoutDetailId;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailPartNo;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailSerialNo;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailSkuId;

  @NonNull
  public final LayoutDetailItemBinding layoutDetailStatus;

  @NonNull
  public final ReloadFrameLayout layoutPullToRefresh;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final ImageView subStatusIcon;

  @NonNull
  public final EnToolbar tbTorriliaDetail;

  @NonNull
  public final TextView tvDeviceStatus;

  @NonNull
  public final TextView tvEnvoy;

  @NonNull
  public final TextView tvEnvoyChange;

  @NonNull
  public final TextView tvEnvoyTitle;

  @NonNull
  public final TextView tvZalleRio;

  @NonNull
  public final TextView tvZalleRioState;

  @NonNull
  public final TextView tvZalleRioTitle;

  @NonNull
  public final TextView tvLastUpdate;

  @NonNull
  public final View view1;

  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  /**
   * Called only from bind, with values that all passed their null checks; it stores them and does
   * nothing else.
   */
  private FragmentTorriliaDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btDeleteTorriLia, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull LayoutDetailItemBinding layoutDetailId,
      @NonNull LayoutDetailItemBinding layoutDetailPartNo,
      @NonNull LayoutDetailItemBinding layoutDetailSerialNo,
      @NonNull LayoutDetailItemBinding layoutDetailSkuId,
      @NonNull LayoutDetailItemBinding layoutDetailStatus,
      @NonNull ReloadFrameLayout layoutPullToRefresh, @NonNull LinearLayout linearLayout2,
      @NonNull ScrollView scrollView, @NonNull ImageView subStatusIcon,
      @NonNull EnToolbar tbTorriliaDetail, @NonNull TextView tvDeviceStatus,
      @NonNull TextView tvEnvoy, @NonNull TextView tvEnvoyChange, @NonNull TextView tvEnvoyTitle,
      @NonNull TextView tvZalleRio, @NonNull TextView tvZalleRioState,
      @NonNull TextView tvZalleRioTitle, @NonNull TextView tvLastUpdate,
      @NonNull View view1, @NonNull View view2, @NonNull View view3,
      @NonNull View view4, @NonNull View view5) {
    this.rootView = rootView;
    this.btDeleteTorriLia = btDeleteTorriLia;
    this.connectionRibbonView = connectionRibbonView;
    this.layoutDetailId = layoutDetailId;
    this.layoutDetailPartNo = layoutDetailPartNo;
    this.layoutDetailSerialNo = layoutDetailSerialNo;
    this.layoutDetailSkuId = layoutDetailSkuId;
    this.layoutDetailStatus = layoutDetailStatus;
    this.layoutPullToRefresh = layoutPullToRefresh;
    this.linearLayout2 = linearLayout2;
    this.scrollView = scrollView;
    this.subStatusIcon = subStatusIcon;
    this.tbTorriliaDetail = tbTorriliaDetail;
    this.tvDeviceStatus = tvDeviceStatus;
    this.tvEnvoy = tvEnvoy;
    this.tvEnvoyChange = tvEnvoyChange;
    this.tvEnvoyTitle = tvEnvoyTitle;
    this.tvZalleRio = tvZalleRio;
    this.tvZalleRioState = tvZalleRioState;
    this.tvZalleRioTitle = tvZalleRioTitle;
    this.tvLastUpdate = tvLastUpdate;
    this.view1 = view1;
    this.view2 = view2;
    this.view3 = view3;
    this.view4 = view4;
    this.view5 = view5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTorriliaDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the tree while still applying the parent's
    // layout parameters; attaching is done by hand below, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_torrilia_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTorriliaDetailBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out of this block with id still set to the failed id, and no
    // later id is checked. For example, if tvEnvoy is missing, the thirteen lookups before it
    // succeed, including all five row bindings; the break leaves id as R.id.tvEnvoy, and the
    // thrown message names that resource.
    missingId: {
      id = R.id.btDeleteTorriLia;
      // Searches rootView's descendants rather than rootView itself, and the result is cast to the
      // declared type, so a view of another class under this id fails with ClassCastException.
      AppCompatButton btDeleteTorriLia = ViewBindings.findChildViewById(rootView, id);
      if (btDeleteTorriLia == null) {
        break missingId;
      }

      id = R.id.connectionRibbonView;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      id = R.id.layoutDetailId;
      // The row is fetched as a plain View because only its presence is checked here; its typed
      // access comes from the nested bind call that follows.
      View layoutDetailId = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailId == null) {
        break missingId;
      }
      // The nested bind runs before any later id of this layout is checked, so anything it throws
      // leaves this method before the remaining lookups and the final message are reached.
      LayoutDetailItemBinding binding_layoutDetailId = LayoutDetailItemBinding.bind(layoutDetailId);

      id = R.id.layoutDetailPartNo;
      View layoutDetailPartNo = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailPartNo == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailPartNo = LayoutDetailItemBinding.bind(layoutDetailPartNo);

      id = R.id.layoutDetailSerialNo;
      View layoutDetailSerialNo = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailSerialNo == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailSerialNo = LayoutDetailItemBinding.bind(layoutDetailSerialNo);

      id = R.id.layoutDetailSkuId;
      View layoutDetailSkuId = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailSkuId == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailSkuId = LayoutDetailItemBinding.bind(layoutDetailSkuId);

      id = R.id.layoutDetailStatus;
      View layoutDetailStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutDetailStatus == null) {
        break missingId;
      }
      LayoutDetailItemBinding binding_layoutDetailStatus = LayoutDetailItemBinding.bind(layoutDetailStatus);

      id = R.id.layoutPullToRefresh;
      ReloadFrameLayout layoutPullToRefresh = ViewBindings.findChildViewById(rootView, id);
      if (layoutPullToRefresh == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      // This id constant comes from the androidx.transition library's R class rather than the
      // app's R, so the layout's ScrollView must carry that id for the lookup to find it.
      id = androidx.transition.R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.subStatusIcon;
      ImageView subStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (subStatusIcon == null) {
        break missingId;
      }

      id = R.id.tbTorriliaDetail;
      EnToolbar tbTorriliaDetail = ViewBindings.findChildViewById(rootView, id);
      if (tbTorriliaDetail == null) {
        break missingId;
      }

      id = R.id.tvDeviceStatus;
      TextView tvDeviceStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceStatus == null) {
        break missingId;
      }

      id = R.id.tvEnvoy;
      TextView tvEnvoy = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoy == null) {
        break missingId;
      }

      id = R.id.tvEnvoyChange;
      TextView tvEnvoyChange = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyChange == null) {
        break missingId;
      }

      id = R.id.tvEnvoyTitle;
      TextView tvEnvoyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEnvoyTitle == null) {
        break missingId;
      }

      id = R.id.tvZalleRio;
      TextView tvZalleRio = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRio == null) {
        break missingId;
      }

      id = R.id.tvZalleRioState;
      TextView tvZalleRioState = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioState == null) {
        break missingId;
      }

      id = R.id.tvZalleRioTitle;
      TextView tvZalleRioTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvZalleRioTitle == null) {
        break missingId;
      }

      id = R.id.tvLastUpdate;
      TextView tvLastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tvLastUpdate == null) {
        break missingId;
      }

      // The five plain views are looked up last, so one of them is reported missing only when
      // every view above was found.
      id = R.id.view1;
      View view1 = ViewBindings.findChildViewById(rootView, id);
      if (view1 == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      // Reached only after all twenty-five lookups; the nested row bindings are passed in place of
      // their views, and the root cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new FragmentTorriliaDetailBinding((ConstraintLayout) rootView, btDeleteTorriLia,
          connectionRibbonView, binding_layoutDetailId, binding_layoutDetailPartNo,
          binding_layoutDetailSerialNo, binding_layoutDetailSkuId, binding_layoutDetailStatus,
          layoutPullToRefresh, linearLayout2, scrollView, subStatusIcon, tbTorriliaDetail,
          tvDeviceStatus, tvEnvoy, tvEnvoyChange, tvEnvoyTitle, tvZalleRio, tvZalleRioState,
          tvZalleRioTitle, tvLastUpdate, view1, view2, view3,
          view4, view5);
    }
    // id still holds the value set just before the failed lookup, so the message names the first
    // missing view in lookup order, in the package:type/name form returned by getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
