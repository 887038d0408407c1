/*
 * Pairs a TextView with a RadioButton, both fixed at construction, so a row's two views travel as
 * one object.
 */
package com.ixrerel.blu.android.cast;

import android.widget.RadioButton;
import android.widget.TextView;

class RadioViewHolder {

    final TextView textView;
    final RadioButton radioButton;

    RadioViewHolder(TextView textView, RadioButton radioButton) {
        this.textView = textView;
        this.radioButton = radioButton;
    }
}
