/*
 * Declares the data-binding base type for a genre screen layout. It exposes the back and filter
 * icons, tab layout, toolbar, name text and view pager as final fields. GenreBindingImpl fills
 * these fields from its mapped view array. Unlike ContentListBinding, this type has no inflate
 * helpers of its own.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

public abstract class GenreBinding extends ViewDataBinding {
  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final ImageView filterIcon;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView genreName;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * The view parameters arrive in a fixed order that any subclass must match when casting its
   * array slots.
   */
  protected GenreBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backIcon, ImageView filterIcon, TabLayout tabLayout, Toolbar toolbar,
      TextView genreName, ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backIcon = backIcon;
    this.filterIcon = filterIcon;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.genreName = genreName;
    this.viewPager = viewPager;
  }
}
