/*
 * Shows the user's saved list as a three-column grid, or an empty view when the list has nothing
 * in it. Each onResume shows the loading view and starts RequestHelper.fetchList with a
 * ListLoadCallback. updateList reads MyListManager, hides the loader, then either shows the empty
 * view or builds a new ContentAdapter over the list contents. Item taps open the content with
 * watch-list analytics props, and long presses open an item menu. The static instance is the
 * context given to the layout manager, adapter and content launcher. When editMode is set, going
 * back first asks MyListManager to leave edit mode.
 */
package com.ixrerel.blu.android;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Props;
import com.ixrerel.blu.android.views.DynamicSpacingRecyclerView;
import com.ixrerel.blu.android.views.LoadingView;
import com.ixrerel.blu.android.views.layoutmanagers.NoPredictiveAnimationsGridLayoutManager;

import managers.AnalyticsTracker;
import unnamed.ContentAdapter;
import unnamed.MyListManager;
import app.core.RequestHelper;

@SuppressWarnings("CanBeFinal")
public class MyListActivity extends BaseActivity {

  /**
   * Set at the start of onCreate, before initViews, which passes it to the grid layout manager.
   */
  static MyListActivity instance;

  private Toolbar toolbar;
  private LoadingView loadingView;
  private FrameLayout emptyView;
  ImageView emptyImage;
  private TextView emptyHeader;
  private DynamicSpacingRecyclerView recyclerView;
  private ContentAdapter adapter;

  /**
   * When true, back first tells MyListManager to leave edit mode.
   */
  boolean editMode;

  public static MyListActivity getInstance() {
    if (instance == null)
      instance = new MyListActivity();

    return instance;
  }

  private void initViews() {
    loadingView = findViewById(R.id.loading_view);
    emptyView = findViewById(R.id.ll_my_list_empty_view);
    emptyImage = findViewById(R.id.iv_my_list_empty_image);
    emptyHeader = findViewById(R.id.tv_my_list_empty_header);
    emptyHeader.setPaintFlags(emptyHeader.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    recyclerView = findViewById(R.id.rv_my_list);

    // Three columns; applySpacing runs after the layout manager is set.
    recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(instance, 3));
    recyclerView.applySpacing();

    // Tapping the empty-view header acts as Back, so edit mode is left the same way.
    emptyHeader.setOnClickListener(view -> onBackPressed());
  }

  private void loadData() {
    loadingView.setVisibility(View.VISIBLE);
    RequestHelper.fetchList(new ListLoadCallback(this));
  }

  public void updateList() {
    loadingView.setVisibility(View.GONE);

    // Emptiness is checked on getItems(), while the adapter below is built from getContents().
    if (MyListManager.getInstance().getItems().size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      // Once the empty image is laid out, an EmptyLayoutListener built around this activity is
      // notified.
      emptyImage.getViewTreeObserver().addOnGlobalLayoutListener(new EmptyLayoutListener(this));
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      // The pool is cleared before each new adapter, so holders from the previous one are not
      // reused.
      recyclerView.getRecycledViewPool().clear();
      adapter = new ContentAdapter(instance, MyListManager.getInstance().getContents());
      adapter.setMode(1);

      adapter.setItemClickListener(position -> {
        // props stays null unless watch-list props exist. When they do, they are copied with the
        // watch-list analysis URL as the first field.
        Props props = null;
        if (App.getInstance().getWatchListProps() != null) {
          Props temp = App.getInstance().getWatchListProps();
          props = new Props(App.getInstance().getString(R.string.widgetAnalysisUrlWatchList), temp.getIxName(),
              temp.getTitle(), temp.getType(), temp.getSource());
        }
        ((Content) adapter.getItems().get(position)).contentLauncher(instance, false, false, false, loadingView, null, props);
      });

      // The item menu is anchored on the pressed holder's item view.
      adapter.setItemLongClickListener(position ->
          adapter.showItemMenu(instance, recyclerView.findViewHolderForAdapterPosition(position).itemView,
              adapter.getItems(), position, loadingView));

      recyclerView.setAdapter(adapter);
    }
  }

  @Override
  public void onBackPressed() {
    if (editMode)
      MyListManager.getInstance().exitEditMode();

    super.onBackPressed();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_list);
    instance = this;

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(App.getInstance().getContext().getString(R.string.toolbar_title_my_list));

    initViews();

    AnalyticsTracker.getInstance().sendScreenView(
        App.getInstance().getString(R.string.ga_screen_name_my_list));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up goes through onBackPressed, so edit mode is left before the screen closes.
    if (item.getItemId() == android.R.id.home)
      onBackPressed();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads every time the screen comes to the front.
    loadData();
  }
}
