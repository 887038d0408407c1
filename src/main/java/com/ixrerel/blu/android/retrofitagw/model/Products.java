/*
 * Holds the subscription (svod) and per-title (tvod) product lists and builds display text from
 * the subscription list. getLandingText takes the first landing item from the session config,
 * turns its $@ markers into format specifiers and fills them with prices and the trial length of
 * the monthly and yearly products. getPriceText does a simpler {defaultprice} substitution. Both
 * lists travel through a Parcel, svod first.
 */
package com.ixrerel.blu.android.retrofitagw.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.core.LocaleHelper;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.SPeriodType;

import java.util.List;
import java.util.Locale;

import managers.SessionManager2;

public class Products implements Parcelable{
    private List<ProductModel> svodList;
    private List<ProductModel> tvodList;

    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel parcel) {
            return new Products(parcel);
        }

        @Override
        public Products[] newArray(int i) {
            return new Products[i];
        }
    };

    public String getLandingText() {

        // Runs only when the config has at least one landing item and the first item's description
        // and title are both non-empty; otherwise the result is an empty string.
        if (SessionManager2.getInstance().getConfig().getLandingItems().size()>0 && !TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getLandingItems().get(0).getDescription())
                && !TextUtils.isEmpty(SessionManager2.getInstance().getConfig().getLandingItems().get(0).getTitle())) {
            ProductModel monthlyProduct = null;
            ProductModel yearlyProduct = null;

            // Every product that is not YEARLY counts as monthly, including one with a null
            // duration type, and when several match, the last in the list wins.
            for (ProductModel product : svodList) {
                if (product.getDurationType() == SPeriodType.YEARLY)
                    yearlyProduct = product;
                else
                    monthlyProduct = product;
            }


            String body_text = null;
            String title_text = null;

            if (monthlyProduct != null) {
                // Replacing $@ with $s turns markers such as %1$@ into positional String.format
                // specifiers such as %1$s.
                String body_text_tmp = SessionManager2.getInstance().getConfig().getLandingItems().get(0).getDescription().replace("$@", "$s");
                String title_text_tmp = SessionManager2.getInstance().getConfig().getLandingItems().get(0).getTitle().replace("$@", "$s");

                if (yearlyProduct != null) {
                    // The format arguments are, in order, the monthly price, the monthly trial
                    // duration string as stored, and the yearly price; the else branch passes only
                    // the first two.
                    body_text = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), body_text_tmp, monthlyProduct.getPriceWithCurrency(true), monthlyProduct.getTrialDuration(), yearlyProduct.getPriceWithCurrency(true));
                    title_text = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), title_text_tmp, monthlyProduct.getPriceWithCurrency(true), monthlyProduct.getTrialDuration(), yearlyProduct.getPriceWithCurrency(true));
                } else {
                    body_text = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), body_text_tmp, monthlyProduct.getPriceWithCurrency(true), monthlyProduct.getTrialDuration());
                    title_text = String.format(new Locale(LocaleHelper.getInstance().getLanguageCode()), title_text_tmp, monthlyProduct.getPriceWithCurrency(true), monthlyProduct.getTrialDuration());
                }
            }

            // Both strings are set together, so this check fails only when no monthly product was
            // found.
            if (body_text != null && title_text != null) {
                // The title and body fill the landing_html resource string, with the title as the
                // first argument.
                return App.getInstance().getString(R.string.landing_html, title_text, body_text);
            }

        }
        return "";
    }

    public String getPriceText(String text) {

        ProductModel monthlyProduct = null;
        for (ProductModel product : svodList) {
            // Only MONTHLY products match here, so a product with a null duration type is ignored;
            // when several match, the last one wins.
            if (product.getDurationType() == SPeriodType.MONTHLY)
                monthlyProduct = product;
        }

        if (monthlyProduct != null) {
            // Every literal {defaultprice} becomes the monthly price in symbol form. When no
            // monthly product exists, the input text is dropped and an empty string is returned.
            text = text.replace("{defaultprice}",monthlyProduct.getPriceWithCurrency(true));

            return text;
        }
        return "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // svod is written before tvod, and the parcel constructor rebuilds both with
        // ProductModel.CREATOR in that order.
        dest.writeTypedList(this.svodList);
        dest.writeTypedList(this.tvodList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private Products(Parcel in) {
        this.svodList = in.createTypedArrayList(ProductModel.CREATOR);
        this.tvodList = in.createTypedArrayList(ProductModel.CREATOR);
    }


    public List<ProductModel> getSVODList() {
        return svodList;
    }


    public List<ProductModel> getTVODList() {
        return tvodList;
    }
}
