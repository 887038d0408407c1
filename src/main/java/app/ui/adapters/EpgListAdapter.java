/*
 * Feeds a sticky-header list of programme guide entries, with one row per programme and one header
 * per day. Rows and headers read the same programs list by position. getHeaderId turns each
 * entry's container day into milliseconds so that consecutive entries with equal ids share one
 * header, and getHeaderView builds that header's title from the same day string. Both row and
 * header views are reused through holder objects stored as the view tag, so child views are looked
 * up only when a layout is first inflated.
 */
package app.ui.adapters;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.base.BaseActivity;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class EpgListAdapter extends BaseAdapter implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
    /**
     * Held as passed in; getCount, getItem, the row views and the header ids all index straight
     * into it.
     */
    private ArrayList<Epg.Program> programs;
    /**
     * Needs BaseActivity rather than a plain Context because getView reads its screen width and
     * height.
     */
    private BaseActivity context;

    public EpgListAdapter(BaseActivity context, ArrayList<Epg.Program> programs) {
        this.context = context;
        this.programs = programs;
    }

    @Override
    public View getHeaderView(int pos, View convertView, ViewGroup parent) {
        EpgHeaderHolder epgHeaderHolder;
        // On first use the header layout is inflated and its title view cached in a holder set as
        // the tag; a recycled header gets the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_live_epg_header, parent, false);
            epgHeaderHolder = new EpgHeaderHolder();
            epgHeaderHolder.dayTitle = (TextView) convertView.findViewById(R.id.tv_epg_day_title);
            convertView.setTag(epgHeaderHolder);
        } else {
            epgHeaderHolder = (EpgHeaderHolder) convertView.getTag();
        }
        String dateText = programs.get(pos).getContainerDay();
        String date = DateUtils.formatWeekdayMonthDay(dateText);

        Date day = DateUtils.parseDay(dateText);
        // The parsed day and the current time are compared by year, month and day of month only,
        // so the time of day plays no part in deciding whether the header is today's.
        Calendar epgCal = Calendar.getInstance();
        epgCal.setTime(day);
        Calendar today = Calendar.getInstance();
        boolean todayIsSelected = today.get(Calendar.YEAR) == epgCal.get(Calendar.YEAR) && today.get(Calendar.MONTH) == epgCal.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == epgCal.get(Calendar.DAY_OF_MONTH);
        if (todayIsSelected) {
            // Replace the weekday part before the first comma with "today"
            CharSequence dayCharSequence = date.subSequence(0, date.indexOf(","));
            date = date.replace(dayCharSequence, "Bug\u00fcn");
        }
        epgHeaderHolder.dayTitle.setText(date);

        return convertView;
    }

    @Override
    public long getHeaderId(int pos) {
        // The day in milliseconds becomes the header id, so programmes on one day share a header
        // and a new header starts where the day changes; equal days must sit next to each other in
        // the list to fall under one header.
        return DateUtils.toMillis(programs.get(pos).getContainerDay());
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        EpgItemHolder epgItemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_live_epg, parent, false);
            epgItemHolder = new EpgItemHolder();
            epgItemHolder.timeText = (TextView) convertView.findViewById(R.id.tv_epg_item_time);
            epgItemHolder.nameText = (TextView) convertView.findViewById(R.id.tv_epg_item_program_name);
            epgItemHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_epg_item_program_description);
            epgItemHolder.circleImage = (ImageView) convertView.findViewById(R.id.iv_epg_item_circle);
            convertView.setTag(epgItemHolder);
        } else {
            epgItemHolder = (EpgItemHolder) convertView.getTag();
        }

        // Both values are fractions read from string resources and multiplied by a screen side;
        // e.g. a 1080 by 1920 portrait screen with a side size of 0.1 gives a 108 pixel circle,
        // and a padding of 0.01 gives 10 pixel margins on each side.
        float sideSize = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListSideSize));
        float padding = Float.parseFloat(App.getInstance().getString(R.string.liveTvChannelListPadding));
        FrameLayout.LayoutParams logoImageLayoutParams = (FrameLayout.LayoutParams) epgItemHolder.circleImage.getLayoutParams();
        // Size the circle relative to the smaller screen dimension
        if (this.context.getScreenWidth() > this.context.getScreenHeight()) {
            logoImageLayoutParams.width = (int) (this.context.getScreenHeight() * sideSize);
            logoImageLayoutParams.height = (int) (this.context.getScreenHeight() * sideSize);
            logoImageLayoutParams.gravity = Gravity.CENTER;
            logoImageLayoutParams.setMargins((int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding), (int) (this.context.getScreenHeight() * padding));
        } else {
            logoImageLayoutParams.width = (int) (this.context.getScreenWidth() * sideSize);
            logoImageLayoutParams.height = (int) (this.context.getScreenWidth() * sideSize);
            logoImageLayoutParams.gravity = Gravity.CENTER;
            logoImageLayoutParams.setMargins((int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding), (int) (this.context.getScreenWidth() * padding));
        }
        // The formatted start time is split on spaces and only the second token is kept as the
        // row's time text, dropping the first token.
        String time = DateUtils.formatWeekdayTime(programs.get(pos).getStartTime());
        time = time.split(" ")[1];
        epgItemHolder.timeText.setText(time);
        // A null or empty name or description falls back to the same localized no-info message
        // instead of showing blank text.
        epgItemHolder.nameText.setText(!TextUtils.isEmpty(programs.get(pos).getName()) ? programs.get(pos).getName() : App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));
        epgItemHolder.descriptionText.setText(!TextUtils.isEmpty(programs.get(pos).getDescription()) ? programs.get(pos).getDescription() : App.getInstance().getLocalizedResources().getString(R.string.errorNoEpgProgramInfo));

        return convertView;
    }

    @Override
    public Epg.Program getItem(int pos) {
        return programs.get(pos);
    }

    @Override
    public int getCount() {
        return programs.size();
    }

    @Override
    public long getItemId(int pos) {
        // Positions double as ids, so an id follows the row position rather than the programme.
        return pos;
    }

    static class EpgItemHolder {
        ImageView circleImage;
        TextView timeText;
        TextView nameText;
        TextView descriptionText;
    }

    static class EpgHeaderHolder {
        TextView dayTitle;
    }

}
