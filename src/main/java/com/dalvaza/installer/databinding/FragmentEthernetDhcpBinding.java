/*
 * Binds the fragment_ethernet_dhcp layout. inflate creates the view tree, and bind looks up five
 * required children by id, returning an instance only when all are present. Fields are final and
 * set once by the private constructor, so callers hold fixed references to the button, the
 * container, the two text views and viewDivider2.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class FragmentEthernetDhcpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btGetNewIP;

  @NonNull
  public final LinearLayout llItemContainer;

  @NonNull
  public final TextView tvIpAdd;

  @NonNull
  public final TextView tvIpaddrTitle;

  /**
   * viewDivider2 is typed as plain View, so bind accepts any view class under that id.
   */
  @NonNull
  public final View viewDivider2;

  private FragmentEthernetDhcpBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btGetNewIP, @NonNull LinearLayout llItemContainer, @NonNull TextView tvIpAdd,
      @NonNull TextView tvIpaddrTitle, @NonNull View viewDivider2) {
    this.rootView = rootView;
    this.btGetNewIP = btGetNewIP;
    this.llItemContainer = llItemContainer;
    this.tvIpAdd = tvIpAdd;
    this.tvIpaddrTitle = tvIpaddrTitle;
    this.viewDivider2 = viewDivider2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEthernetDhcpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout params; attaching is
    // left to the next step.
    View root = inflater.inflate(R.layout.fragment_ethernet_dhcp, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEthernetDhcpBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.btGetNewIP;
      Button btGetNewIP = ViewBindings.findChildViewById(rootView, id);
      if (btGetNewIP == null) {
        break missingId;
      }

      id = R.id.ll_item_container;
      LinearLayout llItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (llItemContainer == null) {
        break missingId;
      }

      id = R.id.tv_ip_add;
      TextView tvIpAdd = ViewBindings.findChildViewById(rootView, id);
      if (tvIpAdd == null) {
        break missingId;
      }

      id = R.id.tv_ipaddr_title;
      TextView tvIpaddrTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvIpaddrTitle == null) {
        break missingId;
      }

      id = R.id.viewDivider2;
      View viewDivider2 = ViewBindings.findChildViewById(rootView, id);
      if (viewDivider2 == null) {
        break missingId;
      }

      // The root given to bind must be a ConstraintLayout, or this cast throws ClassCastException.
      return new FragmentEthernetDhcpBinding((ConstraintLayout) rootView, btGetNewIP,
          llItemContainer, tvIpAdd, tvIpaddrTitle, viewDivider2);
    }
    // id keeps the last value assigned before the break: if tv_ip_add is absent, the lookups of
    // tv_ipaddr_title and viewDivider2 never run, and the message names tv_ip_add.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
