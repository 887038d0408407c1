/*
 * Turns one channel's program list into a row of blocks for a GalleryView covering rangeMin to
 * rangeMax: program blocks in list order plus empty filler blocks for gaps. _init parses the
 * times, trims overlaps, inserts fillers and sizes every block in pixels once, and the gallery
 * then reads counts, widths and views from blockList. Taps on program blocks and scrolling of the
 * row are passed to the listener.
 */
package com.ixrerel.blu.androidutil.epg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrerel.blu.android.HomeActivity;
import com.ixrerel.blu.android.R;
import com.syrelio.androidutil.GalleryView;
import com.syrelio.androidutil.GalleryViewAdapter;
import com.syrelio.ott.ChannelList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EpgProgramAdapter implements GalleryViewAdapter
{
    private Context theContext = null;
    private LayoutInflater inflater = null;

    private ArrayList<Block> blockList = null;
    private int channelId = -1;
    private EpgProgramAdapterListener listener = null;

    /**
     * One cell of the row. index points into the program list and is set only for program blocks;
     * filler blocks carry just a duration, so their startTime stays 0.
     */
    private static class Block {
        int width;
        int index;
        boolean isProgram;
        boolean isCatchup;
        long startTime;
        long duration;
        String startTimeString;
        String name;
    }

    private static class ViewHolder {
        TextView title;
        TextView time;
        View back;
    }

    public EpgProgramAdapter (Context context, ArrayList<ChannelList.Program> programList, long rangeMin, long rangeMax, int channelId, EpgProgramAdapterListener listener) {
        theContext = context;
        inflater = (LayoutInflater)theContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        blockList = new ArrayList<Block>();
        this.channelId = channelId;
        this.listener = listener;
        _init (programList, rangeMin, rangeMax);
    }

    private void _init (ArrayList<ChannelList.Program> programList, long rangeMin, long rangeMax) {

        // Start labels show hour and minute in the same local time zone the grid uses.
        SimpleDateFormat df = new SimpleDateFormat ("HH:mm", new Locale ("tr", "TR"));
        df.setTimeZone(Util.TIMEZONE_LOCAL);

        ArrayList<Block> tempList = new ArrayList<Block>();
        for (int i = 0; i < programList.size(); i++) {
            ChannelList.Program program = programList.get(i);
            Date dateS = Util.parseDateTime(program.startTime, "yyyy-MM-dd'T'HH:mm:ss");
            Date dateD = Util.parseDuration(program.duration, "HH:mm:ss:SS");
            long startTime = dateS.getTime();

            Block block = new Block ();
            block.index = i;
            block.isProgram = true;
            block.name = program.name;
            block.startTimeString = ""+df.format(dateS);
            block.startTime = startTime;
            block.duration = dateD.getTime();
            block.isCatchup = (program.catchupUrl != null) ? true : false;
            tempList.add(block);
        }

        // calculate validity of durations
        // and fill gaps (if any)
        ArrayList<Block> randomList = new ArrayList<Block>();

        // Relies on programs being in ascending start order: a program that runs past the next
        // one's start is cut short at that start. Example: 10:00 for 90 minutes followed by 11:00
        // becomes 60 minutes.
        for (int i = 0; i < tempList.size()-1; i++) {
            Block ba = tempList.get(i);
            Block bb = tempList.get(i+1);

            long diff = bb.startTime - ba.startTime;
            if (ba.duration > diff) {
                ba.duration = diff;
            }
        }

        // end marks where the previous block stopped, beginning at rangeMin, so a filler covers
        // time before the first program and between programs. Example: rangeMin 10:00 with a first
        // program at 10:30 adds a 30-minute filler.
        long end = rangeMin;
        for (Block block : tempList) {
            if (block.startTime > end) {
                Block b = new Block ();
                b.isProgram = false;
                b.duration = (block.startTime - end);
                randomList.add(b);
            }
            end = block.startTime+block.duration;
            randomList.add(block);
        }

        // The last entry is always a program, because fillers are only inserted ahead of one; a
        // filler then pads the row out to rangeMax.
        if (randomList.size() > 0) {
            Block block = randomList.get(randomList.size() - 1);
            if (block.startTime + block.duration < rangeMax) {
                Block b = new Block();
                b.isProgram = false;
                b.duration = rangeMax - block.startTime - block.duration;
                randomList.add(b);
            }
        }

        // A channel with no programs becomes one filler spanning the whole range, so the row keeps
        // its full width.
        if (randomList.size() == 0) {
            Block block = new Block ();
            block.isProgram = false;
            block.duration = (rangeMax-rangeMin);
            randomList.add(block);
        }

        for (Block block : randomList) {
            // Same scale as EpgLayout, epgWidthPerHour pixels per 30 minutes, rounded per block.
            // Example: a 60-minute block with 300 px gives 600 px.
            block.width = (int)((float)(block.duration) / (60f*1000) * ((double)theContext.getResources().getDimensionPixelSize(R.dimen.epgWidthPerHour) / 30f) + 0.5);
            blockList.add(block);
        }
    }

    @Override
    public int getCount(GalleryView view) {
        return blockList.size();
    }

    @Override
    public int getViewWidth(GalleryView view, int index) {
        Block block = blockList.get(index);
        return block.width;
    }

    @Override
    public View getView(GalleryView view, int index, View v) {

        ViewHolder holder = null;

        // A recycled view is reused through its ViewHolder tag, so findViewById runs only for
        // newly inflated views.
        if (v == null) {
            v = inflater.inflate(R.layout.epg_item_program, view, false);
            holder = new ViewHolder ();
            holder.title = (TextView)v.findViewById(R.id.textView_programTitle);
            holder.time = (TextView)v.findViewById(R.id.textView_programTime);
            holder.back = v.findViewById(R.id.view_back);
            v.setTag(holder);
        } else {
            holder = (ViewHolder)v.getTag();
        }

        Block block = blockList.get(index);
        if (block.isProgram) {

            // The catchup color takes priority; otherwise a block is airing when now lies in the
            // half-open range [startTime, startTime + duration).
            if (block.isCatchup) {
                holder.back.setBackgroundColor(HomeActivity.act.getResources().getColor(R.color.epg_cell_catchup_color));
            } else {
                Calendar calNow = Calendar.getInstance(Util.TIMEZONE_LOCAL);
                long timeNow = calNow.getTimeInMillis();

                if (timeNow >= block.startTime && timeNow < (block.startTime + block.duration)) {
                    holder.back.setBackgroundColor(HomeActivity.act.getResources().getColor(R.color.epg_cell_startover_color));
                } else {
                    holder.back.setBackgroundColor(HomeActivity.act.getResources().getColor(R.color.epg_cell_color));
                }
            }
            holder.title.setText(block.name);
            holder.time.setText(block.startTimeString);
        } else {
            // Fillers are cleared explicitly because a recycled view may still show a program's
            // text and color.
            holder.back.setBackgroundColor(Color.TRANSPARENT);
            holder.title.setText("");
            holder.time.setText("");
        }

        return v;
    }

    @Override
    public void onViewSelected(GalleryView view, int index) {

        if (listener != null) {
            // Negative indexes and filler blocks are ignored; program blocks report block.index,
            // which EpgLayout looks up in the channel's programs list.
            if (index >= 0) {
                view.setSelectedItem(-1);
                Block block = blockList.get(index);
                if (block.isProgram) {
                    listener.onProgramSelected(channelId, block.index);
                }
            }
        }
    }

    @Override
    public void onGalleryViewScrolled(GalleryView view, int scrollPosition) {

        if (listener != null) {
            listener.onProgramGalleryScrolled (scrollPosition);
        }
    }
}
