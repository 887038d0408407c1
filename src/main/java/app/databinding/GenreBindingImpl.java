/*
 * Concrete binding for the genre layout. mapBindings fills a seven-slot array with the root in
 * slot 0 and the six views with ids in the slots given by sViewsWithIds. The private constructor
 * casts each slot into the matching field of GenreBinding. The class declares no variables, so the
 * dirty flag only tracks whether a rebind is pending; invalidateAll sets it and executeBindings
 * clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrerel.blu.android.R;
import com.google.android.material.tabs.TabLayout;

public class GenreBindingImpl extends GenreBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    includes = null;
    sViewsWithIds = new SparseIntArray();
    // Each value is the bindings-array slot for that id, and the constructor reads it back. For
    // example, iv_back maps to 2 and becomes backIcon, and tv_genre_name maps to 3 and becomes
    // genreName.
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.iv_back, 2);
    sViewsWithIds.put(R.id.tv_genre_name, 3);
    sViewsWithIds.put(R.id.iv_filter, 4);
    sViewsWithIds.put(R.id.tab_layout, 5);
    sViewsWithIds.put(R.id.view_pager, 6);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * -1 sets every bit, so the binding reports pending bindings until the first executeBindings
   * clears it to 0.
   */
  private long mDirtyFlags = -1;

  public GenreBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Seven slots: index 0 for the root and one for each of the six ids registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, sViewsWithIds));
  }

  @SuppressWarnings({"unchecked", "deprecation"})
  private GenreBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order follows GenreBinding's constructor, not slot order. Slot 1, the toolbar, is
    // passed fourth, after the tab layout from slot 5.
    super(bindingComponent, root, 0,
        (android.widget.ImageView) bindings[2],
        (android.widget.ImageView) bindings[4],
        (com.google.android.material.tabs.TabLayout) bindings[5],
        (androidx.appcompat.widget.Toolbar) bindings[1],
        (android.widget.TextView) bindings[3],
        (androidx.viewpager2.widget.ViewPager2) bindings[6]);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    // Clears the root layout's tag before setRootTag stores this binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);

    // Marks the binding dirty and schedules a rebind, so hasPendingBindings is true until
    // executeBindings runs.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns true for any variable id while storing nothing.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
