/*
 * Gives typed access to the nine child views of the R.layout.dialog_micros_not_communicating
 * layout, whose root is a ScrollView. Both inflate overloads end in bind, which finds each child
 * by ID and passes them all to the private constructor. As a result, every public field is
 * non-null once an instance exists. Some fields are framework Button and ImageView types and
 * others are AppCompat types, and each lookup is typed to match its field. A layout that lacks an
 * ID, or whose root is not a ScrollView, makes bind throw.
 */
package com.dalvaza.installer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dalvaza.installer.R;

public final class DialogMicrosNotCommunicatingBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final ImageView ivBulletOne;

  @NonNull
  public final ImageView ivBulletThree;

  @NonNull
  public final ImageView ivBulletTwo;

  @NonNull
  public final AppCompatImageView ivWarningImage;

  @NonNull
  public final AppCompatTextView tvBulletPointOne;

  @NonNull
  public final AppCompatTextView tvBulletPointThree;

  @NonNull
  public final AppCompatTextView tvBulletPointTwo;

  @NonNull
  public final AppCompatTextView tvMicrosNotCommunicating;

  /**
   * Reached only from bind, with every argument already null-checked. Because the root is a
   * ScrollView, the other views sit somewhere below its single direct child.
   */
  private DialogMicrosNotCommunicatingBinding(@NonNull ScrollView rootView, @NonNull Button btnOk,
      @NonNull ImageView ivBulletOne, @NonNull ImageView ivBulletThree,
      @NonNull ImageView ivBulletTwo, @NonNull AppCompatImageView ivWarningImage,
      @NonNull AppCompatTextView tvBulletPointOne, @NonNull AppCompatTextView tvBulletPointThree,
      @NonNull AppCompatTextView tvBulletPointTwo,
      @NonNull AppCompatTextView tvMicrosNotCommunicating) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivBulletOne = ivBulletOne;
    this.ivBulletThree = ivBulletThree;
    this.ivBulletTwo = ivBulletTwo;
    this.ivWarningImage = ivWarningImage;
    this.tvBulletPointOne = tvBulletPointOne;
    this.tvBulletPointThree = tvBulletPointThree;
    this.tvBulletPointTwo = tvBulletPointTwo;
    this.tvMicrosNotCommunicating = tvMicrosNotCommunicating;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Convenience form for dialogs that take a standalone view: a null parent with no attach means
   * the root gets no layout params from a parent.
   */
  @NonNull
  public static DialogMicrosNotCommunicatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMicrosNotCommunicatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching. When parent is given, it is used only to build the
    // root's layout params. With attachToParent true, parent must not be null, because addView is
    // then called on it.
    View root = inflater.inflate(R.layout.dialog_micros_not_communicating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMicrosNotCommunicatingBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Lookups run in alphabetical ID order, so iv_bullet_three is tried before iv_bullet_two. If
    // both are missing, the error names iv_bullet_three, the first one to fail.
    missingId: {
      id = R.id.btn_ok;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.iv_bullet_one;
      ImageView ivBulletOne = ViewBindings.findChildViewById(rootView, id);
      if (ivBulletOne == null) {
        break missingId;
      }

      id = R.id.iv_bullet_three;
      ImageView ivBulletThree = ViewBindings.findChildViewById(rootView, id);
      if (ivBulletThree == null) {
        break missingId;
      }

      id = R.id.iv_bullet_two;
      ImageView ivBulletTwo = ViewBindings.findChildViewById(rootView, id);
      if (ivBulletTwo == null) {
        break missingId;
      }

      id = R.id.iv_warning_image;
      AppCompatImageView ivWarningImage = ViewBindings.findChildViewById(rootView, id);
      if (ivWarningImage == null) {
        break missingId;
      }

      id = R.id.tv_bullet_point_one;
      AppCompatTextView tvBulletPointOne = ViewBindings.findChildViewById(rootView, id);
      if (tvBulletPointOne == null) {
        break missingId;
      }

      id = R.id.tv_bullet_point_three;
      AppCompatTextView tvBulletPointThree = ViewBindings.findChildViewById(rootView, id);
      if (tvBulletPointThree == null) {
        break missingId;
      }

      id = R.id.tv_bullet_point_two;
      AppCompatTextView tvBulletPointTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvBulletPointTwo == null) {
        break missingId;
      }

      id = R.id.tv_micros_not_communicating;
      AppCompatTextView tvMicrosNotCommunicating = ViewBindings.findChildViewById(rootView, id);
      if (tvMicrosNotCommunicating == null) {
        break missingId;
      }

      // The ScrollView cast is the last check. A non-ScrollView root throws ClassCastException
      // only after every child has been found.
      return new DialogMicrosNotCommunicatingBinding((ScrollView) rootView, btnOk, ivBulletOne,
          ivBulletThree, ivBulletTwo, ivWarningImage, tvBulletPointOne, tvBulletPointThree,
          tvBulletPointTwo, tvMicrosNotCommunicating);
    }
    // id still holds the ID that failed; getResourceName turns it into its package:type/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
