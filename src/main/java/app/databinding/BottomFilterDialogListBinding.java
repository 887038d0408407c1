/*
 * Wraps a dialog layout whose root is a ConstraintLayout, with typed fields for its RecyclerView
 * and two text views. inflate creates the layout unattached, adds it to parent only when asked,
 * and hands the root to bind. bind resolves the children in a fixed order: list, tv_close,
 * tv_order. It stops at the first null and throws a NullPointerException naming that id, so a
 * binding is only ever built with all three views present.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrerel.blu.android.R;

public final class BottomFilterDialogListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView filterList;

  @NonNull
  public final TextView closeText;

  @NonNull
  public final TextView orderText;

  private BottomFilterDialogListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView filterList, @NonNull TextView closeText, @NonNull TextView orderText) {
    this.rootView = rootView;
    this.filterList = filterList;
    this.closeText = closeText;
    this.orderText = orderText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomFilterDialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and calling addView below keeps the returned root as the layout's own
    // root. A null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.fragment_bottom_filter_dialog_list_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomFilterDialogListBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so after a break it names exactly the view that was not
    // found. For example, if tv_close is absent, list has already been found and the message names
    // tv_close.
    missingId: {
      id = R.id.list;
      RecyclerView filterList = ViewBindings.findChildViewById(rootView, id);
      if (filterList == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView closeText = ViewBindings.findChildViewById(rootView, id);
      if (closeText == null) {
        break missingId;
      }

      id = R.id.tv_order;
      TextView orderText = ViewBindings.findChildViewById(rootView, id);
      if (orderText == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout; any other root type
      // throws ClassCastException here instead of the missing-view error.
      return new BottomFilterDialogListBinding((ConstraintLayout) rootView, filterList, closeText,
          orderText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
