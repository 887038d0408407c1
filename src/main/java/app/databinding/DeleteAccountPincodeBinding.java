/*
 * Binds the activity_delete_account_pincode layout to thirteen typed fields. These are three
 * buttons, two LinearLayout panels, a loading view, a Material text input and input layout, a
 * nested toolbar binding, and four text views. inflate builds the layout detached and passes it to
 * bind. bind looks up each child in declaration order and throws a NullPointerException naming the
 * first id it cannot find. The toolbar is found like the others and then wrapped by
 * MaterialToolbarBinding.bind, so callers reach the MaterialToolbar through toolbar.toolbar.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.views.LoadingView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DeleteAccountPincodeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnApprove;

  @NonNull
  public final Button btnResend;

  @NonNull
  public final Button btnSuccessOk;

  @NonNull
  public final LinearLayout layoutOtp;

  @NonNull
  public final LinearLayout layoutSuccess;

  @NonNull
  public final LoadingView loadingView;

  /**
   * tiePasscode and tilPasscode come from separate lookups with separate ids; holding one of these
   * fields does not give access to the other.
   */
  @NonNull
  public final TextInputEditText tiePasscode;

  @NonNull
  public final TextInputLayout tilPasscode;

  /**
   * Holds a binding rather than a view. The found toolbar view is wrapped, so the MaterialToolbar
   * is reached as toolbar.toolbar or toolbar.getRoot().
   */
  @NonNull
  public final MaterialToolbarBinding toolbar;

  @NonNull
  public final AppCompatTextView tvCallForSupport;

  @NonNull
  public final AppCompatTextView tvEmailInfo;

  @NonNull
  public final AppCompatTextView tvPassCodeExpiredWarning;

  @NonNull
  public final AppCompatTextView tvTimer;

  private DeleteAccountPincodeBinding(@NonNull FrameLayout rootView, @NonNull Button btnApprove,
      @NonNull Button btnResend, @NonNull Button btnSuccessOk, @NonNull LinearLayout layoutOtp,
      @NonNull LinearLayout layoutSuccess, @NonNull LoadingView loadingView,
      @NonNull TextInputEditText tiePasscode, @NonNull TextInputLayout tilPasscode,
      @NonNull MaterialToolbarBinding toolbar, @NonNull AppCompatTextView tvCallForSupport,
      @NonNull AppCompatTextView tvEmailInfo,
      @NonNull AppCompatTextView tvPassCodeExpiredWarning, @NonNull AppCompatTextView tvTimer) {
    this.rootView = rootView;
    this.btnApprove = btnApprove;
    this.btnResend = btnResend;
    this.btnSuccessOk = btnSuccessOk;
    this.layoutOtp = layoutOtp;
    this.layoutSuccess = layoutSuccess;
    this.loadingView = loadingView;
    this.tiePasscode = tiePasscode;
    this.tilPasscode = tilPasscode;
    this.toolbar = toolbar;
    this.tvCallForSupport = tvCallForSupport;
    this.tvEmailInfo = tvEmailInfo;
    this.tvPassCodeExpiredWarning = tvPassCodeExpiredWarning;
    this.tvTimer = tvTimer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountPincodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountPincodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is this layout's root; inflating with true would hand
    // back parent instead.
    View root = inflater.inflate(R.layout.activity_delete_account_pincode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountPincodeBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so a break leaves it naming the missing view. With tvTimer
    // absent, for instance, all twelve earlier lookups succeed and the message names tvTimer.
    missingId: {
      id = R.id.btnApprove;
      Button btnApprove = ViewBindings.findChildViewById(rootView, id);
      if (btnApprove == null) {
        break missingId;
      }

      id = R.id.btnResend;
      Button btnResend = ViewBindings.findChildViewById(rootView, id);
      if (btnResend == null) {
        break missingId;
      }

      id = R.id.btnSuccessOk;
      Button btnSuccessOk = ViewBindings.findChildViewById(rootView, id);
      if (btnSuccessOk == null) {
        break missingId;
      }

      id = R.id.layoutOtp;
      LinearLayout layoutOtp = ViewBindings.findChildViewById(rootView, id);
      if (layoutOtp == null) {
        break missingId;
      }

      id = R.id.layoutSuccess;
      LinearLayout layoutSuccess = ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.tiePasscode;
      TextInputEditText tiePasscode = ViewBindings.findChildViewById(rootView, id);
      if (tiePasscode == null) {
        break missingId;
      }

      id = R.id.tilPasscode;
      TextInputLayout tilPasscode = ViewBindings.findChildViewById(rootView, id);
      if (tilPasscode == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Fetched as a plain View because the field holds a binding; the cast to MaterialToolbar
      // happens inside MaterialToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Runs only after the null check, because bind rejects null. If the view found is not a
      // MaterialToolbar, the cast there throws ClassCastException instead of the missing-view
      // error.
      MaterialToolbarBinding toolbarBinding = MaterialToolbarBinding.bind(toolbar);

      id = R.id.tvCallForSupport;
      AppCompatTextView tvCallForSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvCallForSupport == null) {
        break missingId;
      }

      id = R.id.tvEmailInfo;
      AppCompatTextView tvEmailInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailInfo == null) {
        break missingId;
      }

      id = R.id.tvPassCodeExpiredWarning;
      AppCompatTextView tvPassCodeExpiredWarning = ViewBindings.findChildViewById(rootView, id);
      if (tvPassCodeExpiredWarning == null) {
        break missingId;
      }

      id = R.id.tvTimer;
      AppCompatTextView tvTimer = ViewBindings.findChildViewById(rootView, id);
      if (tvTimer == null) {
        break missingId;
      }

      // The root is cast to FrameLayout unchecked, so a layout with another top element fails
      // here.
      return new DeleteAccountPincodeBinding((FrameLayout) rootView, btnApprove, btnResend,
          btnSuccessOk, layoutOtp, layoutSuccess, loadingView, tiePasscode, tilPasscode,
          toolbarBinding, tvCallForSupport, tvEmailInfo, tvPassCodeExpiredWarning, tvTimer);
    }
    // Resolves the id left by the failed step into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
