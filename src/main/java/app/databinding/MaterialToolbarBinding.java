/*
 * Wraps a view that is itself the MaterialToolbar, so the binding's root and its toolbar field are
 * the same object. bind rejects null with a NullPointerException whose message is rootView. It
 * then casts unchecked, so a view that is not a MaterialToolbar throws ClassCastException.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.MaterialToolbar;

import java.util.Objects;

public final class MaterialToolbarBinding implements ViewBinding {
  @NonNull
  private final MaterialToolbar rootView;

  @NonNull
  public final MaterialToolbar toolbar;

  private MaterialToolbarBinding(@NonNull MaterialToolbar rootView,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public MaterialToolbar getRoot() {
    return rootView;
  }

  @NonNull
  public static MaterialToolbarBinding bind(@NonNull View rootView) {
    Objects.requireNonNull(rootView, "rootView");

    MaterialToolbar toolbar = (MaterialToolbar) rootView;

    return new MaterialToolbarBinding(toolbar, toolbar);
  }
}
