/*
 * Lists the payment methods held in a PaymentInfo as rows with a name, an expiry date and a
 * non-clickable radio button that marks the primary method. Row binding, getItem and getCount each
 * call getAllTVODPaymentType and index it by position, while whether any primary method exists is
 * read only once in the constructor.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.retrofitagw.model.IPaymentInfo;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;

public class PaymentMethodAdapter extends BaseAdapter {
    private Context context;
    private PaymentInfo paymentInfo;
    private boolean primaryPaymentExists;

    public PaymentMethodAdapter(Context context, PaymentInfo paymentInfo) {
        this.context = context;
        this.paymentInfo = paymentInfo;
        // Read only here, so the first-row rule in getView keeps this value even if the payment
        // info changes later.
        this.primaryPaymentExists = paymentInfo.hasPrimaryPayment();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PaymentMethodHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_payment_items, parent, false);
            holder = new PaymentMethodHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_payment_name);
            holder.expireDateText = (TextView) convertView.findViewById(R.id.tv_payment_cc_expire_date);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_payment);
            // The button is made non-clickable so taps reach the row, and its checked state is set
            // only in getView.
            holder.radioButton.setClickable(false);
            convertView.setTag(holder);
        } else {
            holder = (PaymentMethodHolder) convertView.getTag();
        }
        IPaymentInfo paymentType = paymentInfo.getAllTVODPaymentType().get(position);
        holder.nameText.setText(paymentType.getTypeName());
        holder.expireDateText.setText(paymentType.getExpireDate());
        // Without a primary payment, the first entry is shown as selected
        if (position == 0 && !primaryPaymentExists) {
            holder.radioButton.setChecked(true);
        } else {
            // Otherwise each row is checked exactly when its entry reports itself as primary.
            holder.radioButton.setChecked(paymentType.isPrimary());
        }

        return convertView;
    }

    @Override
    public IPaymentInfo getItem(int position) {
        return paymentInfo.getAllTVODPaymentType().get(position);
    }

    @Override
    public int getCount() {
        return paymentInfo.getAllTVODPaymentType().size();
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row position rather than the payment
        // method.
        return position;
    }

    static class PaymentMethodHolder {
        TextView nameText;
        TextView expireDateText;
        RadioButton radioButton;
    }
}
