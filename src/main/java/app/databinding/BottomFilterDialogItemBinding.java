/*
 * Holds typed references to the views of one row layout whose root is a ConstraintLayout. inflate
 * builds the row unattached, adds it to the parent only when asked, and passes the root to bind.
 * bind looks up the icon first, then the title, and throws a NullPointerException naming the first
 * id it cannot find.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixrerel.blu.android.R;

public final class BottomFilterDialogItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final TextView titleText;

  private BottomFilterDialogItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView selectedIcon, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.selectedIcon = selectedIcon;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomFilterDialogItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return parent instead of the row's own root, which
    // bind would then cast and search. The view is therefore added separately below, and parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_bottom_filter_dialog_list_dialog_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomFilterDialogItemBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block is left on the first lookup that returns null, and id still holds that
    // lookup's id so the message below can name it.
    missingId: {
      id = R.id.iv_selected;
      ImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      // The title is looked up with an id from a different package's R class, not from this app's
      // R.
      id = com.facebook.R.id.text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new BottomFilterDialogItemBinding((ConstraintLayout) rootView, selectedIcon,
          titleText);
    }
    // getResourceName turns the numeric id into its package:type/name text for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
