/*
 * Shows payment installment options as non-clickable radio rows with one selected index, where the
 * value 99 stands for a pay-every-month option that gets its own labels and is reported to callers
 * as "1". A null list is replaced by the two options 1 and 12 with the second selected, and
 * setInstallments moves the selection to the last entry of any non-empty new list. The total
 * amount text is formatted once at construction, and getView divides the amount by each row's
 * count for its per-installment label.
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

public class InstallmentOptionsAdapter extends BaseAdapter {
    private Context context;
    /**
     * An index into installments; getView's check mark and getSelectedValue both read it.
     */
    private int selectedIndex = 0;
    private List<Integer> installments;
    private double amount;
    private String currency;
    private String totalAmountText;
    private boolean monthly;


    /**
     * A null list becomes the options 1 and 12, and setSelectedIndex(1) selects the 12 entry; this
     * call runs before the fields below are assigned.
     */
    public InstallmentOptionsAdapter(Context context, List<Integer> installments, double amount, String currency, boolean monthly) {
        if (installments == null) {
            installments = new ArrayList<>();
            installments.add(1);
            installments.add(12);
            setSelectedIndex(1);
        }
        this.context = context;
        this.installments = installments;
        this.amount = amount;
        this.currency = currency;
        this.monthly = monthly;
        // The app's language code picks the locale and so the decimal separator, e.g. 240 with EUR
        // gives "240.00 EUR" or "240,00 EUR".
        this.totalAmountText = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", amount, currency);
    }

    public void setInstallments(List<Integer> installments) {
        if (installments == null) {
            installments = new ArrayList<>();
            installments.add(1);
            installments.add(12);
            setSelectedIndex(1);
        }
        this.installments = installments;
        // Any non-empty new list moves the selection to its last entry, e.g. 1, 3 and 6 select the
        // 6; an empty list keeps the old index.
        if (this.installments.size() > 0) {
            setSelectedIndex(this.installments.size() - 1);
        }
        this.notifyDataSetChanged();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InstallmentOptionHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_installment, parent, false);
            holder = new InstallmentOptionHolder();
            holder.amountText = (TextView) convertView.findViewById(R.id.tv_installment_amount);
            holder.radioButton = (AppCompatRadioButton) convertView.findViewById(R.id.rb_installment_type);
            holder.radioButton.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (InstallmentOptionHolder) convertView.getTag();
        }
        int installment = getItem(position);

        // 99 marks the every-month payment option
        if (installment == 99) {
            // The every-month option labels the total amount text with the monthly-amount string,
            // while every other option uses the total-amount string.
            holder.amountText.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_month_amount, this.totalAmountText));
        } else {
            holder.amountText.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_total_amount, this.totalAmountText));
        }
        // A count of 1 shows the pay-at-once label and 99 the every-month label; 12 and any other
        // count show the count with the amount divided by it, e.g. 240 over 12 gives "20.00" plus
        // the currency.
        if (installment == 1) {
            holder.radioButton.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_once));
        } else if (installment == 99) {
            holder.radioButton.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_every_month));
        } else if (installment == 12) {
            String installmentAmount = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", (amount / installment), currency);
            holder.radioButton.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_item, installment, installmentAmount));
        } else {
            String installmentAmount = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", (amount / installment), currency);
            holder.radioButton.setText(App.getInstance().getLocalizedResources().getString(R.string.user_payment_installment_item, installment, installmentAmount));
        }

        // Both branches set the checked state and colour because a recycled view may come from a
        // row in the other state.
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
        // The cast truncates the summed item and divider heights before multiplying by the row
        // count, e.g. 48.5 plus 1 gives 49, then 98 for two rows.
        return (int) (this.context.getResources().getDimension(R.dimen.drawerItemHeight_v3) + this.context.getResources().getDimension(R.dimen.dividerSize)) * getCount();
    }

    @Override
    public Integer getItem(int position) {
        return installments.get(position);
    }

    public String getSelectedValue() {
        // The every-month option is reported as "1", so callers get a single payment count for it;
        // any other value comes back as its own digits, e.g. "12".
        return getItem(selectedIndex) == 99 ? "1" : getItem(selectedIndex).toString();
    }

    @Override
    public int getCount() {
        // Without the monthly flag only the first entry is shown.
        return monthly ? installments.size() : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class InstallmentOptionHolder {
        TextView amountText;
        AppCompatRadioButton radioButton;
    }
}
