/*
 * Declares the account, session, profile, rental, favorite and payment endpoints as Retrofit
 * methods. A Retrofit instance turns this interface into an implementation whose methods only
 * build a Call and do not send it. Callers send each Call with execute or enqueue, and must clone
 * it to retry because a Call runs only once. Paths have no leading slash, so they resolve against
 * the base URL that Retrofit instance holds. Methods typed Call<Void> discard any response body,
 * so callers can judge the result only by the HTTP status.
 */
package api;

import com.ixrerel.blu.android.retrofit.model.ServerInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.model.AccountInfo;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.model.ArkoseVisible;
import com.ixrerel.blu.android.retrofitagw.model.CardBinInfo;
import com.ixrerel.blu.android.retrofitagw.model.CommunicationPermissions;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.model.ProfileAvatars;
import com.ixrerel.blu.android.retrofitagw.model.Profiles;
import com.ixrerel.blu.android.retrofitagw.model.Rent;
import com.ixrerel.blu.android.retrofitagw.model.RentContent;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.payload.AgreementApprovePayload;
import com.ixrerel.blu.android.retrofitagw.payload.ChangeEmailPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ChangeNamePayload;
import com.ixrerel.blu.android.retrofitagw.payload.ChangePasswordPayload;
import com.ixrerel.blu.android.retrofitagw.payload.CreateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.payload.DeleteAccountPayload;
import com.ixrerel.blu.android.retrofitagw.payload.FavoritesPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ForgotPasswordPayload;
import com.ixrerel.blu.android.retrofitagw.payload.GenerateOtpPayload;
import com.ixrerel.blu.android.retrofitagw.payload.LoginPayload;
import com.ixrerel.blu.android.retrofitagw.payload.LogoutPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ParentalControlPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ProductPayload;
import com.ixrerel.blu.android.retrofitagw.payload.RefreshTokenPayload;
import com.ixrerel.blu.android.retrofitagw.payload.RegisterPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SetPinPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SocialLoginPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SocialRevokePayload;
import com.ixrerel.blu.android.retrofitagw.payload.UpdateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.payload.VerifyPassword;
import com.ixrerel.blu.android.retrofitagw.payload.VerifyPinPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.ChangeProductPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.CheckoutPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.UpdatePaymentPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

/**
 * Only refreshToken declares per-call headers; no other method here sets any header itself.
 */
public interface AccountService {

    /**
     * Returns BaseResponse from the retrofit.model package rather than the BaseResponseAgw used by
     * register, changePassword and the others, and takes no input.
     */
    @GET("try-again")
    Call<BaseResponse> tryAgain();

    @GET("get-profiles")
    Call<Profiles> getProfiles();

    @POST("profiles/create")
    Call<Void> createProfile(@Body CreateProfilePayload createProfilePayload);

    @POST("agreement-approve")
    Call<Void> agreementApprove(@Body AgreementApprovePayload agreementApprovePayload);

    /**
     * Rentals are scoped by profileId only, while getRentContainer also needs the rent id.
     */
    @GET("v2/get-rents")
    Call<Rent> getRents(@Query("profileId") String profileId);

    /**
     * The Java name rentId goes out on the wire as the query parameter "id", so the server sees id
     * and profileId.
     */
    @GET("v2/get-rent-container")
    Call<List<RentContent>> getRentContainer(@Query("profileId") String profileId, @Query("id") String rentId);

    /**
     * Adding and removing a favorite are GET requests with both values in the query string; if
     * either argument is null, Retrofit drops that parameter from the URL instead of sending it
     * empty.
     */
    @GET("v2/add-favorite")
    Call<Void> addFavorite(@Query("id") String id,@Query("profileId") String profileId);

    @GET("v2/remove-favorite")
    Call<Void> removeFavorite(@Query("id") String id,@Query("profileId") String profileId);

    @POST("anonymize-user")
    Call<Void> anonymizeUser(@Body DeleteAccountPayload deleteAccountPayload);

    @POST("v3/get-favorites")
    Call<AgwContentResponse> getFavorites(@Body FavoritesPayload favoritesPayload);

    /**
     * socialLogin and socialMatch take the same payload type and the same key/expires pair but
     * post to different paths; only socialLogin yields a User.
     */
    @POST("social-login")
    Call<User> socialLogin(@Body SocialLoginPayload socialLoginPayload, @Query("key") String key,@Query("expires") String expires);

    /**
     * getUser and checkToken both take no input and return User, but call different paths.
     */
    @GET("get-user")
    Call<User> getUser();

    @POST("register")
    Call<BaseResponseAgw> register(@Body RegisterPayload registerPayload,@Query("key") String key,@Query("expires") String expires);

    @POST("change-name")
    Call<User> changeName(@Body ChangeNamePayload changeNamePayload);

    /**
     * Parameters are positional: body first, then Accept-Language, AppPlatform, AppVersion,
     * DeviceId, DeviceName and DeviceResolution, so swapping two String arguments still compiles
     * but sends the values under the wrong headers. A null header value leaves that header out.
     */
    @POST("refresh-token")
    Call<User> refreshToken(@Body RefreshTokenPayload refreshTokenPayload,
                            @Header("Accept-Language") String acceptLanguage,
                            @Header("AppPlatform") String appPlatform,
                            @Header("AppVersion") String appVersion,
                            @Header("DeviceId") String deviceId,
                            @Header("DeviceName") String deviceName,
                            @Header("DeviceResolution") String deviceResolution);

    /**
     * Entitlement is reported only through the status code, since the response body is discarded.
     */
    @GET("entitlement")
    Call<Void> getEntitlement(@Query("id") String id, @Query("profileId") String profileId);

    @POST("update-payment")
    Call<Void> updatePayment(@Body UpdatePaymentPayload updatePaymentPayload, @Query("key") String key,@Query("expires") String expires);

    @POST("checkout")
    Call<Void> checkout(@Body CheckoutPayload checkoutPayload,@Query("key") String key,@Query("expires") String expires);

    @POST("verify-password")
    Call<Void> verifyPassword(@Body VerifyPassword verifyPassword,@Query("key") String key,@Query("expires") String expires);

    @POST("update-parental-control")
    Call<Void> updateParentalControl(@Body ParentalControlPayload parentalControlPayload);

    @POST("generate-otp")
    Call<Void> generateOtp(@Body GenerateOtpPayload generateOtpPayload);

    @POST("v2/login")
    Call<User> login(@Body LoginPayload loginPayload,@Query("key") String key,@Query("expires") String expires);

    @POST("change-password")
    Call<BaseResponseAgw> changePassword(@Body ChangePasswordPayload changePasswordPayload,@Query("key") String key,@Query("expires") String expires);

    /**
     * verifyProfilePin, setProfilePin and updateProfile pair a body with a profileId query, while
     * the reset, delete and token-check calls below are GET requests carrying only query values.
     */
    @POST("profiles/verify-pin")
    Call<Void> verifyProfilePin(@Body VerifyPinPayload verifyPinPayload,@Query("profileId") String profileId);

    @POST("profiles/set-pin")
    Call<Void> setProfilePin(@Body SetPinPayload setPinPayload,@Query("profileId") String profileId);

    @POST("profiles/update")
    Call<Void> updateProfile(@Body UpdateProfilePayload updateProfilePayload,@Query("profileId") String profileId);

    /**
     * Resetting and deleting a profile are GET requests identified only by profileId.
     */
    @GET("profiles/reset-pin")
    Call<Void> resetProfilePin(@Query("profileId") String profileId);

    @GET("profiles/delete")
    Call<Void> deleteProfile(@Query("profileId") String profileId);

    /**
     * The token travels as the query parameter "verifyToken" beside profileId, so it is part of
     * the request URL.
     */
    @GET("profiles/verify-reset-pin-token")
    Call<Void> verifyResetPinToken(@Query("profileId") String profileId,@Query("verifyToken") String verifyToken);

    @POST("v2/forgot-password")
    Call<BaseResponseAgw> forgotPassword(@Body ForgotPasswordPayload forgotPasswordPayload,@Query("key") String key,@Query("expires") String expires);

    /**
     * Sends the bin plus the key/expires pair as query values on a GET, with no body.
     */
    @GET("get-card-bin-info")
    Call<CardBinInfo> getCardBinInfo(@Query("bin") String bin,@Query("key") String key,@Query("expires") String expires);

    @POST("change-product")
    Call<Void> changeProduct(@Body ChangeProductPayload changeProductPayload,@Query("key") String key,@Query("expires") String expires);

    @GET("get-user-info")
    Call<AccountInfo> getUserInfo();

    @POST("change-email")
    Call<BaseResponseAgw> changeEmail(@Body ChangeEmailPayload changeEmailPayload);

    @POST("get-products")
    Call<Products> getProducts(@Body ProductPayload productPayload);

    /**
     * Same arguments as socialLogin but a different path, and no response body is kept.
     */
    @POST("social-match")
    Call<Void> socialMatch(@Body SocialLoginPayload socialLoginPayload, @Query("key") String key, @Query("expires") String expires);

    @POST("social-revoke")
    Call<Void> socialRevoke(@Body SocialRevokePayload socialRevokePayload);

    /**
     * Takes no input and returns an ArkoseVisible model.
     */
    @GET("arkose/visible-check-status")
    Call<ArkoseVisible> getArkoseVisibleCheckStatus();

    @GET("get-payment-info")
    Call<PaymentInfo> getPaymentInfo();

    @GET("check-token")
    Call<User> checkToken();

    /**
     * Posts a LogoutPayload and discards the response body.
     */
    @POST("log-out")
    Call<Void> logOut(@Body LogoutPayload logoutPayload);
    /**
     * Posts the CommunicationPermissions model type itself as the body, not a payload class, and
     * returns BaseResponseAgw.
     */
    @POST("update-communication-permissions")
    Call<BaseResponseAgw> updateCommunicationPermissions(@Body CommunicationPermissions communicationPermissions);

    /**
     * The login code goes in the query string of a GET.
     */
    @GET("confirm-login-code")
    Call<Void> confirmLoginCode(@Query("code") String code);

    /**
     * Like tryAgain, returns a type from the retrofit.model package (ServerInfo) rather than the
     * retrofitagw one.
     */
    @GET("get-user-ip")
    Call<ServerInfo> getUserIp();

    /**
     * Takes no input; returns the ProfileAvatars model.
     */
    @GET("profiles/avatars")
    Call<ProfileAvatars> getProfileAvatars();
}
