/*
 * A plain pair of final view references, a title and a radio button, for one track row.
 */
package app.offline;

import android.widget.RadioButton;
import android.widget.TextView;

/**
 * The views of one row of TrackChooserAdapter, kept as the row's tag.
 */
final class TrackRowHolder {

    final TextView title;
    final RadioButton radio;

    TrackRowHolder(TextView title, RadioButton radio) {
        this.title = title;
        this.radio = radio;
    }
}
