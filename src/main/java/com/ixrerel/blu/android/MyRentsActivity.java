/*
 * Shows the user's rentals as a three-column grid, or an empty view with an underlined link to the
 * rental page. Each onResume shows the loading view and starts RequestHelper.fetchRents with a
 * RentsLoadCallback. updateList reads the rentals from MyListManager, hides the loader, then
 * either shows the empty view or builds a new ContentAdapter whose taps open the content with
 * rents analytics props. The link is shown only when TvodManager reports the configured page as
 * available. When editMode is set, going back first asks MyListManager to leave rents edit mode.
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
import managers.SessionManager2;
import unnamed.TvodManager;

@SuppressWarnings("CanBeFinal")
public class MyRentsActivity extends BaseActivity {

  /**
   * Set in onCreate before initViews; used as the context for the grid, adapter and content
   * launcher.
   */
  static MyRentsActivity instance;

  private Toolbar toolbar;
  private LoadingView loadingView;
  private FrameLayout emptyView;
  ImageView emptyImage;
  private TextView rentableLinkView;
  private DynamicSpacingRecyclerView recyclerView;
  private ContentAdapter adapter;

  /**
   * When true, back first asks MyListManager to leave rents edit mode.
   */
  boolean editMode;

  private void initViews() {
    loadingView = findViewById(R.id.loading_view);
    emptyView = findViewById(R.id.ll_my_rents_empty_view);
    emptyImage = findViewById(R.id.iv_my_rents_empty_image);
    recyclerView = findViewById(R.id.rv_my_rents);

    recyclerView.setLayoutManager(new NoPredictiveAnimationsGridLayoutManager(instance, 3));
    recyclerView.applySpacing();

    // The underline flag is ORed onto the link's existing paint flags.
    rentableLinkView = findViewById(R.id.tv_rentable_link);
    rentableLinkView.setPaintFlags(rentableLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    rentableLinkView.setOnClickListener(view -> {
      // Opens the page for the configured TVOD page id, then closes this screen.
      TvodManager.getInstance().openTvodPage(TvodManager.getInstance().getTvodPage(SessionManager2.getInstance().getConfig().getTvodPageId()));
      finish();
    });
    // Visibility is decided once, during initViews, and not again on resume.
    updateRentableLinkVisibility();
  }

  private void loadData() {
    loadingView.setVisibility(View.VISIBLE);
    RequestHelper.fetchRents(new RentsLoadCallback(this));
  }

  final void updateList() {
    loadingView.setVisibility(View.GONE);

    // Both the emptiness check and the adapter use getRents(), so an empty grid is never shown.
    if (MyListManager.getInstance().getRents().size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      recyclerView.setVisibility(View.GONE);
      // Once the empty image is laid out, a RentsEmptyLayoutListener built around this activity is
      // notified.
      emptyImage.getViewTreeObserver().addOnGlobalLayoutListener(new RentsEmptyLayoutListener(this));
    } else {
      emptyView.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);
      // The pool is cleared before the new adapter, so holders from the previous one are not
      // reused.
      recyclerView.getRecycledViewPool().clear();
      adapter = new ContentAdapter(instance, MyListManager.getInstance().getRents());
      adapter.setMode(1);

      adapter.setItemClickListener(position -> {
        Props props = null;
        // props stays null unless rents props exist. When they do, they are copied with the rents
        // analysis URL as the first field.
        if (App.getInstance().getRentsProps() != null) {
          Props temp = App.getInstance().getRentsProps();
          props = new Props(App.getInstance().getString(R.string.widgetAnalysisUrlRents), temp.getIxName(),
              temp.getTitle(), temp.getType(), temp.getSource());
        }
        ((Content) adapter.getItems().get(position)).contentLauncher(instance, false, false, false, loadingView, null, props);
      });

      recyclerView.setAdapter(adapter);
    }
  }

  private void updateRentableLinkVisibility() {
    boolean isRentableAvailable =
        TvodManager.getInstance().isTvodAvailable(SessionManager2.getInstance().getConfig().getTvodPageId());
    // Hidden entirely, taking no layout space, when no page is available.
    rentableLinkView.setVisibility(isRentableAvailable ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onBackPressed() {
    if (editMode)
      MyListManager.getInstance().exitRentsEditMode();

    super.onBackPressed();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_rents);
    instance = this;

    toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(true);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(App.getInstance().getContext().getString(R.string.toolbar_title_my_rents));

    initViews();

    AnalyticsTracker.getInstance().sendScreenView(
        App.getInstance().getString(R.string.ga_screen_name_my_rents));
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Up goes through onBackPressed, so rents edit mode is left before closing.
    if (item.getItemId() == android.R.id.home)
      onBackPressed();

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads the rentals every time the screen comes to the front.
    loadData();
  }
}
