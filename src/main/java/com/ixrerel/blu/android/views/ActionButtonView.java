/*
 * Inflates the item_action_button layout into this LinearLayout from every constructor and exposes
 * the button inside it through a public field, so callers set its text and click listener
 * directly.
 */
package com.ixrerel.blu.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrerel.blu.android.R;

public class ActionButtonView extends LinearLayout {
    /**
     * Assigned in initView during construction, so it is non-null once any constructor has
     * returned.
     */
    public Button actionButton;


    public ActionButtonView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated layout to this view, and the returned
        // view is this, so the lookup below searches the new children.
        View view = LayoutInflater.from(context).inflate(R.layout.item_action_button, this);
        actionButton = view.findViewById(R.id.bt_action_button);


    }

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
}
