/*
 * Maps the app's two data-bound layouts to their binding classes and back. A layout resource id is
 * first turned into a small internal id through INTERNAL_LAYOUT_ID_LOOKUP. The root view's tag is
 * then checked before GenreBindingImpl or ContentListBindingImpl is built. getLayoutId does the
 * reverse lookup from tag to resource id, and collectDependencies returns the library's base
 * adapters mapper as the only dependency.
 */
package com.ixrerel.blu.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.ContentListBindingImpl;

import app.databinding.GenreBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYCATEGORYGENRES = 1;

  private static final int LAYOUT_FRAGMENTCONTENTLIST = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixrerel.blu.android.R.layout.activity_category_genres, LAYOUT_ACTIVITYCATEGORYGENRES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.ixrerel.blu.android.R.layout.fragment_content_list, LAYOUT_FRAGMENTCONTENTLIST);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // A one-element list holding a new base adapters mapper instance.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for unknown keys, so any layout outside the table skips the
    // switch and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCATEGORYGENRES: {
          // The tag must match the expected string exactly; a view tagged with anything else
          // throws rather than binding.
          if ("layout/activity_category_genres_0".equals(tag)) {
            return new GenreBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_category_genres is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCONTENTLIST: {
          if ("layout/fragment_content_list_0".equals(tag)) {
            return new ContentListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_content_list is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // An unknown tag, like a null tag, gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // For multi-view roots it only checks that the first view of a known layout has a tag; both
    // known layouts still return null here.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is mapped, to "_all"; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/activity_category_genres_0", com.ixrerel.blu.android.R.layout.activity_category_genres);
      sKeys.put("layout/fragment_content_list_0", com.ixrerel.blu.android.R.layout.fragment_content_list);
    }
  }
}
