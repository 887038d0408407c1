/*
 * Builds a program guide grid: a day strip, an hour header, a channel name column and one
 * horizontally scrolling row of programs per channel, all placed on a shared timeline from
 * rangeMin to rangeMax. initialize builds the views and stores each channel's EPG in a loading map
 * keyed by editorialId. epgLoaded then derives the time range, fills the adapters and moves the
 * data into the current map that taps are resolved against. Horizontal scrolling is kept in step
 * through callbacks: moving the hour header scrolls every program row, picks the matching day and
 * repositions the current-time indicator, while the program pane and the channel list mirror each
 * other vertically row by row. A one-minute repeating task redraws the rows and the indicator
 * while the view stays attached.
 */
package com.ixrerel.blu.androidutil.epg;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.syrelio.androidutil.GalleryView;
import com.syrelio.ott.ChannelEPG;
import com.syrelio.ott.ChannelList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EpgLayout extends LinearLayout implements ObservableScrollViewListener, AbsListView.OnScrollListener, EpgDayAdapterListener, EpgProgramAdapterListener, EpgHourAdapterListener
{
    /**
     * One minute in milliseconds; the period of the live refresh started in epgLoaded.
     */
    private static final int LIVE_UPDATE_INTERVAL = 60 * 1000;

    public final int ROW_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.epgHeightPerRow);
    public final int HOUR_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.epgWidthPerHour);
    public final int HOUR_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.epgHourGalleryHeight);
    public final int DAY_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.epgDayItemWidth);
    public final int DAY_HEIGHT = getContext().getResources().getDimensionPixelSize(R.dimen.epgDayGalleryHeight);
    public final int LEFT_COLUMN_WIDTH = getContext().getResources().getDimensionPixelSize(R.dimen.epgChannelListWidth);

    /**
     * Pixels per minute: the timeline maps 30 minutes to HOUR_WIDTH pixels, so with HOUR_WIDTH 300
     * one minute is 10 px, and DP_TO_MINUTE is the inverse, 0.1 minute per pixel.
     * EpgProgramAdapter sizes its blocks on the same 30-minute scale, which keeps the rows aligned
     * with the header.
     */
    public final double MINUTE_TO_DP = (double)HOUR_WIDTH/30.0;
    public final double DP_TO_MINUTE = 30.0/(double)HOUR_WIDTH;

    /**
     * Static, so all instances share them and each new instance overwrites them with the
     * HomeActivity size.
     */
    static int width=0;
    static int height=0;

    private Context theContext = null;
    private GalleryView galleryDay = null;
    private GalleryView galleryHour = null;
    private ListView listChannel = null;
    private ObservableScrollView scrollProgram = null;
    private ArrayList<GalleryView> listPrograms = null;

    private EpgDayAdapter adapterDay = null;
    private EpgHourAdapter adapterHour = null;

    private ChannelList channelList = null;
    private LinearLayout programRow = null;

    /**
     * Loading holds newly supplied EPGs until epgLoaded has built rows from them and is then
     * emptied; current holds the EPGs the visible rows came from and is read on taps.
     */
    private SparseArray<ChannelEPG> channelEpgMapCurrent = null;
    private SparseArray<ChannelEPG> channelEpgMapLoading = null;

    private int indexOfLoadedChannel = 0;
    /**
     * Sentinels so the first program found replaces them; calculateMinMaxRange rounds them to
     * whole hours, and every pixel offset in the grid is measured from rangeMin.
     */
    private long rangeMin = Long.MAX_VALUE;
    private long rangeMax = Long.MIN_VALUE;

    private View indicator = null;
    /**
     * Built without a Looper argument, so it posts to the thread that constructed this view.
     */
    private Handler updateHandler = new Handler();
    private EpgLayoutListener listener = null;

    public EpgLayout(Context context) {
        super(context);
        theContext = context;
        _init();
    }

    public EpgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        theContext = context;
        _init();
    }

    public EpgLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        theContext = context;
        _init();
    }

    /**
     * Shared setup for all three constructors; only data holders and the day and hour adapters are
     * made here, while the child views are built later by initialize.
     */
    private void _init () {

        width = HomeActivity.width;
        height = HomeActivity.height;

        channelList = new ChannelList();
        channelEpgMapCurrent = new SparseArray<ChannelEPG>();
        channelEpgMapLoading = new SparseArray<ChannelEPG>();
        listPrograms = new ArrayList<GalleryView>();

        adapterDay = new EpgDayAdapter(theContext);
        adapterDay.setListener(this);

        adapterHour = new EpgHourAdapter(theContext, this);
    }

    /**
     * channelEpgs must be index-aligned with newChannelList.channels and at least as long, since
     * entry i is taken as channel i's EPG. Entries are keyed by editorialId, so two channels with
     * the same id keep only the later EPG. initializeInterface runs first because epgLoaded needs
     * the views it creates.
     */
    public void initialize (ChannelList newChannelList, ArrayList<ChannelEPG> channelEpgs, EpgLayoutListener listener) {

        Log.i("TAGX", "initializing epg");

        this.listener = listener;

        initializeInterface();

        channelList = newChannelList;
        for (int index = 0; index < channelList.channels.size(); index ++) {
            ChannelList.Channel channel = channelList.channels.get(index);
            ChannelEPG channelEpg = channelEpgs.get(index);
            channelEpgMapLoading.put(channel.editorialId, channelEpg);
        }

        epgLoaded();
    }

    /**
     * calculateMinMaxRange must run before the loading map is copied and cleared at the end,
     * because it reads that map and the adapters need the range it produces.
     */
    private void epgLoaded () {

        calculateMinMaxRange();

        // initialize channel list
        ArrayList<ChannelList.Channel> channels = channelList.channels;

        EpgChannelAdapter adapter = new EpgChannelAdapter(theContext, channels);
        listChannel.setAdapter(adapter);

        // initialize hour index gallery
        // day
        adapterDay.setRange(rangeMin, rangeMax);
        galleryDay.setAdapter(adapterDay);
        galleryDay.reloadData();

        // hour
        adapterHour.setRange(rangeMin, rangeMax);
        galleryHour.setAdapter(adapterHour);
        galleryHour.reloadData();

        scrollProgram.setScrollListener(this);
        listChannel.setOnScrollListener(this);

        // Rows are built in a temporary list and only then swapped in, so listPrograms and the
        // children of programRow hold the same galleries in channel order.
        ArrayList<GalleryView> listTemp = new ArrayList<GalleryView>();
        int n = 0;
        for (ChannelList.Channel channel : channels) {

            ChannelEPG channelEpg = channelEpgMapLoading.get(channel.editorialId);
            // initialize program rows
            EpgProgramAdapter adapterProgram = new EpgProgramAdapter (theContext, channelEpg.programs, rangeMin, rangeMax, channel.editorialId, this);
            GalleryView gallery = new GalleryView (theContext);
            gallery.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ROW_HEIGHT));
            gallery.setSmoothScrollingEnabled(false);
            gallery.setHorizontalScrollBarEnabled(false);
            gallery.setVerticalScrollBarEnabled(false);
            gallery.setAdapter(adapterProgram);
            gallery.reloadData();
            gallery.setVerticalFadingEdgeEnabled(false);
            gallery.setHorizontalFadingEdgeEnabled(false);

            // Background alternates by position: channel 0 uses the even color, 1 the odd color, 2
            // the even color again.
            if (n % 2 == 0) {
                gallery.setBackgroundResource(R.color.epgEvenRow);
            } else {
                gallery.setBackgroundResource(R.color.epgOddRow);
            }
            n++;

            listTemp.add (gallery);
        }

        programRow.removeAllViews();
        listPrograms.clear();
        for (GalleryView gallery : listTemp) {
            programRow.addView(gallery);
            listPrograms.add (gallery);
        }
        listTemp.clear();

        // Moves every entry to the current map, which onProgramSelected reads, and leaves the
        // loading map empty for the next initialize.
        channelEpgMapCurrent.clear();
        for (int i = 0; i < channelEpgMapLoading.size(); i++) {
            int key = channelEpgMapLoading.keyAt(i);
            ChannelEPG channelEpg = channelEpgMapLoading.get(key);
            channelEpgMapCurrent.put (key, channelEpg);
        }
        channelEpgMapLoading.clear();

        // Runs a second later because galleryHour.getWidth() returns 0 until the view has been
        // laid out, and the centering below needs that width.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                Calendar calNow = Calendar.getInstance(Util.TIMEZONE_LOCAL);
                long timeNow = calNow.getTimeInMillis();

                int hourWidth = galleryHour.getWidth();
                int offsetWidth = hourWidth;
                // Starts the view half a header width before now so the current time lands
                // mid-screen. Example: 900 px with DP_TO_MINUTE 0.1 covers 90 minutes, so
                // timeOffset is now minus 45 minutes; it is capped at rangeMax when the guide ends
                // earlier.
                long timeOffset = timeNow - (long)((60 * 1000) * offsetWidth * DP_TO_MINUTE)/2;
                if (timeOffset > rangeMax) {
                    timeOffset = rangeMax;
                }
                scrollDay(timeOffset);
                scrollPane(timeOffset);
            }
        }, 1000);

        // The first run is posted on this view. After that it reschedules itself on updateHandler,
        // so it repeats every LIVE_UPDATE_INTERVAL until the view is detached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Returning without reposting ends the chain once the view is off the window.
                if (!isAttachedToWindow()) return;
                updateLivePrograms();
                updateHandler.postDelayed(this, LIVE_UPDATE_INTERVAL);
            }
        }, LIVE_UPDATE_INTERVAL);

        // Shown before the first updateIndicator call, which hides it again if the current time
        // falls left of the program area.
        indicator.setVisibility(VISIBLE);
    }

    /**
     * Builds the fixed view tree from top to bottom: day strip, hour header row, then a frame
     * holding the channel column on the left, the program pane to its right, a shadow and the time
     * indicator. The header gallery and the pane both start at LEFT_COLUMN_WIDTH, so header hours
     * line up with program cells.
     */
    private void initializeInterface () {

        setOrientation (VERTICAL);

        // set day list
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DAY_HEIGHT);
        LinearLayout layoutDay = new LinearLayout (theContext);
        layoutDay.setLayoutParams(params);
        layoutDay.setBackgroundColor(HomeActivity.act.getResources().getColor(R.color.epg_day_time_color));
        addView (layoutDay);

        galleryDay = new GalleryView (theContext);
        galleryDay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DAY_HEIGHT));
        galleryDay.setHorizontalScrollBarEnabled(false);
        galleryDay.setVerticalScrollBarEnabled(false);
        layoutDay.addView (galleryDay);

        // set hour list
        FrameLayout layoutHour = new FrameLayout (theContext);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HOUR_HEIGHT);
        layoutHour.setLayoutParams(params2);
        layoutHour.setBackgroundColor(HomeActivity.act.getResources().getColor(R.color.epg_day_time_color));
        addView (layoutHour);

        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(LEFT_COLUMN_WIDTH, FrameLayout.LayoutParams.MATCH_PARENT);
        params3.leftMargin = Util.getPixelFromDP(theContext, 4);
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout txtTitle = (FrameLayout)inflater.inflate(R.layout.epg_item_hour, null, false);
        txtTitle.setLayoutParams(params3);
        TextView textView = (TextView)txtTitle.findViewById(R.id.textView_hour);
        // Label for the header cell above the channel column.
        textView.setText("SAATLER");
        layoutHour.addView(txtTitle);

        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(Util.getPixelFromDP(theContext, 1), FrameLayout.LayoutParams.MATCH_PARENT);
        params4.leftMargin = LEFT_COLUMN_WIDTH - 1;

        FrameLayout.LayoutParams params5 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, HOUR_HEIGHT);
        params5.leftMargin = LEFT_COLUMN_WIDTH;

        galleryHour = new GalleryView(theContext);
        galleryHour.setLayoutParams(params5);
        galleryHour.setHorizontalScrollBarEnabled(false);
        galleryHour.setVerticalScrollBarEnabled(false);
        layoutHour.addView (galleryHour);

        FrameLayout.LayoutParams paramsShadow = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, HOUR_HEIGHT);
        paramsShadow = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.shadowDownHeight));
        ImageView sdwn = new ImageView (theContext);
        sdwn.setLayoutParams(paramsShadow);
        sdwn.setScaleType(ImageView.ScaleType.FIT_XY);
        sdwn.setImageResource(R.drawable.shadow_down);
        layoutHour.addView (sdwn);
        sdwn = new ImageView (theContext);
        sdwn.setLayoutParams(paramsShadow);
        sdwn.setScaleType(ImageView.ScaleType.FIT_XY);
        sdwn.setImageResource(R.drawable.shadow_down);
        layoutHour.addView (sdwn);

        // set main
        FrameLayout layoutTable = new FrameLayout (theContext);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutTable.setLayoutParams(params);
        addView (layoutTable);


        // set channel list

        params = new LinearLayout.LayoutParams (LEFT_COLUMN_WIDTH, LinearLayout.LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams frmParam = new FrameLayout.LayoutParams(params);
        listChannel = new ListView (theContext);
        listChannel.setLayoutParams(frmParam);
        listChannel.setDivider(null);
        listChannel.setDividerHeight(0);
        listChannel.setVerticalScrollBarEnabled(false);
        listChannel.setHorizontalScrollBarEnabled(false);
        listChannel.setVerticalFadingEdgeEnabled(false);
        listChannel.setHorizontalFadingEdgeEnabled(false);
        listChannel.setId(201);
        layoutTable.addView(listChannel);

        // set scroll pane
        FrameLayout.LayoutParams paramsVScroll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsVScroll.leftMargin = LEFT_COLUMN_WIDTH + 1;
        scrollProgram = new ObservableScrollView (theContext);
        scrollProgram.setLayoutParams(paramsVScroll);
        scrollProgram.setVerticalFadingEdgeEnabled(false);
        scrollProgram.setHorizontalFadingEdgeEnabled(false);
        layoutTable.addView(scrollProgram);

        // set program rows for scroll pane
        programRow = new LinearLayout (theContext);
        programRow.setLayoutParams (new LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        programRow.setOrientation(LinearLayout.VERTICAL);
        scrollProgram.addView(programRow);

        FrameLayout.LayoutParams paramsDown = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ROW_HEIGHT);
        paramsDown = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.shadowDownHeight));
        ImageView imgDown = new ImageView (theContext);
        imgDown.setLayoutParams(paramsDown);
        imgDown.setScaleType(ImageView.ScaleType.FIT_XY);
        imgDown.setImageResource(R.drawable.shadow_down);
        layoutTable.addView(imgDown);

        // A two-dp vertical line added last so it draws over the rows; updateIndicator places it
        // through its translation.
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(Util.getPixelFromDP(theContext, 2), FrameLayout.LayoutParams.MATCH_PARENT);
        indicator = new View (theContext);
        indicator.setLayoutParams(indicatorParams);
        indicator.setBackgroundResource(R.color.epgCurrentTimeIndicator);
        indicator.setVisibility(INVISIBLE);
        layoutTable.addView(indicator);
    }

    // scroll callbacks
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        // Mirrors the pane's vertical scroll onto the channel list. Example: ROW_HEIGHT 100 and y
        // 250 give rows 2 and off 50, so row 2 is placed 50 px above the list top.
        if (scrollView == scrollProgram) {
            if (listChannel != null) {
                int rows = y / ROW_HEIGHT;
                int off = y - rows * ROW_HEIGHT;
                listChannel.setSelectionFromTop(rows, -off);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int index, int visibleItemCount, int totalItemCount) {

        // Inverse of onScrollChanged: the first visible row times ROW_HEIGHT, plus how far that
        // row is pushed above the top. Example: row 2 with top -50 gives 200 + 50 = 250, the same
        // y as in the example there.
        if (view == listChannel) {
            if (scrollProgram != null) {
                if (view.getChildCount() > 0) {
                    int firstChildTop = view.getChildAt(0).getTop();
                    int firstVisibleRow = view.getFirstVisiblePosition();
                    int targetPos = firstVisibleRow * ROW_HEIGHT;

                    scrollProgram.scrollTo (0, targetPos - firstChildTop);
                }
            }
        }
    }

    /**
     * Highlights the day containing time. The gallery reloads only when the day index changes, so
     * scrolling within one day does no work; -1 from the adapter means the time lies outside its
     * days and is only logged.
     */
    private void scrollDay (long time) {

        Log.i("TAGX", "scrollDay: " + time);

        int index_new = adapterDay.getDayIndexFromTime(time);
        int index_old = adapterDay.getSelectedDayIndex();

        if (index_new != -1) {
            if (index_new != index_old) {

                Log.i("TAGX", "scrollDay: " + time + " " + index_new);

                adapterDay.setSelectedDayIndex(index_new);
                galleryDay.setSelectedItem(index_new);
                galleryDay.reloadData();
            }
        } else {
            Log.i("TAGX", "scrollDay invalid day index!");
        }
    }

    // day gallery
    @Override
    public void onDaySelected(int index, long time) {
        Log.i("TAGX", "onDaySelected: " + index + "  " + time);
        scrollPane (time);

    }

    /**
     * Converts a time into the header's scroll offset, with times before rangeMin clamped to 0.
     * Example: 90 minutes after rangeMin at 10 px per minute gives 900.0, which rounds to 900 px.
     */
    private void scrollPane (long time) {

        long diff = (time - rangeMin);
        if (diff < 0) {
            diff = 0;
        }

        double minutes = ((double)diff * MINUTE_TO_DP) / (double)(60000);
        int pixels = (int)(0.5 + minutes);
        int x = pixels;

        Log.i("TAGX", "scrollPane: c:" + pixels + "  x:" + x);

        galleryHour.smoothScrollTo(x, 0);
    }

    /**
     * Takes the earliest start and the latest end over all programs of all channels in the loading
     * map, so every row shares one timeline; dDate.getTime() is used as the program length in
     * milliseconds. Example: an earliest start of 10:20 becomes 10:00, and a latest end of 23:45
     * becomes 00:00 of the next day.
     */
    private void calculateMinMaxRange () {

        rangeMin = Long.MAX_VALUE;
        rangeMax = Long.MIN_VALUE;

        ArrayList<ChannelList.Channel> channels = channelList.channels;
        for (ChannelList.Channel channel : channels) {

            ChannelEPG channelEpg = channelEpgMapLoading.get(channel.editorialId);
            for (ChannelList.Program program : channelEpg.programs) {

                Date sDate = Util.parseDateTime(program.startTime, "yyyy-MM-dd'T'HH:mm:ss");
                Date dDate = Util.parseDuration(program.duration, "HH:mm:ss:SS");
                // check min range
                if (rangeMin > sDate.getTime()) {
                    rangeMin = sDate.getTime();
                }

                if (rangeMax < sDate.getTime() + dDate.getTime()) {
                    rangeMax = sDate.getTime() + dDate.getTime();
                }
            }
        }

        // set range min to previous full hour
        Calendar sCal = Calendar.getInstance(Util.TIMEZONE_LOCAL);
        sCal.setTimeInMillis(rangeMin);
        sCal.set(Calendar.MINUTE, 0);
        sCal.set(Calendar.SECOND, 0);
        sCal.set(Calendar.MILLISECOND, 0);
        rangeMin = sCal.getTimeInMillis();

        // set range max to next full hour
        Calendar eCal = Calendar.getInstance(Util.TIMEZONE_LOCAL);
        eCal.setTimeInMillis(rangeMax);
        int minute = eCal.get(Calendar.MINUTE);
        if ( minute > 0) {
            eCal.set(Calendar.MINUTE, 0);
            eCal.set(Calendar.SECOND, 0);
            eCal.set(Calendar.MILLISECOND, 0);
            eCal.add(Calendar.HOUR_OF_DAY, 1);
            rangeMax = eCal.getTimeInMillis();
        }
    }

    // program layer callbacks
    @Override
    public void onProgramSelected(int channelId, int programIndex) {

        // programIndex is a position in this channel's programs list as reported by
        // EpgProgramAdapter, so it has to refer to rows built from the current map.
        ChannelEPG channelEpg = channelEpgMapCurrent.get(channelId);
        ChannelList.Program program = channelEpg.programs.get(programIndex);
        Log.i("TAGX", "onProgramSelected: " + channelId + " : " + program.name + " catchup : " + program.catchupUrl);

        listener.onProgramSelected(channelId, program);
    }

    @Override
    public void onProgramGalleryScrolled(int x) {

        Log.w("", "onProgramGalleryScrolled (" + x + ")");
        // Copies a row's scroll position onto the header so the two stay aligned horizontally.
        galleryHour.scrollTo(x, 0);
    }

    @Override
    public void onHourGalleryScrolled(int x) {

        Log.w("", "onHourGalleryScrolled (" + x + ")");
        // Applies the header offset to every row, keeping all channels at the same time.
        for (GalleryView view : listPrograms) {
            view.scrollTo(x, 0);
        }

        // Reverses scrollPane by turning pixels into milliseconds after rangeMin. Example: x 900
        // at DP_TO_MINUTE 0.1 is 90 minutes, so the highlighted day is the one containing rangeMin
        // plus 90 minutes.
        double xMinutes = (double)x;
        double millis = ((60 * 1000) * xMinutes) * DP_TO_MINUTE;
        long time = (long)(rangeMin + millis + 0.5);
        scrollDay(time);

        updateIndicator(x);
    }

    /**
     * Places the current-time line in layoutTable coordinates: its timeline pixel minus the scroll
     * offset gx, shifted right past the channel column. Example: 60 minutes after rangeMin at 10
     * px per minute gives 600; with gx 500 and a 200 px column, sx is 300 and the line is shown,
     * while with gx 700 sx is 100, which lies over the column, so the line is hidden.
     */
    private void updateIndicator (int gx) {

        Calendar calNow = Calendar.getInstance(Util.TIMEZONE_LOCAL);
        long timeNow = calNow.getTimeInMillis();
        long diff = timeNow - rangeMin;

        int gw = LEFT_COLUMN_WIDTH;
        int pix = (int)((double)diff*MINUTE_TO_DP/(60*1000));
        int sx = pix-gx + gw;

        if (sx < gw) {
            indicator.setVisibility(INVISIBLE);
        } else {
            indicator.setVisibility(VISIBLE);
        }
        indicator.setTranslationX(sx);
    }

    /**
     * Runs every minute: moves the indicator with the clock at the header's current offset, and
     * reloads each row so the adapters recompute which cell is airing.
     */
    private void updateLivePrograms () {

        Log.i("TAGX", "updateLivePrograms");

        updateIndicator (galleryHour.getScrollX());
        for (GalleryView gallery : listPrograms) {
            gallery.reloadData();
        }
    }
}
