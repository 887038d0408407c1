/*
 * Declares the data-binding base type for the fragment_content_list layout and exposes its
 * recycler view as a final field. ContentListBindingImpl subclasses it and supplies the view. Both
 * inflate overloads delegate to ViewDataBinding.inflateInternal with this layout.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;

public abstract class ContentListBinding extends ViewDataBinding {
  @NonNull
  public final DynamicSpacingRecyclerView contentList;

  /**
   * _localFieldCount tells the base class how many observable local fields it tracks; the subclass
   * passes 0.
   */
  protected ContentListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DynamicSpacingRecyclerView contentList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentList = contentList;
  }

  @NonNull
  @Deprecated
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent, @Nullable Object component) {
    return ViewDataBinding.<ContentListBinding>inflateInternal(inflater, R.layout.fragment_content_list, parent, attachToParent, component);
  }

  @NonNull
  public static ContentListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses the component DataBindingUtil currently holds as its default, so callers need not
    // supply one.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }
}
