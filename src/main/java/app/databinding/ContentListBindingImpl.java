/*
 * Concrete binding for the content list layout. mapBindings walks the view tree once and fills an
 * array in which slot 0 is the root and slot 1 is the view with id rv_contents. The private
 * constructor casts those slots into fields. The class declares no variables, so the dirty flag
 * only records whether a rebind is pending, and executeBindings just clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;

public class ContentListBindingImpl extends ContentListBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts includes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    includes = null;
    sViewsWithIds = new SparseIntArray();
    // The value 1 is the array slot that mapBindings fills with this view, matching bindings[1] in
    // the constructor.
    sViewsWithIds.put(R.id.rv_contents, 1);
  }

  @NonNull
  private final ConstraintLayout rootLayout;

  /**
   * Starts at -1, with all bits set, so the binding counts as pending until executeBindings first
   * sets it to 0.
   */
  private long mDirtyFlags = -1;

  public ContentListBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count 2 sizes the bindings array: one slot for the root and one for the single view with
    // an id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, sViewsWithIds ));
  }

  @SuppressWarnings({"unchecked", "deprecation"})
  private ContentListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (DynamicSpacingRecyclerView) bindings[1]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    // Clears the root layout's tag before setRootTag stores this binding on the root view.
    this.rootLayout.setTag(null);
    setRootTag(root);

    // Marks the binding dirty and schedules a rebind, so hasPendingBindings reports true until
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
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Clearing under the same lock that hasPendingBindings reads keeps the two consistent across
    // threads.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
