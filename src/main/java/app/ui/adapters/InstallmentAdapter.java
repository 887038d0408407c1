/*
 * Shows payment installment choices as non-clickable radio rows, one per installment count, with
 * one selected index that callers move through setSelectedIndex and read back through
 * getSelectedValue. The total amount text is formatted once in the constructor, while each row's
 * per-installment amount is worked out in getView by dividing the amount by that row's count. When
 * the monthly flag is off, getCount exposes only the first entry, and getListHeight sizes the list
 * from that same count.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import app.core.LocaleHelper;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstallmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * An index into installments, not an installment count; getView's check mark and
     * getSelectedValue both read it.
     */
    private int selectedIndex = 0;
    private List<Integer> installments;
    private double amount;
    private String currency;
    private String totalAmountText;
    private boolean monthly;

    /**
     * A null list is replaced by a single entry of 1, the pay-at-once option, so a null list still
     * yields one row.
     */
    public InstallmentAdapter(Context context, List<Integer> installments, double amount, String currency, boolean monthly) {
        if (installments == null) {
            installments = new ArrayList<>();
            installments.add(1);
        }
        this.context = context;
        this.installments = installments;
        this.amount = amount;
        this.currency = currency;
        this.monthly = monthly;
        // The locale comes from the app's language code and decides the decimal separator; e.g.
        // 120.5 with currency EUR gives "120.50 EUR" in a dot-decimal language and "120,50 EUR" in
        // a comma-decimal one, with %2$s naming the second argument.
        this.totalAmountText = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", amount, currency);
    }

    public void setInstallments(List<Integer> installments) {
        if (installments == null) {
            installments = new ArrayList<>();
            installments.add(1);
        }
        this.installments = installments;
        // The selection goes back to the first entry unless the new list still holds an entry at
        // the selected index.
        if (this.installments.size() <= selectedIndex) {
            selectedIndex = 0;
        }
        this.notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstallmentHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_installment, parent, false);
            holder = new InstallmentHolder();
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_installment_amount);
            holder.radioButton = (AppCompatRadioButton) convertView.findViewById(R.id.rb_installment_type);
            // The button is made non-clickable so taps reach the row, and its checked state is set
            // from selectedIndex in getView.
            holder.radioButton.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (InstallmentHolder) convertView.getTag();
        }
        int installment = getItem(position);

        holder.amountText.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_total_amount, this.totalAmountText));
        if (installment == 1) {
            holder.radioButton.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_once));
        } else {
            // Any other count shows its share of the amount, e.g. 120 over 3 installments gives
            // "40.00" plus the currency, placed with the count into the item string.
            String installmentAmount = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", (amount / installment), currency);
            holder.radioButton.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_item, installment, installmentAmount));
        }

        // Both branches set the checked state and the text colour because a recycled view may come
        // from a row in the other state.
        if (position == selectedIndex) {
            holder.radioButton.setChecked(true);
            holder.radioButton.setTextColor(ContextCompat.getColor(context, R.color.whiteColor));
        } else {
            holder.radioButton.setChecked(false);
            holder.radioButton.setTextColor(ContextCompat.getColor(context, R.color.gray_text_color));
        }

        return convertView;
    }

    public int getListHeight() {
        // The cast applies to the summed item and divider heights before multiplying, e.g. 48.5
        // plus 1 truncates to 49 and gives 147 for three rows.
        return (int) (this.context.getResources().getDimension(R.dimen.drawerItemHeight_v3) + this.context.getResources().getDimension(R.dimen.dividerSize)) * getCount();
    }

    @Override
    public Integer getItem(int position) {
        return installments.get(position);
    }

    public String getSelectedValue() {
        // Returns the installment count at the selected index as text, e.g. "3".
        return getItem(selectedIndex).toString();
    }

    @Override
    public int getCount() {
        // Without the monthly flag only the first entry is shown, whatever the list holds.
        return monthly ? installments.size() : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class InstallmentHolder {
        TextView amountText;
        AppCompatRadioButton radioButton;
    }
}
