/*
 * Runs the rental checkout for one content item inside a bottom sheet. onViewCreated fills a
 * summary from the Content, then loadPaymentInfo asks AgwApi for the user's payment methods. With
 * none, it offers the mobile and credit-card entry screens that config allows; with some, it
 * preselects one and shows the contract checkbox and a rent button. The rent button leads to
 * submitPayment's checkout call, while the coupon, mobile, credit-card and saved-card areas open a
 * payment Activity with request code 1001, and onActivityResult reads that result. Shared state is
 * paymentInfo, the method currently shown, and infoText, which is built once and reused in the
 * Intent extras and the success popup.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.ixrerel.blu.android.MovieDetailActivity;
import com.ixrerel.blu.android.PaymentCCActivity;
import com.ixrerel.blu.android.PaymentCouponActivity;
import com.ixrerel.blu.android.PaymentMobileActivity;
import com.ixrerel.blu.android.PaymentTvodActivity;
import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.DateType;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.model.IPaymentInfo;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.Agreement;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.views.ContentSummaryView;
import com.ixrerel.blu.android.views.LoadingView;

import validation.Validate;
import validation.ValidationError;
import managers.AnalyticsTracker;
import managers.SessionManager2;

import app.api.AgwApi;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.ixrerel.blu.android.fragments.CustomBottomSheetDialogFragment;

public class TvodPaymentSheet extends BaseBottomSheetFragment {

    /**
     * The host activity is used to start payment screens, check isFinishing and show error sheets.
     * Only the private constructor sets it, so the no-argument constructor leaves it null.
     */
    private BaseActivity activity;
    private Content content;
    private String posterUrl;
    private String infoText;

    private LoadingView loadingView;
    private LinearLayout mobilePaymentArea;
    private LinearLayout creditCardArea;

    private ContentSummaryView contentSummaryView;
    private LinearLayout contractArea;

    private LinearLayout savedCardArea;
    private TextView savedCardNumberView;
    private TextView savedCardExpiryView;

    private LinearLayout couponArea;

    private TextView contractTextView;
    /**
     * Marked for contract-approval validation. The same checked state is sent for both agreements
     * at checkout.
     */
    @Validate(ValidationError.CONTRACT_APPROVAL)
    private CheckBox contractCheckBox;

    private Button rentButton;
    private PaymentListener listener;
    /**
     * The payment method the rent button will charge. loadPaymentInfo sets its first value, and
     * showSavedCard replaces it with any card returned from a payment screen.
     */
    private IPaymentInfo paymentInfo;
    private final String tag = "TVODPaymentBottomSheetFragment";

    public TvodPaymentSheet() {
    }

    private TvodPaymentSheet(BaseActivity activity, Content content, String posterUrl) {
        this.activity = activity;
        this.content = content;
        this.posterUrl = posterUrl;
    }

    public static TvodPaymentSheet newInstance(@NonNull BaseActivity activity, @NonNull Content content, String posterUrl) {
        return new TvodPaymentSheet(activity, content, posterUrl);
    }

    /**
     * isAdded stops a second add of the same instance. commitAllowingStateLoss lets the add run
     * after state is saved, and an IllegalStateException is caught with only its message read.
     */
    public void show(FragmentManager manager) {
        try {
            if (isAdded()) return;
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        } catch (IllegalStateException ex) {
            ex.getLocalizedMessage();
        }
    }

    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 1001 is handled; every openPaymentActivity call in this class passes
        // that code.
        switch (requestCode) {
            case 1001:
                // No data: the payment screen finished on its own; with data: either a completed purchase or a newly chosen card
                if (data == null) {
                    if (resultCode == Activity.RESULT_OK) {
                        dismissAllowingStateLoss();
                        if (listener != null) {
                            listener.onPaymentResult(true);
                        }
                    }
                } else if (data.hasExtra(MovieDetailActivity.EXTRA_SHOW_PAYMENT_MOVIE_ID)) {
                    dismissAllowingStateLoss();
                    if (listener != null) {
                        listener.onPaymentResult(true);
                    }
                } else {
                    // Any other data is taken as a card picked on the payment screen, and it
                    // becomes the current paymentInfo shown in the saved-card labels.
                    IPaymentInfo paymentInfo = data.getParcelableExtra("extraSelectedCard");
                    showSavedCard(paymentInfo);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tvod_payment_bottom_sheet, container, false);

        loadingView = rootView.findViewById(R.id.loading_view);
        savedCardArea = rootView.findViewById(R.id.ll_payment_tvod_saved_cc_area);
        mobilePaymentArea = rootView.findViewById(R.id.ll_payment_tvod_mobile_area);
        creditCardArea = rootView.findViewById(R.id.ll_payment_tvod_cc_area);
        couponArea = rootView.findViewById(R.id.ll_payment_tvod_coupon_area);
        contractArea = rootView.findViewById(R.id.ll_payment_tvod_contract_area);
        contentSummaryView = rootView.findViewById(R.id.csv_payment_tvod_content_summary);
        savedCardNumberView = rootView.findViewById(R.id.tv_payment_tvod_saved_cc_number);
        savedCardExpiryView = rootView.findViewById(R.id.tv_payment_tvod_saved_cc_expired_date);
        contractTextView = rootView.findViewById(R.id.tv_payment_tvod_preliminary_and_sales_contract);
        contractCheckBox = rootView.findViewById(R.id.cb_payment_tvod_preliminary_and_sales_contract);
        rentButton = rootView.findViewById(R.id.bt_payment_tvod_do_rent);

        // The coupon entry is shown only when config enables coupon payment, but its click
        // listener is attached in both cases.
        couponArea.setVisibility(SessionManager2.getInstance().getConfig().isTvodCouponPayment() ? View.VISIBLE : View.GONE);

        couponArea.setOnClickListener(this::openCouponPayment);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading view stays visible until loadPaymentInfo answers. On the missing-content
        // path below, nothing hides it.
        loadingView.setVisibility(View.VISIBLE);

        // Without content nothing can be priced or described. An error sheet is shown unless the
        // host is finishing, its OK button dismisses this sheet, and setup stops here.
        if (content == null) {
            if (!getHostActivity().isFinishing()) {
                String errorMessage = App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected);
                CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
                dialog.setMessage(errorMessage);
                dialog.setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::onErrorDismiss);
                dialog.showSheet(getHostActivity().getSupportFragmentManager());
            }
            return;
        }

        contentSummaryView.setTitle(content.getTitle());
        contentSummaryView.setPrice(content.getPriceText());
        // The rent and watch durations are each formatted by DateType and inserted into
        // tvod_payment_info. The result is kept in infoText for the payment Intents and the
        // success popup.
        infoText = App.getInstance().getLocalizedResources()
                .getString(R.string.tvod_payment_info,
                        DateType.getFormattedDurationDate(content.getProductDurations().getRent()),
                        DateType.getFormattedDurationDate(content.getProductDurations().getWatch()));
        contentSummaryView.setDescription(infoText);
        contentSummaryView.setPosterUrl(posterUrl);

        loadPaymentInfo();
    }

    private void openCouponPayment(View v) {
        openPaymentActivity(PaymentCouponActivity.class, 1001);
    }

    private void loadPaymentInfo() {
        AgwApi.getPaymentInfo(new BaseCallbackAgw<PaymentInfo>() {
            @Override
            public void onSuccess(PaymentInfo data) {
                loadingView.setVisibility(View.GONE);

                // With no saved methods, the contract, saved card and rent button are hidden. Only
                // the entry screens whose config flags are on are shown, and each one opens its
                // own payment Activity.
                if (data.getAllTVODPaymentType().isEmpty()) {
                    boolean creditCard = SessionManager2.getInstance().getConfig().isTvodCcPayment();
                    boolean mobile =  SessionManager2.getInstance().getConfig().isTvodMobilePayment();

                    setPaymentAreasVisibility(View.GONE);

                    mobilePaymentArea.setVisibility(mobile ? View.VISIBLE : View.GONE);
                    creditCardArea.setVisibility(creditCard ?  View.VISIBLE : View.GONE);

                    mobilePaymentArea.setOnClickListener(v -> onMobileClick(v));
                    creditCardArea.setOnClickListener(v -> onCcClick(v));

                } else {
                    // A primary credit card is preferred. Otherwise the first method in the list
                    // is used, and that entry exists because the list was checked as non-empty
                    // above.
                    paymentInfo = data.findPrimaryCC();
                    if (paymentInfo == null) {
                        paymentInfo = (IPaymentInfo) data.getAllTVODPaymentType().get(0);
                    }

                    // With a saved method, the contract, card and rent button appear and the entry
                    // screens are hidden.
                    setPaymentAreasVisibility(View.VISIBLE);

                    mobilePaymentArea.setVisibility(View.GONE);
                    creditCardArea.setVisibility(View.GONE);

                    setupContractText();
                    showSavedCard(paymentInfo);

                    // The rent button label includes the content's price text.
                    rentButton.setText(App.getInstance().getLocalizedResources().getString(R.string.content_detail_tvod_rent, content.getPriceText()));

                    // Tapping the saved card opens the TVOD payment screen, and its result may
                    // swap the card through onActivityResult.
                    savedCardArea.setOnClickListener(view -> onTvodClick(view));
                    rentButton.setOnClickListener(view -> onContinueClick(view));
                }
            }

            private void onContinueClick(View view) {
                // Checkout starts only when isHelperActive() returns true. The two agreements pair
                // the preliminary and distance contract codes from config with the checkbox's
                // checked state.
                if (isHelperActive()) {
                    List<Agreement> agreements = new ArrayList<>();
                    agreements.add(new Agreement(SessionManager2.getInstance().getConfig().getPreliminaryContractTVODCode(), contractCheckBox.isChecked()));
                    agreements.add(new Agreement(SessionManager2.getInstance().getConfig().getDistanceContractTVODCode(), contractCheckBox.isChecked()));

                    // The platform argument is "tvod". The card id, payment type and name come
                    // from whichever paymentInfo is current when the button is tapped.
                    submitPayment(paymentInfo.getId(), content.getMedia().getId(), paymentInfo.getPaymentType(), agreements, "TVOD".toLowerCase(), paymentInfo.getName());
                }
            }

            @Override
            public void onFailure(BaseResponseAgw errors) {
                // The error sheet is skipped when the host is finishing. A code of
                // ERROR.UNEXPECTED is shown as the localized payment-info message; any other code
                // shows the server's message.
                if (!activity.isFinishing()) {
                    String errorMessage;

                    if ("ERROR.UNEXPECTED".equals(errors.getCode())) {
                        errorMessage = App.getInstance().getLocalizedResources().getString(R.string.errorFailedDueToPaymentInfo);
                    } else {
                        errorMessage = errors.getMessage();
                    }
                    CustomBottomSheetDialogFragment dialog = new CustomBottomSheetDialogFragment();
                    dialog.setMessage(errorMessage)
                            .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonRetry), view -> onRetryClick(view))
                            .setNegativeButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonCancel), view -> onCancelClick(view))
                            .showSheet(activity.getSupportFragmentManager());
                }
            }

            // Retry reruns the same request with a fresh callback; cancel closes this sheet.
            private void onRetryClick(View view) {
                loadPaymentInfo();
            }

            private void onCancelClick(View view) {
                dismissAllowingStateLoss();
            }

            private void onMobileClick(View view) {
                openPaymentActivity(PaymentMobileActivity.class, 1001);
            }

            private void onCcClick(View view) {
                openPaymentActivity(PaymentCCActivity.class, 1001);
            }

            private void onTvodClick(View view) {
                openPaymentActivity(PaymentTvodActivity.class, 1001);
            }
        });
    }

    private void setupContractText() {
        // When remote-sales contracts are not hidden, the text is contractPreliminaryAndSales;
        // otherwise it is contractPreliminary. The matcher and the builder take the same string,
        // so match offsets line up with the spans.
        final Pattern contractPattern = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryPattern));
        final Matcher contractMatcher = contractPattern.matcher(!SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract() ?
                App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) : App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary));

        final SpannableStringBuilder contractText = new SpannableStringBuilder(!SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract() ?
                App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales) : App.getInstance().getLocalizedResources().getString(R.string.contractPreliminary));

        final UnderlineSpan underlineSpan = new UnderlineSpan();
        // Each match of the preliminary pattern becomes a grey, underlined link. It opens the
        // preliminary contract page with "&product=" and the media id appended.
        while (contractMatcher.find()) {
            contractText.setSpan(underlineSpan, contractMatcher.start(), contractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contractText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    getNavigationHost().showWebDialog(SessionManager2.getInstance().getConfig().getOnBilgilendirmeSozlesmeTvodURL() + "&product=" + content.getMedia().getId(), widget);
                }
            }, contractMatcher.start(), contractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contractText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color)), contractMatcher.start(), contractMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Sales links are added only when the combined text is in use, so offsets found in
        // contractPreliminaryAndSales fit the builder made from that same string.
        if (!SessionManager2.getInstance().getConfig().isHideRemoteSalesTvodContract()) {
            final Pattern salesCCPattern = Pattern.compile(App.getInstance().getLocalizedResources().getString(R.string.contractSalesPattern));
            final Matcher salesCCMatcher = salesCCPattern.matcher(App.getInstance().getLocalizedResources().getString(R.string.contractPreliminaryAndSales));

            while (salesCCMatcher.find()) {
                contractText.setSpan(underlineSpan, salesCCMatcher.start(), salesCCMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contractText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        getNavigationHost().showWebDialog(SessionManager2.getInstance().getConfig().getMesafeliSatisSozlesmeTvodURL() + "&product=" + content.getMedia().getId(), widget);
                    }
                }, salesCCMatcher.start(), salesCCMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                contractText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.gray_text_color)), salesCCMatcher.start(), salesCCMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        contractTextView.setText(contractText);
        // LinkMovementMethod lets the ClickableSpans receive taps.
        contractTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows or hides together the three views that only apply once a saved payment method exists.
     */
    private void setPaymentAreasVisibility(int visibility) {
        contractArea.setVisibility(visibility);
        savedCardArea.setVisibility(visibility);
        rentButton.setVisibility(visibility);
    }

    /**
     * Updates both the field and the card labels. The method's type name goes in the number view,
     * and its expiry date goes in the expiry view.
     */
    private void showSavedCard(IPaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;

        savedCardNumberView.setText(paymentInfo.getTypeName());
        savedCardExpiryView.setText(paymentInfo.getExpireDate());
    }

    /**
     * Every payment screen gets the same extras: media id, title, poster URL, price text,
     * type_service set to 2, and infoText. It is started from the host activity with the given
     * request code.
     */
    private void openPaymentActivity(Class<?> gotoClass, int requestCode) {
        Intent intent = new Intent(activity, gotoClass);
        intent.putExtra("extraContentId", content.getMedia().getId());
        intent.putExtra("extraContentTitle", content.getTitle());
        intent.putExtra("extraImage", contentSummaryView.getPosterUrl());
        intent.putExtra("extraTvodPrice", content.getPriceText());
        intent.putExtra("type_service", 2);
        intent.putExtra("extraTvodDescription", infoText);
        activity.startActivityForResult(intent, requestCode);
    }

    private void submitPayment(String cardId, String productId, PaymentType paymentType, List<Agreement> agreementList, String platform, String cardName) {
        // The sheet is made non-cancelable while checkout runs. Both callbacks make it cancelable
        // again and hide the loading view.
        loadingView.setVisibility(View.VISIBLE);
        setCancelable(false);

        // Only the card id, the FALSE flag, product id, platform, payment type and agreements are
        // filled in; every other checkout argument is null.
        AgwApi.checkout(cardId, null, null, null, null, null, null, Boolean.FALSE, productId, null, null, platform, null, paymentType, agreementList, new BaseCallbackAgw<Void>() {
            @Override
            public void onSuccess(Void data) {
                setCancelable(true);
                loadingView.setVisibility(View.GONE);

                // Analytics label a CC payment as credit card and any other type as mobile
                // payment.
                final String paymentTypeText = paymentType == PaymentType.CC ?
                        App.getInstance().getString(R.string.credit_card) :
                        App.getInstance().getString(R.string.mobile_payment);

                AnalyticsTracker.getInstance().trackEvent(App.getInstance().getString(R.string.action_payment_tvod_success), paymentTypeText, content.getTitle(), null);

                if (!activity.isFinishing()) {

                    // Only a CC payment shows the confirmation popup, whose Continue button
                    // dismisses this sheet and reports success. For other payment types, this
                    // callback ends after the analytics event.
                    if (PaymentType.CC == paymentType) {
                        new CustomBottomSheetDialogFragment()
                                .setTitle(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_title))
                                .setMessage(App.getInstance().getLocalizedResources().getString(R.string.tvod_payment_popup_description, infoText))
                                .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonContinue), view -> onDismissClick(view))
                                .setCancelableFlag(false)
                                .showSheet(activity.getSupportFragmentManager());
                    }
                }
            }

            private void onDismissClick(View view) {
                dismissAllowingStateLoss();
                if (listener != null) {
                    listener.onPaymentResult(true);
                }
            }

            private void onOkClick(View view) {
            }

            @Override
            public void onFailure(BaseResponseAgw errors) {
                setCancelable(true);
                loadingView.setVisibility(View.GONE);
                // The error sheet shows the server message, or errorUnexpected when that message
                // is empty. Its OK handler does nothing further.
                new CustomBottomSheetDialogFragment()
                        .setMessage(TextUtils.isEmpty(errors.getMessage()) ? App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected) : errors.getMessage())
                        .setPositiveButton(App.getInstance().getLocalizedResources().getString(R.string.dialogButtonOK), this::onOkClick)
                        .showSheet(activity.getSupportFragmentManager());
            }
        });
    }

    /**
     * Lets the caller learn the outcome; this class only ever calls it with true.
     */
    public interface PaymentListener {
        void onPaymentResult(boolean isSuccess);
    }

    /**
     * OK handler of the error sheet shown when content is missing.
     */
    private void onErrorDismiss(View view) {
        dismissAllowingStateLoss();
    }
}
