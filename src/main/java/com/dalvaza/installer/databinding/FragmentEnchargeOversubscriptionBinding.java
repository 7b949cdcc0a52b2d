/*
 * Wraps one inflated fragment_encharge_oversubscription layout and gives typed access to
 * thirty-one views as final public fields. Thirty of them are found by id among the root's
 * descendants; the remaining one, containerEnchargeOversubscription, is the root itself. Callers
 * either use inflate, which builds the tree and passes it to bind, or call bind on a tree they
 * already own. bind checks each lookup in turn and only calls the private constructor once none
 * came back null; otherwise it throws with the resource name of the first missing id. The fields
 * are never reassigned, so they stay bound to the root passed to bind.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;
import com.dalvaza.installer.view.custom.ConnectionRibbonView;
import com.dalvaza.installer.view.custom.EnToolbar;

public final class FragmentEnchargeOversubscriptionBinding implements ViewBinding {
  /**
   * Backing field for getRoot; it holds the same object as containerEnchargeOversubscription.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btDone;

  @NonNull
  public final ConnectionRibbonView connectionRibbonView;

  /**
   * Not looked up by id, because it is the root view cast to ConstraintLayout, so writes through
   * this field and through getRoot affect the same view.
   */
  @NonNull
  public final ConstraintLayout containerEnchargeOversubscription;

  @NonNull
  public final AppCompatEditText etAdditionalStorageBreakerSize;

  @NonNull
  public final AppCompatEditText etCombinerStoragePort1BreakerSize;

  @NonNull
  public final AppCompatEditText etCombinerStoragePort1Size;

  @NonNull
  public final AppCompatEditText etCombinerStoragePort2BreakerSize;

  @NonNull
  public final AppCompatEditText etCombinerStoragePort2Size;

  @NonNull
  public final AppCompatEditText etStorageBreakerSize;

  /**
   * A ConstraintLayout Guideline is still a View with an id, so bind finds it and requires it like
   * every other child.
   */
  @NonNull
  public final Guideline guilelineMiddle;

  @NonNull
  public final ConstraintLayout llAdditionalStorageBreakerSize;

  @NonNull
  public final ConstraintLayout llCombinerStoragePort1;

  @NonNull
  public final ConstraintLayout llCombinerStoragePort1BreakerSize;

  @NonNull
  public final ConstraintLayout llCombinerStoragePort2;

  @NonNull
  public final ConstraintLayout llCombinerStoragePort2BreakerSize;

  @NonNull
  public final ConstraintLayout llStorageBreakerSize;

  /**
   * Both scroll views are required by bind, even though the layout holds two separate ones.
   */
  @NonNull
  public final ScrollView svEnchargeOversubscription;

  @NonNull
  public final ScrollView svEnchargeOversubscriptionForCombiner;

  @NonNull
  public final EnToolbar tbEnchargeOversubscription;

  @NonNull
  public final TextView tvAdditionalStorageBreakerSizeDesc;

  @NonNull
  public final TextView tvAdditionalStoragePort;

  @NonNull
  public final AppCompatTextView tvBreakerSize;

  @NonNull
  public final AppCompatTextView tvCombinerBreakerSize;

  @NonNull
  public final TextView tvCombinerStoragePort1BreakerSizeDesc;

  @NonNull
  public final TextView tvCombinerStoragePort1Desc;

  @NonNull
  public final TextView tvCombinerStoragePort2BreakerSizeDesc;

  @NonNull
  public final TextView tvCombinerStoragePort2Desc;

  @NonNull
  public final TextView tvDERInstruction;

  @NonNull
  public final TextView tvStorageBreakerSizeDesc;

  @NonNull
  public final AppCompatTextView tvStorageCapacity;

  @NonNull
  public final TextView tvStoragePort;

  /**
   * Private so that the only way to get an instance is bind, after all thirty lookups have
   * returned non-null views.
   */
  private FragmentEnchargeOversubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btDone, @NonNull ConnectionRibbonView connectionRibbonView,
      @NonNull ConstraintLayout containerEnchargeOversubscription,
      @NonNull AppCompatEditText etAdditionalStorageBreakerSize,
      @NonNull AppCompatEditText etCombinerStoragePort1BreakerSize,
      @NonNull AppCompatEditText etCombinerStoragePort1Size,
      @NonNull AppCompatEditText etCombinerStoragePort2BreakerSize,
      @NonNull AppCompatEditText etCombinerStoragePort2Size,
      @NonNull AppCompatEditText etStorageBreakerSize, @NonNull Guideline guilelineMiddle,
      @NonNull ConstraintLayout llAdditionalStorageBreakerSize,
      @NonNull ConstraintLayout llCombinerStoragePort1,
      @NonNull ConstraintLayout llCombinerStoragePort1BreakerSize,
      @NonNull ConstraintLayout llCombinerStoragePort2,
      @NonNull ConstraintLayout llCombinerStoragePort2BreakerSize,
      @NonNull ConstraintLayout llStorageBreakerSize,
      @NonNull ScrollView svEnchargeOversubscription,
      @NonNull ScrollView svEnchargeOversubscriptionForCombiner,
      @NonNull EnToolbar tbEnchargeOversubscription,
      @NonNull TextView tvAdditionalStorageBreakerSizeDesc,
      @NonNull TextView tvAdditionalStoragePort, @NonNull AppCompatTextView tvBreakerSize,
      @NonNull AppCompatTextView tvCombinerBreakerSize,
      @NonNull TextView tvCombinerStoragePort1BreakerSizeDesc,
      @NonNull TextView tvCombinerStoragePort1Desc,
      @NonNull TextView tvCombinerStoragePort2BreakerSizeDesc,
      @NonNull TextView tvCombinerStoragePort2Desc, @NonNull TextView tvDERInstruction,
      @NonNull TextView tvStorageBreakerSizeDesc, @NonNull AppCompatTextView tvStorageCapacity,
      @NonNull TextView tvStoragePort) {
    this.rootView = rootView;
    this.btDone = btDone;
    this.connectionRibbonView = connectionRibbonView;
    this.containerEnchargeOversubscription = containerEnchargeOversubscription;
    this.etAdditionalStorageBreakerSize = etAdditionalStorageBreakerSize;
    this.etCombinerStoragePort1BreakerSize = etCombinerStoragePort1BreakerSize;
    this.etCombinerStoragePort1Size = etCombinerStoragePort1Size;
    this.etCombinerStoragePort2BreakerSize = etCombinerStoragePort2BreakerSize;
    this.etCombinerStoragePort2Size = etCombinerStoragePort2Size;
    this.etStorageBreakerSize = etStorageBreakerSize;
    this.guilelineMiddle = guilelineMiddle;
    this.llAdditionalStorageBreakerSize = llAdditionalStorageBreakerSize;
    this.llCombinerStoragePort1 = llCombinerStoragePort1;
    this.llCombinerStoragePort1BreakerSize = llCombinerStoragePort1BreakerSize;
    this.llCombinerStoragePort2 = llCombinerStoragePort2;
    this.llCombinerStoragePort2BreakerSize = llCombinerStoragePort2BreakerSize;
    this.llStorageBreakerSize = llStorageBreakerSize;
    this.svEnchargeOversubscription = svEnchargeOversubscription;
    this.svEnchargeOversubscriptionForCombiner = svEnchargeOversubscriptionForCombiner;
    this.tbEnchargeOversubscription = tbEnchargeOversubscription;
    this.tvAdditionalStorageBreakerSizeDesc = tvAdditionalStorageBreakerSizeDesc;
    this.tvAdditionalStoragePort = tvAdditionalStoragePort;
    this.tvBreakerSize = tvBreakerSize;
    this.tvCombinerBreakerSize = tvCombinerBreakerSize;
    this.tvCombinerStoragePort1BreakerSizeDesc = tvCombinerStoragePort1BreakerSizeDesc;
    this.tvCombinerStoragePort1Desc = tvCombinerStoragePort1Desc;
    this.tvCombinerStoragePort2BreakerSizeDesc = tvCombinerStoragePort2BreakerSizeDesc;
    this.tvCombinerStoragePort2Desc = tvCombinerStoragePort2Desc;
    this.tvDERInstruction = tvDERInstruction;
    this.tvStorageBreakerSizeDesc = tvStorageBreakerSizeDesc;
    this.tvStorageCapacity = tvStorageCapacity;
    this.tvStoragePort = tvStoragePort;
  }

  /**
   * Returns the root cast in bind, so it is the same instance held by
   * containerEnchargeOversubscription.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With attachToParent true the parent must be non-null, because it is dereferenced to add the
   * inflated root.
   */
  @NonNull
  public static FragmentEnchargeOversubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root, which bind
    // needs, while parent can still supply layout params.
    View root = inflater.inflate(R.layout.fragment_encharge_oversubscription, parent, false);
    // Adding the view here instead of inside the inflate call keeps the returned value the layout
    // root in both branches.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEnchargeOversubscriptionBinding bind(@NonNull View rootView) {
    // The first missing view leaves the block with its id kept for the error message.
    int id;
    // Lookups run in field order, so if both bt_done and tv_storage_port were missing, the
    // exception would name bt_done and tv_storage_port would never be checked.
    missingId: {
      id = R.id.bt_done;
      Button btDone = ViewBindings.findChildViewById(rootView, id);
      if (btDone == null) {
        break missingId;
      }

      id = R.id.connection_ribbon_view;
      ConnectionRibbonView connectionRibbonView = ViewBindings.findChildViewById(rootView, id);
      if (connectionRibbonView == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children and their subtrees, so the root's own
      // id could not be matched there; taking the root by cast avoids that lookup, and a root that
      // is not a ConstraintLayout fails here with a ClassCastException.
      ConstraintLayout containerEnchargeOversubscription = (ConstraintLayout) rootView;

      id = R.id.et_additional_storage_breaker_size;
      AppCompatEditText etAdditionalStorageBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (etAdditionalStorageBreakerSize == null) {
        break missingId;
      }

      id = R.id.et_combiner_storage_port1_breaker_size;
      AppCompatEditText etCombinerStoragePort1BreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (etCombinerStoragePort1BreakerSize == null) {
        break missingId;
      }

      id = R.id.et_combiner_storage_port1_size;
      AppCompatEditText etCombinerStoragePort1Size = ViewBindings.findChildViewById(rootView, id);
      if (etCombinerStoragePort1Size == null) {
        break missingId;
      }

      id = R.id.et_combiner_storage_port2_breaker_size;
      AppCompatEditText etCombinerStoragePort2BreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (etCombinerStoragePort2BreakerSize == null) {
        break missingId;
      }

      id = R.id.et_combiner_storage_port2_size;
      AppCompatEditText etCombinerStoragePort2Size = ViewBindings.findChildViewById(rootView, id);
      if (etCombinerStoragePort2Size == null) {
        break missingId;
      }

      id = R.id.et_storage_breaker_size;
      AppCompatEditText etStorageBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (etStorageBreakerSize == null) {
        break missingId;
      }

      id = R.id.guileline_middle;
      // The resource id and the field name keep the same spelling, so renaming one without the
      // other would break the link the lookup depends on.
      Guideline guilelineMiddle = ViewBindings.findChildViewById(rootView, id);
      if (guilelineMiddle == null) {
        break missingId;
      }

      id = R.id.ll_additional_storage_breaker_size;
      ConstraintLayout llAdditionalStorageBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (llAdditionalStorageBreakerSize == null) {
        break missingId;
      }

      id = R.id.ll_combiner_storage_port1;
      ConstraintLayout llCombinerStoragePort1 = ViewBindings.findChildViewById(rootView, id);
      if (llCombinerStoragePort1 == null) {
        break missingId;
      }

      id = R.id.ll_combiner_storage_port1_breaker_size;
      ConstraintLayout llCombinerStoragePort1BreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (llCombinerStoragePort1BreakerSize == null) {
        break missingId;
      }

      id = R.id.ll_combiner_storage_port2;
      ConstraintLayout llCombinerStoragePort2 = ViewBindings.findChildViewById(rootView, id);
      if (llCombinerStoragePort2 == null) {
        break missingId;
      }

      id = R.id.ll_combiner_storage_port2_breaker_size;
      ConstraintLayout llCombinerStoragePort2BreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (llCombinerStoragePort2BreakerSize == null) {
        break missingId;
      }

      id = R.id.ll_storage_breaker_size;
      ConstraintLayout llStorageBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (llStorageBreakerSize == null) {
        break missingId;
      }

      id = R.id.sv_encharge_oversubscription;
      ScrollView svEnchargeOversubscription = ViewBindings.findChildViewById(rootView, id);
      if (svEnchargeOversubscription == null) {
        break missingId;
      }

      // A second, separate scroll view with its own id; missing either one makes bind throw.
      id = R.id.sv_encharge_oversubscription_for_combiner;
      ScrollView svEnchargeOversubscriptionForCombiner = ViewBindings.findChildViewById(rootView, id);
      if (svEnchargeOversubscriptionForCombiner == null) {
        break missingId;
      }

      id = R.id.tb_encharge_oversubscription;
      EnToolbar tbEnchargeOversubscription = ViewBindings.findChildViewById(rootView, id);
      if (tbEnchargeOversubscription == null) {
        break missingId;
      }

      id = R.id.tv_additional_storage_breaker_size_desc;
      TextView tvAdditionalStorageBreakerSizeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalStorageBreakerSizeDesc == null) {
        break missingId;
      }

      id = R.id.tv_additional_storage_port;
      TextView tvAdditionalStoragePort = ViewBindings.findChildViewById(rootView, id);
      if (tvAdditionalStoragePort == null) {
        break missingId;
      }

      id = R.id.tv_breaker_size;
      AppCompatTextView tvBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (tvBreakerSize == null) {
        break missingId;
      }

      id = R.id.tv_combiner_breaker_size;
      AppCompatTextView tvCombinerBreakerSize = ViewBindings.findChildViewById(rootView, id);
      if (tvCombinerBreakerSize == null) {
        break missingId;
      }

      id = R.id.tv_combiner_storage_port1_breaker_size_desc;
      TextView tvCombinerStoragePort1BreakerSizeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCombinerStoragePort1BreakerSizeDesc == null) {
        break missingId;
      }

      id = R.id.tv_combiner_storage_port1_desc;
      TextView tvCombinerStoragePort1Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvCombinerStoragePort1Desc == null) {
        break missingId;
      }

      id = R.id.tv_combiner_storage_port2_breaker_size_desc;
      TextView tvCombinerStoragePort2BreakerSizeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCombinerStoragePort2BreakerSizeDesc == null) {
        break missingId;
      }

      id = R.id.tv_combiner_storage_port2_desc;
      TextView tvCombinerStoragePort2Desc = ViewBindings.findChildViewById(rootView, id);
      if (tvCombinerStoragePort2Desc == null) {
        break missingId;
      }

      // The mixed-case resource id maps to the field tvDERInstruction; the lookup uses the id
      // exactly as declared.
      id = R.id.tv_DER_instruction;
      TextView tvDERInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tvDERInstruction == null) {
        break missingId;
      }

      id = R.id.tv_storage_breaker_size_desc;
      TextView tvStorageBreakerSizeDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageBreakerSizeDesc == null) {
        break missingId;
      }

      id = R.id.tv_storage_capacity;
      AppCompatTextView tvStorageCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageCapacity == null) {
        break missingId;
      }

      id = R.id.tv_storage_port;
      TextView tvStoragePort = ViewBindings.findChildViewById(rootView, id);
      if (tvStoragePort == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded; the root is cast again here, and that cast
      // cannot fail because the same cast already succeeded above.
      return new FragmentEnchargeOversubscriptionBinding((ConstraintLayout) rootView, btDone,
          connectionRibbonView, containerEnchargeOversubscription, etAdditionalStorageBreakerSize,
          etCombinerStoragePort1BreakerSize, etCombinerStoragePort1Size,
          etCombinerStoragePort2BreakerSize, etCombinerStoragePort2Size, etStorageBreakerSize,
          guilelineMiddle, llAdditionalStorageBreakerSize, llCombinerStoragePort1,
          llCombinerStoragePort1BreakerSize, llCombinerStoragePort2,
          llCombinerStoragePort2BreakerSize, llStorageBreakerSize, svEnchargeOversubscription,
          svEnchargeOversubscriptionForCombiner, tbEnchargeOversubscription,
          tvAdditionalStorageBreakerSizeDesc, tvAdditionalStoragePort, tvBreakerSize,
          tvCombinerBreakerSize, tvCombinerStoragePort1BreakerSizeDesc, tvCombinerStoragePort1Desc,
          tvCombinerStoragePort2BreakerSizeDesc, tvCombinerStoragePort2Desc, tvDERInstruction,
          tvStorageBreakerSizeDesc, tvStorageCapacity, tvStoragePort);
    }
    // id still holds the value set just before the failing lookup, and getResourceName turns it
    // into a name such as package:id/bt_done.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException carrying the resource name, so the crash points at the
    // layout id instead of a later null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
