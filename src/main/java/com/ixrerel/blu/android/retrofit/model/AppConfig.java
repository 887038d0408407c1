/*
 * Holds the app-wide configuration carried by a server response and lets the whole object travel
 * between Android components as a Parcelable. An instance comes either from the public no-arg
 * constructor, which leaves every field at its Java default, or from CREATOR, which calls the
 * private Parcel constructor. writeToParcel and that constructor share one unnamed layout:
 * BaseResponse's part first, then this class's values in a single fixed sequence, so the two must
 * always be edited together and in the same order. Four fields sit outside that layout and come
 * back at their defaults after a round trip. Accessors return stored values and references
 * directly, with no copies, defaults or checks.
 */
package com.ixrerel.blu.android.retrofit.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.model.LandingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppression covers the whole class, so the IDE will not flag any field or accessor here as
 * unused; a missing warning is no evidence that a config value is read anywhere.
 */
@SuppressWarnings("unused")
public class AppConfig extends BaseResponse {

    /**
     * Every boolean in this class is parceled as one byte, 1 for true and 0 for false, and read
     * back as true for any non-zero byte; a new boolean needs that same pair of lines in
     * writeToParcel and in the Parcel constructor.
     */
    private boolean underConstruction;
    /**
     * Strings go through writeString and readString, which carry null across a round trip, so a
     * text that was never supplied stays null rather than turning into an empty string.
     */
    private String underConstructionText;
    private String brivolorUrl;
    /**
     * Plain ints default to 0 on an instance from the no-arg constructor, so a reader of this
     * value cannot tell 0 from a value that was never supplied.
     */
    private int intCurrentVersion;
    /**
     * Stored and parceled as its own value right after intCurrentVersion; neither getter chooses
     * between the two, so the caller decides which one applies.
     */
    private int huaweiIntCurrentVersion;
    private String currentVersionWarningText;
    private int intMinimumVersion;
    private int huaweiIntMinimumVersion;
    private String minimumVersionWarningText;
    private int minimumOsVersion;
    private String minimumOsVersionWarningText;
    private String wdvnProxyUrl;
    private String serviceUrl;
    private String serviceImageUrl;
    private String agwServiceUrl;
    private String quarkLiveId;
    /**
     * The interval values are stored exactly as received; this class does no unit conversion or
     * range check, so 0 or a negative number reaches the caller unchanged.
     */
    private int heartbeatInterval;
    private int playHeartbeatInterval;
    private int pushNotificationInterval;
    private int homepageRequestInterval;
    private String playerQualityText;
    private String menaLinkMenuId;
    private String menuId;
    private String menuOfflineId;
    private String menuStageId;
    private String anasayfaId;
    private String tvodPageId;
    private String yetiskinId;
    private boolean cardPaymentAndProvisionMessage;
    private String debitCardProvisionWarningText;
    private String popupPageId;
    private String landingPageId;
    private String instanaUrl;
    private String instanaKey;
    private String paymentRedirectPopupId;
    /**
     * Skipped by both writeToParcel and the Parcel constructor, so a copy rebuilt from a parcel
     * has it null; setNextEpisodeAdImageUrl is the only code in this class that assigns it.
     */
    private String nextEpisodeAdImageUrl;
    private String landingPageStageId;
    private String favoriteBackgroundImage;
    private String rentBackgroundImage;
    private String cancelAccountImage;
    private String livetvLandingImage;
    private String menuBackgroundImage;
    private boolean sortHomepage;
    private boolean personalHeadline;
    private boolean tvodCcPayment;
    private boolean tvodMobilePayment;
    private boolean tvodCouponPayment;
    private int tvodMobilePaymentCountdown;
    private String accountPaymentUpdateUrl;
    private boolean ccPayment;
    private String ccPaymentWarningText;
    private String ccPaymentProvisionWarningText;
    private String mobilePaymentUrl;
    private boolean mobilePaymentUpdate;
    private boolean mobilePaymentCampaignStatus;
    private String mobilePaymentCampaignText;
    private String mobilePaymentSuccessCampaignText;
    /**
     * Written with writeList and read into a freshly created ArrayList, so right after unparceling
     * this holds a list object even if the source held null; on a no-arg instance it stays null
     * until setPriceDiscountVariants is called.
     */
    private List<PriceDiscount> priceDiscountVariants;
    private boolean paymentDirectionWebview;
    private boolean contentFree;
    private String productRegisterText;
    private String registerNextText;
    private boolean bddkCardControl;
    private String bddkAnnouncementUrl;
    private boolean rateUsStatus;
    private int rateUsPeriod;
    private boolean cancelWebview;
    private String cancelUrl;
    private String cancelTextForHideButton;
    private String loginUrl;
    private boolean dvrEnable;
    private boolean dvrEnableForGuest;
    private boolean deviceRootControl;
    private boolean entitlement;
    private boolean forgotPasswordWebRedirect;
    private String forgotPasswordUrl;
    private boolean forgotEmailWebRedirect;
    private String forgotEmailUrl;
    private String activationUrl;
    private boolean accountSupportWebview;
    private String accountSupportUrl;
    private String contactUrl;
    private String liveChatUrl;
    private String noServicesSupportUrl;
    private boolean userHistoryWidgetLazyLoad;
    /**
     * Not part of the parcel layout and never assigned in this class, so an object rebuilt through
     * CREATOR always has it null.
     */
    private String deleteAccountCategoryId;
    private int playerBandwidthLimit;
    private int hdVideoMinHeightRecognition;
    private boolean mostSearchedVisible;
    private boolean installmentVisible;
    private boolean upgradeYearlyVisible;
    /**
     * A single String kept apart from the priceDiscountVariants list; the two are parceled at
     * different positions and nothing here keeps them consistent with each other.
     */
    private String priceDiscount;
    private boolean hideRemoteSalesContract;
    private boolean hideRemoteSalesTvodContract;
    private boolean hideUserCancelButton;
    /**
     * Read through isChromecastAvailable, whose name differs from this field's, so a search by
     * field name will miss the getter.
     */
    private boolean chromecastAvailability;
    private boolean paymentRetryVisible;
    private String onBilgilendirmeSozlesmeURL;
    private String onBilgilendirmeSozlesmeTvodURL;
    private String mesafeliSatisSozlesmeURL;
    private String mesafeliSatisSozlesmeTvodURL;
    private String uyelikSozlesmeURL;
    private String iletisimIzinleriURL;
    private String privacyPolicyURL;
    /**
     * Exposed as isMultiScreenOnboarding, and contentScreenOnBoarding as isContentBoarding;
     * neither getter name matches its field exactly.
     */
    private boolean multiScreenOnBoarding;
    private boolean contentScreenOnBoarding;
    private String walkthruUrl;
    private boolean showHomePageNotification;
    private boolean showHadiPopup;
    private int hadiInterval;
    private String hadiTitle;
    private String hadiMessage;
    private String membershipContractCode;
    private String distanceContractCode;
    private String distanceContractTVODCode;
    private String preliminaryContractCode;
    private String preliminaryContractTVODCode;
    private boolean hideParentalMenu;
    private boolean hideFacebookLogin;
    private boolean showFreeTrialPoster;

    /**
     * One of the few values with a setter, so it can change after the object is built; the new
     * value is parceled along with the rest.
     */
    private boolean ccPaymentCaptchaRequired;
    /**
     * Parceled the same way as priceDiscountVariants, with writeList into a freshly created
     * ArrayList, so after unparceling it is a list, empty when the source held null.
     */
    private List<CaptchaChoice> captchaChoiceScreensArkose;
    /**
     * Not in the parcel layout; after a round trip it reads false whatever the source held, and
     * only setNextEpisodeAdEnable changes it.
     */
    private boolean nextEpisodeAdEnable;

    private String profileFamilyPoster;
    private boolean childProfileAllowed;

    /**
     * Carried with writeTypedList and createTypedArrayList using LandingItem.CREATOR; unlike the
     * two writeList fields above, a null list stays null after unparceling, and each element is
     * rebuilt by that creator.
     */
    private List<LandingItem> landingItems;

    private String cdnUrl;

    /**
     * Nested Parcelables written with writeParcelable, which records the concrete class name so
     * readParcelable can rebuild it through the given class loader; a null value is written as
     * such and read back as null.
     */
    private PopUpPoster popUpPoster;
    private ForwardWebInfo forwardWebInfo;

    private String menuV3Id;

    private String subTitleCdnUrl;

    private String subTitleExtension;

    @Nullable
    private String discoveryPlusImageUrl;
    @Nullable
    private String discoveryOriginalsImageUrl;

    /**
     * Parceled as a typed list like landingItems, so null survives a round trip as null and a
     * non-null list is rebuilt element by element through AdConfigData.CREATOR.
     */
    @Nullable
    private List<AdConfigData> adConfigDataList;

    @Nullable
    private ContractUpdatePopUp contractUpdatePopUp;

    @Nullable
    private OneTrustConfig oneTrustConfig;

    @Nullable
    private AvodInfo avodInfo;

    /** Closed-app screen settings; not carried in the parcel. */
    @Nullable
    private AppClosedSettings appClosedSettings;

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel. super(in) has to run first
     * because the superclass's values come first in the layout; after it, each read must match the
     * type and position of its write, because a Parcel carries no field names and one shifted read
     * misaligns every value after it.
     */
    private AppConfig(Parcel in) {
        super(in);
        // A single byte back into a boolean; any non-zero byte counts as true, matching the 1 or 0
        // that writeToParcel stores.
        underConstruction = in.readByte() != 0;
        underConstructionText = in.readString();
        brivolorUrl = in.readString();
        intCurrentVersion = in.readInt();
        huaweiIntCurrentVersion = in.readInt();
        currentVersionWarningText = in.readString();
        intMinimumVersion = in.readInt();
        huaweiIntMinimumVersion = in.readInt();
        minimumVersionWarningText = in.readString();
        minimumOsVersion = in.readInt();
        minimumOsVersionWarningText = in.readString();
        wdvnProxyUrl = in.readString();
        serviceUrl = in.readString();
        serviceImageUrl = in.readString();
        agwServiceUrl = in.readString();
        quarkLiveId = in.readString();
        heartbeatInterval = in.readInt();
        playHeartbeatInterval = in.readInt();
        pushNotificationInterval = in.readInt();
        homepageRequestInterval = in.readInt();
        playerQualityText = in.readString();
        menaLinkMenuId = in.readString();
        menuId = in.readString();
        menuOfflineId = in.readString();
        menuStageId = in.readString();
        anasayfaId = in.readString();
        tvodPageId = in.readString();
        yetiskinId = in.readString();
        cardPaymentAndProvisionMessage = in.readByte() != 0;
        debitCardProvisionWarningText = in.readString();
        popupPageId = in.readString();
        landingPageId = in.readString();
        instanaUrl = in.readString();
        instanaKey = in.readString();
        paymentRedirectPopupId = in.readString();
        landingPageStageId = in.readString();
        favoriteBackgroundImage = in.readString();
        rentBackgroundImage = in.readString();
        cancelAccountImage = in.readString();
        livetvLandingImage = in.readString();
        menuBackgroundImage = in.readString();
        sortHomepage = in.readByte() != 0;
        personalHeadline = in.readByte() != 0;
        tvodCcPayment = in.readByte() != 0;
        tvodMobilePayment = in.readByte() != 0;
        tvodCouponPayment = in.readByte() != 0;
        tvodMobilePaymentCountdown = in.readInt();
        accountPaymentUpdateUrl = in.readString();
        ccPayment = in.readByte() != 0;
        ccPaymentWarningText = in.readString();
        ccPaymentProvisionWarningText = in.readString();
        mobilePaymentUrl = in.readString();
        mobilePaymentUpdate = in.readByte() != 0;
        mobilePaymentCampaignStatus = in.readByte() != 0;
        mobilePaymentCampaignText = in.readString();
        mobilePaymentSuccessCampaignText = in.readString();
        paymentDirectionWebview = in.readByte() != 0;
        contentFree = in.readByte() != 0;
        productRegisterText = in.readString();
        registerNextText = in.readString();
        bddkCardControl = in.readByte() != 0;
        bddkAnnouncementUrl = in.readString();
        rateUsStatus = in.readByte() != 0;
        rateUsPeriod = in.readInt();
        cancelWebview = in.readByte() != 0;
        cancelUrl = in.readString();
        cancelTextForHideButton = in.readString();
        loginUrl = in.readString();
        dvrEnable = in.readByte() != 0;
        dvrEnableForGuest = in.readByte() != 0;
        deviceRootControl = in.readByte() != 0;
        entitlement = in.readByte() != 0;
        forgotPasswordWebRedirect = in.readByte() != 0;
        forgotPasswordUrl = in.readString();
        forgotEmailWebRedirect = in.readByte() != 0;
        forgotEmailUrl = in.readString();
        activationUrl = in.readString();
        accountSupportWebview = in.readByte() != 0;
        accountSupportUrl = in.readString();
        contactUrl = in.readString();
        liveChatUrl = in.readString();
        noServicesSupportUrl = in.readString();
        userHistoryWidgetLazyLoad = in.readByte() != 0;
        playerBandwidthLimit = in.readInt();
        hdVideoMinHeightRecognition = in.readInt();
        mostSearchedVisible = in.readByte() != 0;
        installmentVisible = in.readByte() != 0;
        upgradeYearlyVisible = in.readByte() != 0;
        priceDiscount = in.readString();
        hideRemoteSalesContract = in.readByte() != 0;
        hideRemoteSalesTvodContract = in.readByte() != 0;
        hideUserCancelButton = in.readByte() != 0;
        chromecastAvailability = in.readByte() != 0;
        paymentRetryVisible = in.readByte() != 0;
        onBilgilendirmeSozlesmeURL = in.readString();
        onBilgilendirmeSozlesmeTvodURL = in.readString();
        mesafeliSatisSozlesmeURL = in.readString();
        mesafeliSatisSozlesmeTvodURL = in.readString();
        uyelikSozlesmeURL = in.readString();
        iletisimIzinleriURL = in.readString();
        privacyPolicyURL = in.readString();
        multiScreenOnBoarding = in.readByte() != 0;
        contentScreenOnBoarding = in.readByte() != 0;
        walkthruUrl = in.readString();
        showHomePageNotification = in.readByte() != 0;
        showHadiPopup = in.readByte() != 0;
        hadiInterval = in.readInt();
        hadiTitle = in.readString();
        hadiMessage = in.readString();
        membershipContractCode = in.readString();
        distanceContractCode = in.readString();
        distanceContractTVODCode = in.readString();
        preliminaryContractCode = in.readString();
        preliminaryContractTVODCode = in.readString();
        hideParentalMenu = in.readByte() != 0;
        hideFacebookLogin = in.readByte() != 0;
        showFreeTrialPoster = in.readByte() != 0;
        // The list is created before readList because readList appends into an existing list
        // instead of returning one; this is why the field cannot come back null here.
        priceDiscountVariants = new ArrayList<>();
        in.readList(priceDiscountVariants, PriceDiscount.class.getClassLoader());
        ccPaymentCaptchaRequired = in.readByte() != 0;
        captchaChoiceScreensArkose = new ArrayList<>();
        in.readList(captchaChoiceScreensArkose, CaptchaChoice.class.getClassLoader());
        profileFamilyPoster = in.readString();
        childProfileAllowed = in.readByte() != 0;
        // createTypedArrayList returns null when the writer stored a null list, so landingItems
        // can be null at this point even though the two readList fields above cannot.
        landingItems = in.createTypedArrayList(LandingItem.CREATOR);
        cdnUrl = in.readString();
        // The target class's loader is passed so readParcelable can resolve the class name that
        // writeParcelable recorded; without a usable loader the nested object cannot be found.
        popUpPoster = in.readParcelable(PopUpPoster.class.getClassLoader());
        forwardWebInfo = in.readParcelable(ForwardWebInfo.class.getClassLoader());
        menuV3Id = in.readString();
        subTitleCdnUrl = in.readString();
        subTitleExtension = in.readString();

        // These last reads mirror the final writes in writeToParcel one for one; appending a new
        // value after avodInfo in both methods leaves every earlier position untouched.
        discoveryPlusImageUrl = in.readString();
        discoveryOriginalsImageUrl = in.readString();

        adConfigDataList = in.createTypedArrayList(AdConfigData.CREATOR);

        contractUpdatePopUp = in.readParcelable(ContractUpdatePopUp.class.getClassLoader());

        oneTrustConfig = in.readParcelable(OneTrustConfig.class.getClassLoader());

        // No read follows for appClosedSettings, deleteAccountCategoryId, nextEpisodeAdEnable or
        // nextEpisodeAdImageUrl, so those keep their defaults, null or false, in the rebuilt
        // object.
        avodInfo = in.readParcelable(AvodInfo.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to recreate AppConfig from a parcel;
     * createFromParcel hands the parcel to the private constructor, and newArray only allocates an
     * array of the requested size filled with nulls.
     */
    public static final Creator<AppConfig> CREATOR = new Creator<AppConfig>() {
        @Override
        public AppConfig createFromParcel(Parcel in) {
            return new AppConfig(in);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }
    };

    /**
     * Leaves every field at its Java default: booleans false, ints 0, every reference null,
     * including the two lists that the Parcel constructor would otherwise create.
     */
    public AppConfig() {

    }

    /**
     * Returns 0, declaring that no file descriptors are among the parceled values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass's values first and then this class's in exactly the order the Parcel
     * constructor reads them; adding, removing or moving a write without the same change there
     * corrupts every value after it. flags is handed unchanged to each nested Parcelable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // true becomes byte 1 and false byte 0; the reader treats any non-zero byte as true.
        dest.writeByte((byte) (underConstruction ? 1 : 0));
        dest.writeString(underConstructionText);
        dest.writeString(brivolorUrl);
        dest.writeInt(intCurrentVersion);
        dest.writeInt(huaweiIntCurrentVersion);
        dest.writeString(currentVersionWarningText);
        dest.writeInt(intMinimumVersion);
        dest.writeInt(huaweiIntMinimumVersion);
        dest.writeString(minimumVersionWarningText);
        dest.writeInt(minimumOsVersion);
        dest.writeString(minimumOsVersionWarningText);
        dest.writeString(wdvnProxyUrl);
        dest.writeString(serviceUrl);
        dest.writeString(serviceImageUrl);
        dest.writeString(agwServiceUrl);
        dest.writeString(quarkLiveId);
        dest.writeInt(heartbeatInterval);
        dest.writeInt(playHeartbeatInterval);
        dest.writeInt(pushNotificationInterval);
        dest.writeInt(homepageRequestInterval);
        dest.writeString(playerQualityText);
        dest.writeString(menaLinkMenuId);
        dest.writeString(menuId);
        dest.writeString(menuOfflineId);
        dest.writeString(menuStageId);
        dest.writeString(anasayfaId);
        dest.writeString(tvodPageId);
        dest.writeString(yetiskinId);
        dest.writeByte((byte) (cardPaymentAndProvisionMessage ? 1 : 0));
        dest.writeString(debitCardProvisionWarningText);
        dest.writeString(popupPageId);
        dest.writeString(landingPageId);
        dest.writeString(instanaUrl);
        dest.writeString(instanaKey);
        dest.writeString(paymentRedirectPopupId);
        dest.writeString(landingPageStageId);
        dest.writeString(favoriteBackgroundImage);
        dest.writeString(rentBackgroundImage);
        dest.writeString(cancelAccountImage);
        dest.writeString(livetvLandingImage);
        dest.writeString(menuBackgroundImage);
        dest.writeByte((byte) (sortHomepage ? 1 : 0));
        dest.writeByte((byte) (personalHeadline ? 1 : 0));
        dest.writeByte((byte) (tvodCcPayment ? 1 : 0));
        dest.writeByte((byte) (tvodMobilePayment ? 1 : 0));
        dest.writeByte((byte) (tvodCouponPayment ? 1 : 0));
        dest.writeInt(tvodMobilePaymentCountdown);
        dest.writeString(accountPaymentUpdateUrl);
        dest.writeByte((byte) (ccPayment ? 1 : 0));
        dest.writeString(ccPaymentWarningText);
        dest.writeString(ccPaymentProvisionWarningText);
        dest.writeString(mobilePaymentUrl);
        dest.writeByte((byte) (mobilePaymentUpdate ? 1 : 0));
        dest.writeByte((byte) (mobilePaymentCampaignStatus ? 1 : 0));
        dest.writeString(mobilePaymentCampaignText);
        dest.writeString(mobilePaymentSuccessCampaignText);
        dest.writeByte((byte) (paymentDirectionWebview ? 1 : 0));
        dest.writeByte((byte) (contentFree ? 1 : 0));
        dest.writeString(productRegisterText);
        dest.writeString(registerNextText);
        dest.writeByte((byte) (bddkCardControl ? 1 : 0));
        dest.writeString(bddkAnnouncementUrl);
        dest.writeByte((byte) (rateUsStatus ? 1 : 0));
        dest.writeInt(rateUsPeriod);
        dest.writeByte((byte) (cancelWebview ? 1 : 0));
        dest.writeString(cancelUrl);
        dest.writeString(cancelTextForHideButton);
        dest.writeString(loginUrl);
        dest.writeByte((byte) (dvrEnable ? 1 : 0));
        dest.writeByte((byte) (dvrEnableForGuest ? 1 : 0));
        dest.writeByte((byte) (deviceRootControl ? 1 : 0));
        dest.writeByte((byte) (entitlement ? 1 : 0));
        dest.writeByte((byte) (forgotPasswordWebRedirect ? 1 : 0));
        dest.writeString(forgotPasswordUrl);
        dest.writeByte((byte) (forgotEmailWebRedirect ? 1 : 0));
        dest.writeString(forgotEmailUrl);
        dest.writeString(activationUrl);
        dest.writeByte((byte) (accountSupportWebview ? 1 : 0));
        dest.writeString(accountSupportUrl);
        dest.writeString(contactUrl);
        dest.writeString(liveChatUrl);
        dest.writeString(noServicesSupportUrl);
        dest.writeByte((byte) (userHistoryWidgetLazyLoad ? 1 : 0));
        dest.writeInt(playerBandwidthLimit);
        dest.writeInt(hdVideoMinHeightRecognition);
        dest.writeByte((byte) (mostSearchedVisible ? 1 : 0));
        dest.writeByte((byte) (installmentVisible ? 1 : 0));
        dest.writeByte((byte) (upgradeYearlyVisible ? 1 : 0));
        dest.writeString(priceDiscount);
        dest.writeByte((byte) (hideRemoteSalesContract ? 1 : 0));
        dest.writeByte((byte) (hideRemoteSalesTvodContract ? 1 : 0));
        dest.writeByte((byte) (hideUserCancelButton ? 1 : 0));
        dest.writeByte((byte) (chromecastAvailability ? 1 : 0));
        dest.writeByte((byte) (paymentRetryVisible ? 1 : 0));
        dest.writeString(onBilgilendirmeSozlesmeURL);
        dest.writeString(onBilgilendirmeSozlesmeTvodURL);
        dest.writeString(mesafeliSatisSozlesmeURL);
        dest.writeString(mesafeliSatisSozlesmeTvodURL);
        dest.writeString(uyelikSozlesmeURL);
        dest.writeString(iletisimIzinleriURL);
        dest.writeString(privacyPolicyURL);
        dest.writeByte((byte) (multiScreenOnBoarding ? 1 : 0));
        dest.writeByte((byte) (contentScreenOnBoarding ? 1 : 0));
        dest.writeString(walkthruUrl);
        dest.writeByte((byte) (showHomePageNotification ? 1 : 0));
        dest.writeByte((byte) (showHadiPopup ? 1 : 0));
        dest.writeInt(hadiInterval);
        dest.writeString(hadiTitle);
        dest.writeString(hadiMessage);
        dest.writeString(membershipContractCode);
        dest.writeString(distanceContractCode);
        dest.writeString(distanceContractTVODCode);
        dest.writeString(preliminaryContractCode);
        dest.writeString(preliminaryContractTVODCode);
        dest.writeByte((byte) (hideParentalMenu ? 1 : 0));
        dest.writeByte((byte) (hideFacebookLogin ? 1 : 0));
        dest.writeByte((byte) (showFreeTrialPoster ? 1 : 0));
        // writeList stores each element together with its type so readList can rebuild it; a null
        // list is written in a form that reads back as an empty list.
        dest.writeList(priceDiscountVariants);
        dest.writeByte((byte) (ccPaymentCaptchaRequired ? 1 : 0));
        dest.writeList(captchaChoiceScreensArkose);
        dest.writeString(profileFamilyPoster);
        dest.writeByte((byte) (childProfileAllowed ? 1 : 0));
        // writeTypedList stores elements without per-item class names, which is why the reader
        // must supply LandingItem.CREATOR; a null list is marked so createTypedArrayList returns
        // null for it.
        dest.writeTypedList(landingItems);
        dest.writeString(cdnUrl);
        dest.writeParcelable(popUpPoster, flags);
        dest.writeParcelable(forwardWebInfo, flags);
        dest.writeString(menuV3Id);
        dest.writeString(subTitleCdnUrl);
        dest.writeString(subTitleExtension);

        dest.writeString(discoveryPlusImageUrl);
        dest.writeString(discoveryOriginalsImageUrl);

        dest.writeTypedList(adConfigDataList);

        dest.writeParcelable(contractUpdatePopUp,flags);

        dest.writeParcelable(oneTrustConfig, flags);

        // The write sequence ends here, matching the last read in the Parcel constructor; the four
        // unparceled fields get no write at all.
        dest.writeParcelable(avodInfo, flags);
    }

    /**
     * Always null on an object rebuilt from a parcel, and nothing in this class assigns it.
     */
    public String getDeleteAccountCategoryId() {
        return deleteAccountCategoryId;
    }

    public String getWalkthruUrl() {
        return walkthruUrl;
    }

    public boolean isShowHadiPopup() {
        return showHadiPopup;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this config; it
     * can be null when the source list was null.
     */
    public List<LandingItem> getLandingItems() {
        return landingItems;
    }

    public boolean isChildProfileAllowed() {
        return childProfileAllowed;
    }

    /**
     * One of the few setters in the class; most fields have none, so their values come only from
     * the Parcel constructor or from whatever populated the no-arg instance.
     */
    public void setProfileFamilyPoster(String profileFamilyPoster) {
        this.profileFamilyPoster = profileFamilyPoster;
    }

    public void setChildProfileAllowed(boolean childProfileAllowed) {
        this.childProfileAllowed = childProfileAllowed;
    }

    public boolean isShowFreeTrialPoster() {
        return showFreeTrialPoster;
    }

    public boolean isMobilePaymentCampaignStatus() {
        return mobilePaymentCampaignStatus;
    }

    public String getMobilePaymentUrl() {
        return mobilePaymentUrl;
    }

    public boolean isUnderConstruction() {
        return underConstruction;
    }

    public String getUnderConstructionText() {
        return underConstructionText;
    }

    public String getBrivolorUrl() {
        return brivolorUrl;
    }

    /**
     * Returns 0 when nothing was supplied; this class never compares it with the running app's
     * version or with the minimum version.
     */
    public int getIntCurrentVersion() {
        return intCurrentVersion;
    }

    public int getHuaweiIntCurrentVersion() {
        return huaweiIntCurrentVersion;
    }

    public String getCurrentVersionWarningText() {
        return currentVersionWarningText;
    }

    public int getHuaweiIntMinimumVersion() {
        return huaweiIntMinimumVersion;
    }

    public int getIntMinimumVersion() {
        return intMinimumVersion;
    }

    public String getMinimumVersionWarningText() {
        return minimumVersionWarningText;
    }

    public int getMinimumOsVersion() {
        return minimumOsVersion;
    }

    public String getMinimumOsVersionWarningText() {
        return minimumOsVersionWarningText;
    }

    public String getWdvnProxyUrl() {
        return wdvnProxyUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public String getServiceImageUrl() {
        return serviceImageUrl;
    }

    public String getAgwServiceUrl() {
        return agwServiceUrl;
    }

    public String getQuarkLiveId() {
        return quarkLiveId;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public int getPlayHeartbeatInterval() {
        return playHeartbeatInterval;
    }

    public int getPushNotificationInterval() {
        return pushNotificationInterval;
    }

    public int getHomepageRequestInterval() {
        return homepageRequestInterval;
    }

    public String getPlayerQualityText() {
        return playerQualityText;
    }

    public String getMenaLinkMenuId() {
        return menaLinkMenuId;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getMenuOfflineId() {
        return menuOfflineId;
    }

    public String getMenuStageId() {
        return menuStageId;
    }

    public String getAnasayfaId() {
        return anasayfaId;
    }

    public String getTvodPageId() {
        return tvodPageId;
    }

    public String getYetiskinId() {
        return yetiskinId;
    }

    public boolean isCardPaymentAndProvisionMessage() {
        return cardPaymentAndProvisionMessage;
    }

    public String getDebitCardProvisionWarningText() {
        return debitCardProvisionWarningText;
    }

    public String getPopupPageId() {
        return popupPageId;
    }

    public String getLandingPageId() {
        return landingPageId;
    }

    public String getInstanaUrl() {
        return instanaUrl;
    }

    public String getInstanaKey() {
        return instanaKey;
    }

    public String getPaymentRedirectPopupId() {
        return paymentRedirectPopupId;
    }

    public String getLandingPageStageId() {
        return landingPageStageId;
    }

    public String getFavoriteBackgroundImage() {
        return favoriteBackgroundImage;
    }

    public String getRentBackgroundImage() {
        return rentBackgroundImage;
    }

    public String getCancelAccountImage() {
        return cancelAccountImage;
    }

    public String getLivetvLandingImage() {
        return livetvLandingImage;
    }

    public String getMenuBackgroundImage() {
        return menuBackgroundImage;
    }

    public boolean isSortHomepage() {
        return sortHomepage;
    }

    public boolean isPersonalHeadline() {
        return personalHeadline;
    }

    public boolean isTvodCcPayment() {
        return tvodCcPayment;
    }

    public boolean isTvodMobilePayment() {
        return tvodMobilePayment;
    }

    public boolean isTvodCouponPayment() {
        return tvodCouponPayment;
    }

    public int getTvodMobilePaymentCountdown() {
        return tvodMobilePaymentCountdown;
    }

    public String getAccountPaymentUpdateUrl() {
        return accountPaymentUpdateUrl;
    }

    public boolean isCcPayment() {
        return ccPayment;
    }

    public String getCcPaymentWarningText() {
        return ccPaymentWarningText;
    }

    public String getCcPaymentProvisionWarningText() {
        return ccPaymentProvisionWarningText;
    }

    public boolean isMobilePaymentUpdate() {
        return mobilePaymentUpdate;
    }

    public String getMobilePaymentCampaignText() {
        return mobilePaymentCampaignText;
    }

    public String getMobilePaymentSuccessCampaignText() {
        return mobilePaymentSuccessCampaignText;
    }

    /**
     * Returns the live list: null on a fresh no-arg instance until it is set, but a list object
     * right after the object is rebuilt from a parcel.
     */
    public List<PriceDiscount> getPriceDiscountVariants() {
        return priceDiscountVariants;
    }

    public boolean isPaymentDirectionWebview() {
        return paymentDirectionWebview;
    }

    public boolean isContentFree() {
        return contentFree;
    }

    public String getProductRegisterText() {
        return productRegisterText;
    }

    public String getRegisterNextText() {
        return registerNextText;
    }

    public boolean isBddkCardControl() {
        return bddkCardControl;
    }

    public String getBddkAnnouncementUrl() {
        return bddkAnnouncementUrl;
    }

    public boolean isRateUsStatus() {
        return rateUsStatus;
    }

    public int getRateUsPeriod() {
        return rateUsPeriod;
    }

    public boolean isCancelWebview() {
        return cancelWebview;
    }

    public String getCancelUrl() {
        return cancelUrl;
    }

    public String getCancelTextForHideButton() {
        return cancelTextForHideButton;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public boolean isDvrEnable() {
        return dvrEnable;
    }

    public boolean isDvrEnableForGuest() {
        return dvrEnableForGuest;
    }

    public boolean isDeviceRootControl() {
        return deviceRootControl;
    }

    public boolean isEntitlement() {
        return entitlement;
    }

    /**
     * Only setNextEpisodeAdImageUrl assigns this value, and it is not parceled, so it reads null
     * on any copy made through CREATOR.
     */
    public String getNextEpisodeAdImageUrl() {
        return nextEpisodeAdImageUrl;
    }

    public boolean isForgotPasswordWebRedirect() {
        return forgotPasswordWebRedirect;
    }

    public String getForgotPasswordUrl() {
        return forgotPasswordUrl;
    }

    public boolean isForgotEmailWebRedirect() {
        return forgotEmailWebRedirect;
    }

    public String getForgotEmailUrl() {
        return forgotEmailUrl;
    }

    public String getActivationUrl() {
        return activationUrl;
    }

    public boolean isAccountSupportWebview() {
        return accountSupportWebview;
    }

    public String getAccountSupportUrl() {
        return accountSupportUrl;
    }

    public String getContactUrl() {
        return contactUrl;
    }

    public String getLiveChatUrl() {
        return liveChatUrl;
    }

    public String getNoServicesSupportUrl() {
        return noServicesSupportUrl;
    }

    public boolean isUserHistoryWidgetLazyLoad() {
        return userHistoryWidgetLazyLoad;
    }

    public int getPlayerBandwidthLimit() {
        return playerBandwidthLimit;
    }

    public int getHdVideoMinHeightRecognition() {
        return hdVideoMinHeightRecognition;
    }

    public boolean isMostSearchedVisible() {
        return mostSearchedVisible;
    }

    public boolean isInstallmentVisible() {
        return installmentVisible;
    }

    public boolean isUpgradeYearlyVisible() {
        return upgradeYearlyVisible;
    }

    public String getPriceDiscount() {
        return priceDiscount;
    }

    public boolean isHideRemoteSalesContract() {
        return hideRemoteSalesContract;
    }

    public boolean isHideRemoteSalesTvodContract() {
        return hideRemoteSalesTvodContract;
    }

    public boolean isHideUserCancelButton() {
        return hideUserCancelButton;
    }

    /**
     * Reads the chromecastAvailability field; the getter and field names differ.
     */
    public boolean isChromecastAvailable() {
        return chromecastAvailability;
    }

    public boolean isPaymentRetryVisible() {
        return paymentRetryVisible;
    }

    public String getOnBilgilendirmeSozlesmeURL() {
        return onBilgilendirmeSozlesmeURL;
    }

    public String getOnBilgilendirmeSozlesmeTvodURL() {
        return onBilgilendirmeSozlesmeTvodURL;
    }

    public String getMesafeliSatisSozlesmeURL() {
        return mesafeliSatisSozlesmeURL;
    }

    public String getMesafeliSatisSozlesmeTvodURL() {
        return mesafeliSatisSozlesmeTvodURL;
    }

    public String getUyelikSozlesmeURL() {
        return uyelikSozlesmeURL;
    }

    public String getIletisimIzinleriURL() {
        return iletisimIzinleriURL;
    }

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public boolean isMultiScreenOnboarding() {
        return multiScreenOnBoarding;
    }

    /**
     * Returns contentScreenOnBoarding; the getter name leaves out the word "Screen" that the field
     * has.
     */
    public boolean isContentBoarding() {
        return contentScreenOnBoarding;
    }

    public boolean isShowHomePageNotification() {
        return showHomePageNotification;
    }

    public int getHadiInterval() {
        return hadiInterval;
    }

    public String getHadiTitle() {
        return hadiTitle;
    }

    public String getHadiMessage() {
        return hadiMessage;
    }

    public String getMembershipContractCode() {
        return membershipContractCode;
    }

    public String getDistanceContractCode() {
        return distanceContractCode;
    }

    public String getDistanceContractTVODCode() {
        return distanceContractTVODCode;
    }

    public String getPreliminaryContractCode() {
        return preliminaryContractCode;
    }

    public String getPreliminaryContractTVODCode() {
        return preliminaryContractTVODCode;
    }

    public boolean isHideParentalMenu() {
        return hideParentalMenu;
    }

    public boolean isHideFacebookLogin() {
        return hideFacebookLogin;
    }

    public boolean isCcPaymentCaptchaRequired() {
        return ccPaymentCaptchaRequired;
    }

    public void setCcPaymentCaptchaRequired(boolean ccPaymentCaptchaRequired) {
        this.ccPaymentCaptchaRequired = ccPaymentCaptchaRequired;
    }

    /**
     * Returns the stored list itself; after unparceling it is never null, though
     * setCaptchaChoiceScreensArkose can replace it with null.
     */
    public List<CaptchaChoice> getCaptchaChoiceScreensArkose() {
        return captchaChoiceScreensArkose;
    }

    /**
     * Keeps the caller's list reference as is, so later changes the caller makes to that list show
     * up in this config and in anything it is parceled into afterward.
     */
    public void setCaptchaChoiceScreensArkose(List<CaptchaChoice> captchaChoiceScreensArkose) {
        this.captchaChoiceScreensArkose = captchaChoiceScreensArkose;
    }

    /**
     * Reads false on any copy made through CREATOR, since this value is not in the parcel layout.
     */
    public boolean isNextEpisodeAdEnable() {
        return nextEpisodeAdEnable;
    }

    public void setNextEpisodeAdEnable(boolean nextEpisodeAdEnable) {
        this.nextEpisodeAdEnable = nextEpisodeAdEnable;
    }

    public void setNextEpisodeAdImageUrl(String nextEpisodeAdImageUrl) {
        this.nextEpisodeAdImageUrl = nextEpisodeAdImageUrl;
    }

    public void setShowFreeTrialPoster(boolean showFreeTrialPoster) {
        this.showFreeTrialPoster = showFreeTrialPoster;
    }

    public void setPriceDiscountVariants(List<PriceDiscount> priceDiscountVariants) {
        this.priceDiscountVariants = priceDiscountVariants;
    }

    public String getProfileFamilyPoster() {
        return profileFamilyPoster;
    }

    public ForwardWebInfo getForwardWebInfo() {
        return forwardWebInfo;
    }

    public String getMenuV3Id() {
        return menuV3Id;
    }

    public String getSubTitleExtension() {
        return subTitleExtension;
    }

    public String getSubTitleCdnUrl() {
        return subTitleCdnUrl;
    }

    public PopUpPoster getPopUpPoster() {
        return popUpPoster;
    }

    /**
     * Returns the live list or null; after unparceling, null in the source stays null here.
     */
    @Nullable
    public List<AdConfigData> getAdConfigDataList() {
        return adConfigDataList;
    }

    @Nullable
    public ContractUpdatePopUp getContractUpdatePopUp() {
        return contractUpdatePopUp;
    }

    @Nullable
    public OneTrustConfig getOneTrustConfig() {
        return oneTrustConfig;
    }

    /**
     * Nothing in this class assigns appClosedSettings and it is not parceled, so on a copy rebuilt
     * through CREATOR this always returns null.
     */
    @Nullable
    public AppClosedSettings getAppClosedSettings() {
        return appClosedSettings;
    }

    /**
     * Rebuilt by readParcelable with AvodInfo's class loader; null when the source held null.
     */
    @Nullable
    public AvodInfo getAvodInfo() {
        return avodInfo;
    }

    @Nullable
    public String getDiscoveryPlusImageUrl() {
        return discoveryPlusImageUrl;
    }

    @Nullable
    public String getDiscoveryOriginalsImageUrl() {
        return discoveryOriginalsImageUrl;
    }
}
