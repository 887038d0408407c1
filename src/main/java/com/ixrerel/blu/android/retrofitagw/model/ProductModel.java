/*
 * Describes a purchasable product: a base price and an optional local price, currency names and
 * symbols, payment type, a duration type and several duration strings, plus its description
 * templates. getDescription picks the trial or regular template and fills it with price text from
 * getPriceWithCurrency and, for trials, a formatted trial length. getPriceWithCurrency formats
 * amounts in the app's current language and shows yearly products as a per-month amount. The
 * nested ProductDescriptions travels inside the same parcel.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.LocaleHelper;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.DateType;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;

import java.util.Locale;

public class ProductModel implements Parcelable{
    private String id;
    private String country;
    private String region;
    private String code;
    private String name;
    private double price;
    private String currency;
    private String currencySymbol;
    private double localPrice;
    private String localCurrency;
    private String localSymbol;
    private PaymentType paymentType;
    private String duration;
    private SPeriodType durationType;
    private String trialDuration;
    private String expireDuration;
    private String suspendDuration;

    private ProductDescriptions descriptions;

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel parcel) {
            return new ProductModel(parcel);
        }

        @Override
        public ProductModel[] newArray(int i) {
            return new ProductModel[i];
        }
    };

    public String getDescription() {
        // The trial template is chosen when DateType.getDuration gives a positive length for
        // trialDuration. The literal marker %1$@ becomes the symbol-form price and %2$@ the
        // formatted trial length; both branches need descriptions to be non-null.
        if (DateType.getDuration(getTrialDuration()) > 0) {
            return descriptions.getTrialDescription().replace("%1$@", getPriceWithCurrency(true))
                    .replace("%2$@", DateType.getFormattedDurationDate(getTrialDuration()));
        } else
            return descriptions.getDescription().replace("%1$@", getPriceWithCurrency(true));

    }

    public String getPriceWithCurrency(boolean symbol) {
        // Çoğul yılı tek yılın ayına göre gösteir.
        String s = getDurationType() == SPeriodType.YEARLY ? String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f", getPrice()/12) : String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f", getPrice());
        // symbol true appends currencySymbol; false appends the currency field instead.
        String string =  s + " " + (symbol ? getCurrencySymbol() : getCurrency());

        // Only a positive localPrice adds a second amount. That amount always uses localSymbol and
        // the same divide-by-12 rule, and the two are joined through the localized
        // subscription_local_currency_format string.
        if (getLocalPrice()>0) {
            String s2 = getDurationType() == SPeriodType.YEARLY ? String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f", getLocalPrice()/12) : String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), "%.2f", getLocalPrice());
            String string2 = s2 + " " + getLocalSymbol();

            string = App.getInstance().getLocalizedResources().getString(R.string.subscription_local_currency_format, string, string2);
        }

        return string;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.country);
        dest.writeString(this.region);
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeDouble(this.price);
        dest.writeString(this.currency);
        dest.writeString(this.currencySymbol);
        dest.writeDouble(this.localPrice);
        dest.writeString(this.localCurrency);
        dest.writeString(this.localSymbol);
        // Enum fields are written as their ordinal, or -1 for null, and the constructor maps them
        // back the same way.
        dest.writeInt(this.paymentType == null ? -1 : this.paymentType.ordinal());
        dest.writeString(this.duration);
        dest.writeInt(this.durationType == null ? -1 : this.durationType.ordinal());
        dest.writeString(this.trialDuration);
        dest.writeString(this.expireDuration);
        dest.writeString(this.suspendDuration);
        // writeParcelable records the class name, so the reader must pass a class loader that can
        // load ProductDescriptions.
        dest.writeParcelable(this.descriptions, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private ProductModel(Parcel in) {
        this.id = in.readString();
        this.country = in.readString();
        this.region = in.readString();
        this.code = in.readString();
        this.name = in.readString();
        this.price = in.readDouble();
        this.currency = in.readString();
        this.currencySymbol = in.readString();
        this.localPrice = in.readDouble();
        this.localCurrency = in.readString();
        this.localSymbol = in.readString();
        int tmpPaymentType = in.readInt();
        this.paymentType = tmpPaymentType == -1 ? null : PaymentType.values()[tmpPaymentType];
        this.duration = in.readString();
        int tmpDurationType = in.readInt();
        this.durationType = tmpDurationType == -1 ? null : SPeriodType.values()[tmpDurationType];
        this.trialDuration = in.readString();
        this.expireDuration = in.readString();
        this.suspendDuration = in.readString();
        this.descriptions = in.readParcelable(ProductDescriptions.class.getClassLoader());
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

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getDuration() {
        return duration;
    }

    public SPeriodType getDurationType() {
        return durationType;
    }

    public String getExpireDuration() {
        return expireDuration;
    }

    public String getId() {
        return id;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public double getLocalPrice() {
        return localPrice;
    }

    public String getLocalSymbol() {
        return localSymbol;
    }

    public String getName() {
        return name;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public double getPrice() {
        return price;
    }

    public String getRegion() {
        return region;
    }

    public String getSuspendDuration() {
        return suspendDuration;
    }

    public String getTrialDuration() {
        return trialDuration;
    }
}
