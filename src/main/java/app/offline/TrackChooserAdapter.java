/*
 * Backs a single-choice list of Cast media tracks in which each row shows a radio button and a
 * track label, and the adapter itself keeps the chosen index. Tapping a row stores that row's
 * position and redraws the list so that only that row's radio is checked. selectedTrack() then
 * returns the chosen track, or null when the index lies outside the list.
 */
package app.offline;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ixrerel.blu.android.R;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.MediaUtils;

import java.util.ArrayList;
import java.util.List;

public final class TrackChooserAdapter extends ArrayAdapter<MediaTrack> implements View.OnClickListener {
    private final Context context;
    private int selectedPosition;


    /**
     * A null track list becomes an empty one. selection is the initially checked position; -1 or
     * any other out-of-range value leaves nothing checked.
     */
    TrackChooserAdapter(Context context, List<MediaTrack> tracks, int selection) {
        super(context, R.layout.item_cast_tracks_chooser_dialog_row, tracks == null ? new ArrayList<>() : tracks);
        this.context = context;
        this.selectedPosition = selection;
    }



    @Override
    public final View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        int textViewId = R.id.text;
        int radioButtonId = R.id.radio;
        int layoutId = R.layout.item_cast_tracks_chooser_dialog_row;

        TrackRowHolder radioButton;
        // New rows cache their text and radio views in a holder kept as the view's tag; recycled
        // rows reuse that holder.
        if (convertView == null) {
            convertView = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(layoutId, parent, false);
            radioButton = new TrackRowHolder((TextView) convertView.findViewById(textViewId), (RadioButton) convertView.findViewById(radioButtonId));
            convertView.setTag(radioButton);

        } else {
            radioButton = (TrackRowHolder) convertView.getTag();
        }

        if (radioButton == null) {
            return null;
        }
        // The radio carries its row position, which onClick reads back to learn which row was
        // tapped.
        radioButton.radio.setTag(Integer.valueOf(position));
        radioButton.radio.setChecked(selectedPosition == position);
        convertView.setOnClickListener(this);

        MediaTrack track = (MediaTrack) getItem(position);
        String trackName = track.getName();
        // Label fallback order: the track's name, else the closed-captions string for caption
        // tracks, else the language's display name, else a numbered default counting from 1, so
        // position 2 gives number 3.
        if (TextUtils.isEmpty(trackName)) {
            if (track.getSubtype() == MediaTrack.SUBTYPE_CAPTIONS) {
                trackName = context.getString(R.string.cast_tracks_chooser_dialog_closed_captions);

            } else if (!TextUtils.isEmpty(track.getLanguage())) {
                trackName = MediaUtils.getTrackLanguage(track).getDisplayLanguage();

                if (TextUtils.isEmpty(trackName)) {
                    int defaultTrackId = R.string.cast_tracks_chooser_dialog_default_track_name;
                    trackName = context.getString(defaultTrackId, new Object[]{Integer.valueOf(position + 1)});
                }

            } else {
                int defaultTrackId = R.string.cast_tracks_chooser_dialog_default_track_name;
                trackName = context.getString(defaultTrackId, new Object[]{Integer.valueOf(position + 1)});
            }
        }
        radioButton.title.setText(trackName);

        return convertView;
    }



    @Override
    public final void onClick(View v) {
        // The clicked view is a row whose tag is its holder, so the radio's tag gives the
        // position. notifyDataSetChanged rebinds every row so the old choice unchecks.
        selectedPosition = (Integer) ((TrackRowHolder) v.getTag()).radio.getTag();
        notifyDataSetChanged();
    }



    final MediaTrack selectedTrack() {
        return selectedPosition < 0 || selectedPosition >= getCount() ? null : (MediaTrack) getItem(selectedPosition);
    }
}
