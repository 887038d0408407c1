/*
 * Response model holding the purchasable products, each a Parcelable Product with identifiers,
 * region, payment and period fields plus base and local prices. getPriceWithCurrency turns these
 * prices into one display string, using localized resources and a Locale built from the current
 * language code. Product's Parcel constructor and writeToParcel must keep the same field order.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;

import java.util.List;
import java.util.Locale;

import app.core.LocaleHelper;

public class Products extends BaseResponse {

    /**
     * Returned as received; unlike the payment lists, there is no empty-list fallback, so
     * getProducts gives null when the response had no list.
     */
    private List<Product> products;

    public List<Product> getProducts() {
        return products;
    }

    public static class Product implements Parcelable {

        public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
        private String code;
        private String product_id;
        private String product_code;
        private String variant_id;
        private String variant_code;
        private String reason_group;
        private String region;
        private String country;
        private String payment_type;
        private boolean yearly;
        private boolean installment;
        private String currency;
        private String symbol;
        /**
         * Boxed so a missing price can be null; it is parceled with writeValue and readValue,
         * which carry null through.
         */
        private Double price;
        private String local_currency;
        private String local_symbol;
        private Double local_price;
        private String period;
        private String trial_duration;
        private String rent;
        private String watch;

        /**
         * Reads strings in declaration order, booleans as bytes where non-zero means true, and the
         * two prices as nullable values, mirroring writeToParcel.
         */
        protected Product(Parcel in) {
            code = in.readString();
            product_id = in.readString();
            product_code = in.readString();
            variant_id = in.readString();
            variant_code = in.readString();
            reason_group = in.readString();
            region = in.readString();
            country = in.readString();
            payment_type = in.readString();
            yearly = in.readByte() != 0;
            installment = in.readByte() != 0;
            currency = in.readString();
            symbol = in.readString();
            // readValue needs a class loader to resolve the written value type; the cast assumes a
            // Double was written here.
            price = (Double) in.readValue(Double.class.getClassLoader());
            local_currency = in.readString();
            local_symbol = in.readString();
            local_price = (Double) in.readValue(Double.class.getClassLoader());
            period = in.readString();
            trial_duration = in.readString();
            rent = in.readString();
            watch = in.readString();
        }


        public String getCode() {
            return code;
        }

        public String getCountry() {
            return country;
        }

        public String getCurrency() {
            return currency;
        }

        public String getLocalCurrency() {
            return local_currency;
        }

        public Double getLocalPrice() {
            return local_price;
        }

        public String getLocalSymbol() {
            return local_symbol;
        }

        public String getPaymentType() {
            return payment_type;
        }

        public String getPeriod() {
            return period;
        }

        public Double getPrice() {
            return price;
        }

        public String getProductCode() {
            return product_code;
        }

        /**
         * When the local price is above zero, both prices are formatted and passed into a
         * localized resource string; otherwise only the base price is shown. A null local_price
         * also shows only the base price.
         */
        public String getPriceWithCurrency() {
            // A local price of 0.0 or below falls to the plain branch. In "%.2f %2$s", the first
            // specifier takes argument 1 and the second takes argument 2 explicitly. So price 12.5
            // and currency "EUR" give "12.50 EUR", or "12,50 EUR" under a locale that uses a comma
            // decimal separator.
            if (getLocalPrice() != null && getLocalPrice() > 0.0) {
                return App.getInstance().getLocalizedResources()
                        .getString(R.string.subscription_local_currency_format,
                                String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", getPrice(), getCurrency()),
                                String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f %2$s", getLocalPrice(), getLocalSymbol()));
            } else {
                // Example: price 4.5 and currency "USD" with an English language code give "4.50
                // USD".
                return String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f", getPrice()) + " " + getCurrency();
            }
        }

        public String getProductId() {
            return product_id;
        }

        public String getReasonGroup() {
            return reason_group;
        }

        public String getRegion() {
            return region;
        }

        public String getRent() {
            return rent;
        }

        public String getSymbol() {
            return symbol;
        }

        public String getTrialDuration() {
            return trial_duration;
        }

        public String getVariantCode() {
            return variant_code;
        }

        public String getVariantId() {
            return variant_id;
        }

        public String getWatch() {
            return watch;
        }

        public boolean isInstallment() {
            return installment;
        }

        public boolean isYearly() {
            return yearly;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the same sequence the Parcel constructor reads back, so reordering or adding
            // a field means changing both methods together.
            dest.writeString(code);
            dest.writeString(product_id);
            dest.writeString(product_code);
            dest.writeString(variant_id);
            dest.writeString(variant_code);
            dest.writeString(reason_group);
            dest.writeString(region);
            dest.writeString(country);
            dest.writeString(payment_type);
            dest.writeByte((byte) (yearly ? 1 : 0));
            dest.writeByte((byte) (installment ? 1 : 0));
            dest.writeString(currency);
            dest.writeString(symbol);
            // writeValue records a type tag with the value, so a null price stays null instead of
            // becoming a number.
            dest.writeValue(price);
            dest.writeString(local_currency);
            dest.writeString(local_symbol);
            dest.writeValue(local_price);
            dest.writeString(period);
            dest.writeString(trial_duration);
            dest.writeString(rent);
            dest.writeString(watch);
        }
    }

}
