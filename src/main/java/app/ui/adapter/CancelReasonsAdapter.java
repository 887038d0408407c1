/*
 * Backs a two-level radio list of cancel reasons. The chosen reason is held as a group and child
 * index, and it is set by the list's own callbacks: expanding a group in getGroupView, or checking
 * a child's radio button in getChildView. bindRow fills either kind of row and owns the free-text
 * field. It moves the field's TextWatcher between recycled rows and saves typed text per reason in
 * inputTexts. Callers read the choice back through the selection getters and getInputText.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.RadioButton;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.retrofit.model.CancelReasons;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Cancel reasons as an expandable list: top-level reasons are groups and their Child lists are the
 * children. The selection is held as a group and child index, -1 meaning none. A reason with a
 * placeholder takes free text, shown below its radio button once it is selected.
 */
public class CancelReasonsAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final ArrayList<CancelReasons.Reason> reasons;
    private int selectedGroup = -1;
    /**
     * Index within the selected group's Child list; -1 when the group itself, having no children,
     * is the chosen reason.
     */
    private int selectedChild = -1;

    /** Free text typed per reason, keyed by "group:child" (child -1 for a top-level reason). */
    private final Map<String, String> inputTexts = new HashMap<>();

    public CancelReasonsAdapter(Context context, ArrayList<CancelReasons.Reason> reasons) {
        this.context = context;
        // A null list becomes empty, so getGroupCount returns 0 and nothing is shown.
        this.reasons = reasons != null ? reasons : new ArrayList<>();
    }

    public int getSelectedGroup() {
        return selectedGroup;
    }

    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
    }

    public int getSelectedChild() {
        return selectedChild;
    }

    public void setSelectedChild(int selectedChild) {
        this.selectedChild = selectedChild;
    }

    /**
     * The text typed for a reason; empty when the reason takes no text or none was typed.
     */
    public String getInputText(int group, int child) {
        String text = inputTexts.get(key(group, child));
        // The stored text is trimmed only here; for example, "  moved  " comes back as "moved",
        // and a key never typed gives "".
        return text != null ? text.trim() : "";
    }

    @Override
    public int getGroupCount() {
        return reasons.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<CancelReasons.Reason> children = reasons.get(groupPosition).getChild();
        // A group whose Child list is null has no children, and its own row takes the free text
        // when expanded.
        return children != null ? children.size() : 0;
    }

    @Override
    public CancelReasons.Reason getGroup(int groupPosition) {
        return reasons.get(groupPosition);
    }

    @Override
    public CancelReasons.Reason getChild(int groupPosition, int childPosition) {
        return reasons.get(groupPosition).getChild().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, which is acceptable only because hasStableIds returns
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The expanded group is the selected one: the list keeps at most one group open, and a
     * collapse clears the selection. A newly expanded group starts with no child selected.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Selection changes as a side effect of binding. Expanding group 2 while group 0 was
        // selected gives 2 and -1, but rebinding the already selected group keeps its chosen
        // child.
        if (isExpanded && selectedGroup != groupPosition) {
            selectedGroup = groupPosition;
            selectedChild = -1;
        }
        CancelReasons.Reason reason = getGroup(groupPosition);
        View view = bindRow(convertView, parent, reason, groupPosition, -1,
                isExpanded && getChildrenCount(groupPosition) == 0);
        RadioButton radioButton = view.findViewById(R.id.cb_cancel_account_reason);
        // The listener is cleared first so that checking a recycled button does not fire a
        // listener left from an earlier bind.
        radioButton.setOnCheckedChangeListener(null);
        radioButton.setChecked(isExpanded);
        return view;
    }

    /**
     * A child is selected when its radio button gets checked (the list's child click checks it).
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        boolean selected = groupPosition == selectedGroup && childPosition == selectedChild;
        CancelReasons.Reason reason = getChild(groupPosition, childPosition);
        View view = bindRow(convertView, parent, reason, groupPosition, childPosition, selected);
        view.setPaddingRelative(context.getResources().getDimensionPixelSize(R.dimen.cancel_reason_child_indent),
                view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
        RadioButton radioButton = view.findViewById(R.id.cb_cancel_account_reason);
        radioButton.setOnCheckedChangeListener(null);
        radioButton.setChecked(selected);
        radioButton.setOnCheckedChangeListener((button, isChecked) -> {
            // Reacts only to a new choice. The full refresh rebinds every row, unchecking the old
            // child and showing the new child's input.
            if (isChecked && (selectedGroup != groupPosition || selectedChild != childPosition)) {
                selectedGroup = groupPosition;
                selectedChild = childPosition;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    private View bindRow(View convertView, ViewGroup parent, CancelReasons.Reason reason, int group, int child, boolean showInput) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_cancel_reason, parent, false);
        RadioButton radioButton = view.findViewById(R.id.cb_cancel_account_reason);
        radioButton.setText(reason.getTitle());

        EditText inputView = view.findViewById(R.id.et_cancel_account_reason);
        // A recycled row still carries the watcher of the reason it showed before.
        Object oldWatcher = inputView.getTag();
        if (oldWatcher instanceof TextWatcher) {
            inputView.removeTextChangedListener((TextWatcher) oldWatcher);
        }
        if (showInput && !TextUtils.isEmpty(reason.getPlaceholder())) {
            String key = key(group, child);
            inputView.setVisibility(View.VISIBLE);
            inputView.setHint(reason.getPlaceholder());
            // The saved text is restored before the new watcher is attached, so restoring does not
            // write back; a never-typed key sets null, which empties the field.
            inputView.setText(inputTexts.get(key));
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text stays stored after the selection moves elsewhere, so returning to a
                    // reason shows what was typed before.
                    inputTexts.put(key, s.toString());
                }
            };
            inputView.addTextChangedListener(watcher);
            inputView.setTag(watcher);
        } else {
            inputView.setVisibility(View.GONE);
            // Clearing the tag keeps the next bind from removing a watcher that is no longer
            // attached.
            inputView.setTag(null);
        }
        return view;
    }

    private static String key(int group, int child) {
        // For example, group 1 itself is "1:-1" and its first child is "1:0".
        return group + ":" + child;
    }
}
