/*
 * Binds a layout with a FrameLayout root to eleven typed fields: three buttons, a
 * NestedScrollView, a LinearLayout, a loading view, two recycler views and three text views. Both
 * inflate overloads create the layout unattached and hand it to bind. bind resolves each child in
 * the order the fields are declared. The first child that cannot be found stops the lookup and
 * produces a NullPointerException carrying that id's resource name, so any constructed binding
 * holds all eleven views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;

public final class DeleteAccountBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnApprove;

  @NonNull
  public final Button btnInAppPurchaseOk;

  @NonNull
  public final Button btnNotNow;

  @NonNull
  public final NestedScrollView layoutDeleteAccount;

  @NonNull
  public final LinearLayout layoutHasMobilePaymentMessage;

  @NonNull
  public final LoadingView loadingView;

  @NonNull
  public final RecyclerView rvContentCategories;

  /**
   * Typed as the app's DynamicSpacingRecyclerView rather than a plain RecyclerView, so callers
   * reach that subclass's methods through this field without a cast.
   */
  @NonNull
  public final DynamicSpacingRecyclerView rvContentWidgets;

  @NonNull
  public final AppCompatTextView tvDeleteAccountInfoMessage;

  @NonNull
  public final AppCompatTextView tvInAppPurchaseDescription;

  @NonNull
  public final AppCompatTextView tvSubscriptionEndDateWarning;

  /**
   * Private, so the only way to get an instance is through bind, which has already null-checked
   * every argument.
   */
  private DeleteAccountBinding(@NonNull FrameLayout rootView, @NonNull Button btnApprove,
      @NonNull Button btnInAppPurchaseOk, @NonNull Button btnNotNow,
      @NonNull NestedScrollView layoutDeleteAccount,
      @NonNull LinearLayout layoutHasMobilePaymentMessage, @NonNull LoadingView loadingView,
      @NonNull RecyclerView rvContentCategories, @NonNull DynamicSpacingRecyclerView rvContentWidgets,
      @NonNull AppCompatTextView tvDeleteAccountInfoMessage,
      @NonNull AppCompatTextView tvInAppPurchaseDescription,
      @NonNull AppCompatTextView tvSubscriptionEndDateWarning) {
    this.rootView = rootView;
    this.btnApprove = btnApprove;
    this.btnInAppPurchaseOk = btnInAppPurchaseOk;
    this.btnNotNow = btnNotNow;
    this.layoutDeleteAccount = layoutDeleteAccount;
    this.layoutHasMobilePaymentMessage = layoutHasMobilePaymentMessage;
    this.loadingView = loadingView;
    this.rvContentCategories = rvContentCategories;
    this.rvContentWidgets = rvContentWidgets;
    this.tvDeleteAccountInfoMessage = tvDeleteAccountInfoMessage;
    this.tvInAppPurchaseDescription = tvInAppPurchaseDescription;
    this.tvSubscriptionEndDateWarning = tvSubscriptionEndDateWarning;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout is neither attached nor measured against a container when
    // inflated.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, because inflating with true would return parent rather than the
    // layout's root and bind would cast the wrong view.
    View root = inflater.inflate(R.layout.activity_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so when a lookup yields null and the block is left, id
    // still names the missing view. For example, if layoutDeleteAccount is absent, the three
    // buttons have already been found and the error names layoutDeleteAccount.
    missingId: {
      id = R.id.btnApprove;
      Button btnApprove = ViewBindings.findChildViewById(rootView, id);
      if (btnApprove == null) {
        break missingId;
      }

      id = R.id.btnInAppPurchaseOk;
      Button btnInAppPurchaseOk = ViewBindings.findChildViewById(rootView, id);
      if (btnInAppPurchaseOk == null) {
        break missingId;
      }

      id = R.id.btnNotNow;
      Button btnNotNow = ViewBindings.findChildViewById(rootView, id);
      if (btnNotNow == null) {
        break missingId;
      }

      id = R.id.layoutDeleteAccount;
      NestedScrollView layoutDeleteAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutDeleteAccount == null) {
        break missingId;
      }

      id = R.id.layoutHasMobilePaymentMessage;
      LinearLayout layoutHasMobilePaymentMessage = ViewBindings.findChildViewById(rootView, id);
      if (layoutHasMobilePaymentMessage == null) {
        break missingId;
      }

      id = R.id.loadingView;
      // findChildViewById searches beneath the root but not the root itself, so this view may sit
      // at any depth inside the FrameLayout.
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.rvContentCategories;
      RecyclerView rvContentCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvContentCategories == null) {
        break missingId;
      }

      id = R.id.rvContentWidgets;
      DynamicSpacingRecyclerView rvContentWidgets = ViewBindings.findChildViewById(rootView, id);
      if (rvContentWidgets == null) {
        break missingId;
      }

      id = R.id.tvDeleteAccountInfoMessage;
      AppCompatTextView tvDeleteAccountInfoMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvDeleteAccountInfoMessage == null) {
        break missingId;
      }

      id = R.id.tvInAppPurchaseDescription;
      AppCompatTextView tvInAppPurchaseDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvInAppPurchaseDescription == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionEndDateWarning;
      AppCompatTextView tvSubscriptionEndDateWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscriptionEndDateWarning == null) {
        break missingId;
      }

      // Casting to FrameLayout assumes the layout's top element is a FrameLayout; another type
      // throws ClassCastException.
      return new DeleteAccountBinding((FrameLayout) rootView, btnApprove, btnInAppPurchaseOk,
          btnNotNow, layoutDeleteAccount, layoutHasMobilePaymentMessage, loadingView,
          rvContentCategories, rvContentWidgets, tvDeleteAccountInfoMessage,
          tvInAppPurchaseDescription, tvSubscriptionEndDateWarning);
    }
    // Reached only through a break; it resolves the numeric id to its package:type/name text for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
