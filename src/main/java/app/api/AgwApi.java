/*
 * Wraps the gateway's REST calls in static methods that run asynchronously and report through a
 * BaseCallbackAgw. createApi() returns the ContentService used for catalog, page and interaction
 * calls, and createOtherApi() returns the AccountService used for account, profile and payment
 * calls. Most methods build a payload from their arguments and from SessionManager2 state (current
 * profile id, config, stored user, tokens), enqueue the call, and map the outcome to onSuccess or
 * onFailure. Transport failures go through handleCallFailure and non-2xx error bodies through
 * handleApiError; both may show UI on the current BaseActivity instead of calling back. Sign-in
 * flows write the user, login flag and active profile back into SessionManager2.
 */
package app.api;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import lorravia.statsv3.model.UserLogin;
import lorravia.userhistory.model.delivery.UserWidget;

import app.core.ContentCache;
import app.core.LocaleHelper;

import com.ixrerel.blu.android.R;
import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.enums.HeartBeatType;
import com.ixrerel.blu.android.enums.PaymentType;
import com.ixrerel.blu.android.enums.SPeriodType;
import com.ixrerel.blu.android.enums.ViewType;
import com.ixrerel.blu.android.interfaces.FragmentNavigator;
import com.ixrerel.blu.android.managers.sociallogin.SocialProviderType;
import com.ixrerel.blu.android.managers.sociallogin.base.SocialAccountModel;
import com.ixrerel.blu.android.models.FamilyMember;
import com.ixrerel.blu.android.retrofit.model.Category;
import com.ixrerel.blu.android.retrofit.model.Content;
import com.ixrerel.blu.android.retrofit.model.Page;
import com.ixrerel.blu.android.retrofit.model.Page.Data.Model.Control;
import com.ixrerel.blu.android.retrofit.model.ServerInfo;
import com.ixrerel.blu.android.retrofit.response.BaseResponse;
import com.ixrerel.blu.android.retrofitagw.callback.BaseCallbackAgw;
import com.ixrerel.blu.android.retrofitagw.connection.builder.ServiceBuilderAgw;
import com.ixrerel.blu.android.retrofitagw.model.AccountInfo;
import com.ixrerel.blu.android.retrofitagw.model.AgwAdResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwCategory;
import com.ixrerel.blu.android.retrofitagw.model.AgwContentResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwControl;
import com.ixrerel.blu.android.retrofitagw.model.AgwLandingResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwMenuItem;
import com.ixrerel.blu.android.retrofitagw.model.AgwPopUpResponse;
import com.ixrerel.blu.android.retrofitagw.model.ArkoseVisible;
import com.ixrerel.blu.android.retrofitagw.model.CardBinInfo;
import com.ixrerel.blu.android.retrofitagw.model.CommunicationPermissions;
import com.ixrerel.blu.android.retrofitagw.model.ContentAgw;
import com.ixrerel.blu.android.retrofitagw.model.ContentDetail;
import com.ixrerel.blu.android.retrofitagw.model.Epg;
import com.ixrerel.blu.android.retrofitagw.model.EpgResponse;
import com.ixrerel.blu.android.retrofitagw.model.LikeInteraction;
import com.ixrerel.blu.android.retrofitagw.model.PaymentInfo;
import com.ixrerel.blu.android.retrofitagw.model.Products;
import com.ixrerel.blu.android.retrofitagw.model.Profile;
import com.ixrerel.blu.android.retrofitagw.model.ProfileAvatars;
import com.ixrerel.blu.android.retrofitagw.model.Profiles;
import com.ixrerel.blu.android.retrofitagw.model.Rent;
import com.ixrerel.blu.android.retrofitagw.model.RentContent;
import com.ixrerel.blu.android.retrofitagw.model.Search;
import com.ixrerel.blu.android.retrofitagw.model.User;
import com.ixrerel.blu.android.retrofitagw.payload.AgreementApprovePayload;
import com.ixrerel.blu.android.retrofitagw.payload.CategoryQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ChangeEmailPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ChangeNamePayload;
import com.ixrerel.blu.android.retrofitagw.payload.ChangePasswordPayload;
import com.ixrerel.blu.android.retrofitagw.payload.CreateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.payload.DeleteAccountPayload;
import com.ixrerel.blu.android.retrofitagw.payload.DeleteLikeInteraction;
import com.ixrerel.blu.android.retrofitagw.payload.FavoritesPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ForgotPasswordPayload;
import com.ixrerel.blu.android.retrofitagw.payload.GenerateOtpPayload;
import com.ixrerel.blu.android.retrofitagw.payload.GenreQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.LoginPayload;
import com.ixrerel.blu.android.retrofitagw.payload.LogoutPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ParentalControlPayload;
import com.ixrerel.blu.android.retrofitagw.payload.ProductPayload;
import com.ixrerel.blu.android.retrofitagw.payload.RefreshTokenPayload;
import com.ixrerel.blu.android.retrofitagw.payload.RegisterPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SearchQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SetDownloadPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SetPinPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SetSearchQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SocialLoginPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SocialRevokePayload;
import com.ixrerel.blu.android.retrofitagw.payload.UpdateLikeInteraction;
import com.ixrerel.blu.android.retrofitagw.payload.UpdateProfilePayload;
import com.ixrerel.blu.android.retrofitagw.payload.VerifyPassword;
import com.ixrerel.blu.android.retrofitagw.payload.VerifyPinPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.Agreement;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.ChangeProductPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.CheckoutPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.PaymentInfoPayload;
import com.ixrerel.blu.android.retrofitagw.payload.checkoutpayload.UpdatePaymentPayload;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;
import com.ixrerel.blu.android.utils.UiHelper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.base.BaseActivity;

import exceptions.LoggedOutException;
import exceptions.TokenExpiredException;
import exceptions.ForbiddenException;

import api.AccountService;
import api.ContentService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import managers.SessionManager2;

/**
 * Holds no instance state. Every method reads shared singletons (SessionManager2, App,
 * ServiceBuilderAgw) when it is called, so a request uses whichever profile and config are current
 * at that moment, not when its callback later fires.
 */
public class AgwApi {

    /**
     * Requests the programme guide for the window from today to two days ahead. On any 2xx
     * response it reports success, even when the body is missing or empty. Error bodies go to
     * handleApiError and transport failures go to handleCallFailure.
     */
    public static void getEpg(BaseCallbackAgw<ArrayList<Epg>> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        // Locale.US keeps the yyyy-MM-dd output in plain ASCII digits whatever the device
        // language, so the server always receives the same format. The day boundaries come from
        // the device's default time zone through Calendar.getInstance.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        Date firstDate = new Date();
        calendar.setTime(firstDate);
        // Calendar.add rolls across month and year ends. A call on the last day of a month
        // therefore asks for a range ending on the second day of the next month. The end date is
        // two days after the start, so the range spans three calendar days.
        calendar.add(Calendar.DATE, 2);
        Date lastDate = calendar.getTime();
        contentService.getEpg(dateFormat.format(firstDate), dateFormat.format(lastDate))
                      .enqueue(new Callback<EpgResponse>() {
                          @Override
                          public void onResponse(@NonNull Call<EpgResponse> call, @NonNull Response<EpgResponse> res) {
                              if (res.isSuccessful()) {
                                  EpgResponse epgResponse = res.body();
                                  // A null body and an empty list both become a fresh empty
                                  // ArrayList. Callers therefore get an empty list rather than
                                  // null on a successful response.
                                  if (epgResponse != null && !epgResponse.getEpgList().isEmpty()) {
                                      callback.onSuccess(epgResponse.getEpgList());
                                  }
                                  else {
                                      callback.onSuccess(new ArrayList<>());
                                  }
                              }
                              else {
                                  handleApiError(res.errorBody(), callback);
                              }
                          }

                          @Override
                          public void onFailure(@NonNull Call<EpgResponse> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }
                      });
    }

    /**
     * Loads one page of the current profile's favorites through the account service. page and size
     * are copied into the payload as page and limit. When no profile is selected the profile id is
     * sent as null rather than the request being skipped.
     */
    public static void getFavorites(int page, int size, BaseCallbackAgw<AgwContentResponse> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;

        FavoritesPayload favoritesPayload = new FavoritesPayload();
        favoritesPayload.setProfileId(profileId);
        favoritesPayload.setPage(page);
        favoritesPayload.setLimit(size);

        accountService.getFavorites(favoritesPayload).enqueue(new Callback<AgwContentResponse>() {
            @Override
            public void onFailure(@NonNull Call<AgwContentResponse> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<AgwContentResponse> call, @NonNull Response<AgwContentResponse> res) {
                AgwContentResponse response = res.body();
                // Success needs both a 2xx status and a body. A 2xx response without a body falls
                // into the same handleApiError path as an HTTP error.
                if (res.isSuccessful() && response != null) {
                    callback.onSuccess(res.body());
                }
                else {
                    handleApiError(res.errorBody(), callback);
                }
            }
        });
    }

    /**
     * Fetches one page of a genre listing for a single content type. size and offset arrive as
     * strings and are parsed before any request is built, so non-numeric text throws
     * NumberFormatException in the caller's thread. Example: size "24" and offset "48" give take
     * 24 and skip 48, which is the third page of 24 items. The package name is fixed to "SVOD".
     */
    public static void getGenreCategory(String contentType, String genre, String path, String sort, String size, String offset, BaseCallbackAgw<Category> callback) {
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        List<String> contentTypes = new ArrayList<>();
        // The payload expects a list of content types, so the single contentType argument is
        // wrapped in a one-element list.
        contentTypes.add(contentType);

        GenreQueryPayload payload = new GenreQueryPayload.Builder().contentTypes(contentTypes)
                                                                   .genre(genre)
                                                                   .path(path)
                                                                   .order(sort)
                                                                   .take(Integer.parseInt(size))
                                                                   .skip(Integer.parseInt(offset))
                                                                   .packageName("SVOD")
                                                                   .profileId(profileId)
                                                                   .build();
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getGenreContents(payload)
                         .enqueue(new Callback<AgwCategory>() {
                             @Override
                             public void onResponse(@NonNull Call<AgwCategory> call, @NonNull Response<AgwCategory> res) {
                                 // The body is checked before isSuccessful. Retrofit yields a null
                                 // body for non-2xx responses, so only a 2xx response with at
                                 // least one content item reaches the conversion below.
                                 AgwCategory category = res.body();
                                 if (category != null && category.getContents() != null && !category.getContents().isEmpty()) {
                                     // Repackages the gateway response into the Category/Data
                                     // model returned to callers. Contents become models, and
                                     // total and stats props are copied across. getStats() is
                                     // dereferenced directly, so a response with contents must
                                     // also carry stats.
                                     Category responseCategory = new Category();
                                     Category.Data data = new Category.Data();
                                     data.setModels(category.getContents());
                                     data.setTotal(category.getTotal());
                                     data.setProps(category.getStats().getProps());
                                     responseCategory.setData(data);

                                     callback.onSuccess(responseCategory);
                                 }
                                 else if (res.isSuccessful()) {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<AgwCategory> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }
                         });
    }

    /**
     * Loads the root ("/") category rows for the given id, restricted to movie and series
     * containers in that order. The sort flag comes from the config's isSortHomepage at call time.
     */
    public static void getHomepageControls(String id, BaseCallbackAgw<Page.Data.Model> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        boolean sort = SessionManager2.getInstance().getConfig().isSortHomepage();
        List<String> contentTypes = new ArrayList<>();
        contentTypes.add(UserWidget.WidgetType.MOVIE_CONTAINER.getValue());
        contentTypes.add(UserWidget.WidgetType.SERIE_CONTAINER.getValue());
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        // The profile id may be null when no profile is selected; it is passed to the builder
        // unchanged.
        contentService.getCategory(new CategoryQueryPayload.Builder().id(id)
                                                           .packageName("SVOD")
                                                           .path("/")
                                                           .profileId(profileId)
                                                           .contentTypes(contentTypes)
                                                           .sort(sort)
                                                           .build())
                      .enqueue(new Callback<List<AgwControl>>() {
                          @Override
                          public void onFailure(@NonNull Call<List<AgwControl>> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }

                          @Override
                          public void onResponse(@NonNull Call<List<AgwControl>> call, @NonNull Response<List<AgwControl>> res) {
                              // A null list, an empty list and any non-2xx response all end in the
                              // homepage-control error message. handleApiError is not used here,
                              // so server error codes such as profile-not-found get no special
                              // handling in this method.
                              List<AgwControl> controls = res.body();
                              if (controls != null && !controls.isEmpty()) {
                                  Page.Data.Model model = new Page.Data.Model();

                                  ArrayList<Page.Data.Model.Control> controlList = new ArrayList<>();
                                  // Each gateway control is converted with convertToControl in
                                  // server order, so the rows keep the order the server sent.
                                  for (AgwControl control : controls) {
                                      controlList.add(control.convertToControl());
                                  }
                                  model.setControls(controlList);
                                  callback.onSuccess(model);
                              }
                              else {
                                  callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl),
                                                           App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl)));
                              }
                          }
                      });
    }
    /**
     * Builds a Page for a landing path out of two server lists. Any non-null body is treated as
     * success, and a null body, including every non-2xx response, reports the homepage-control
     * error.
     */
    public static void getLandingPage(String path, BaseCallbackAgw<Page> callback){
        ContentService contentService = ServiceBuilderAgw.getInstance()
                .createApi();
        contentService.getLandingPage(path).enqueue(new Callback<AgwLandingResponse>() {
            @Override
            public void onFailure(@NonNull Call<AgwLandingResponse> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<AgwLandingResponse> call, @NonNull Response<AgwLandingResponse> res) {
                AgwLandingResponse landingResponse = res.body();
                if (landingResponse != null) {
                    Page page = new Page();
                    Page.Data data = new Page.Data();
                    Page.Data.Model model = new Page.Data.Model();
                    ArrayList<Control> controlList = new ArrayList<>();

                    // Landing controls come first and sub specs follow them in one list. Both are
                    // added with addAll, so a non-null response must carry non-null lists for
                    // both.
                    controlList.addAll(landingResponse.getLandingControls());
                    controlList.addAll(landingResponse.getSubSpecs());
                    model.setControls(controlList);
                    data.setModel(model);
                    page.setData(data);
                    callback.onSuccess(page);
                }
                else {
                    callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl),
                                                           App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl)));
                }
            }
        });
    }
    /**
     * Fetches the current profile's liked contents, passing a null profile id when none is
     * selected. A 2xx response hands the body through as is, which may be null.
     */
    public static void getUserContents(BaseCallbackAgw<ArrayList<ContentAgw>> callback) {
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getLikes(SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null)
                         .enqueue(new Callback<ArrayList<ContentAgw>>() {
                             @Override
                             public void onFailure(@NonNull Call<ArrayList<ContentAgw>> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<ArrayList<ContentAgw>> call, @NonNull Response<ArrayList<ContentAgw>> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Looks up a channel or title by URL through getLiveTvChannelByUrl and returns the detail
     * Content. String.replace removes every "-izle" substring, not only a trailing one:
     * "name-izle" becomes "name". A null contentUrl skips the replacement and is sent as null.
     */
    public static void getContentByUrl(String contentUrl, BaseCallbackAgw<Content> callback) {
        String url = null;

        if (contentUrl != null && contentUrl.contains("-izle")) {
            url = contentUrl.replace("-izle", "");
        }
        else {
            url = contentUrl;
        }

        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getLiveTvChannelByUrl(url)
                         .enqueue(new Callback<ContentDetail>() {
                             @Override
                             public void onResponse(@NonNull Call<ContentDetail> call, @NonNull Response<ContentDetail> res) {
                                 // A null body, which includes every non-2xx response, reports the
                                 // generic unexpected error instead of going through
                                 // handleApiError. Server error codes are therefore not
                                 // interpreted on this path.
                                 ContentDetail contentDetail = res.body();
                                 if (contentDetail != null) {
                                     ContentDetail.Data data = contentDetail.getData();
                                     Content content = data != null ? data.getModel() : null;

                                     // The gateway can return a 2xx response whose data type is
                                     // "error". That case is treated as a failure, just like a
                                     // missing data block or type.
                                     if (data != null && data.getType() != null && !data.getType().equals("error")) {
                                         if (content != null) {
                                             // getContentType() is called directly, so every
                                             // returned Content must have a type. A
                                             // "SerieContainer" is accepted only if it has at
                                             // least one season or its view type is COMING_SOON.
                                             // Otherwise it is reported as an unexpected error so
                                             // the screen never opens an empty series.
                                             if (content.getContentType().equals("SerieContainer")) {
                                                 if ((content.getSeasons() == null || content.getSeasons().isEmpty()) && content.getViewType() != ViewType.COMING_SOON) {
                                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                 App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                                }
                                                 else {
                                                     if (content.getAbout() != null) {
                                                         // Flattens the About entries into a name-to-value
                                                         // map stored on the Content. If two entries share a
                                                         // name, the later one overwrites the earlier. When
                                                         // about is present, its model list must be non-null.
                                                         HashMap<String, String> stringHashMap = new HashMap<>();
                                                         for (int i = 0; i < content.getAbout().getModel().size(); i++) {
                                                             Content.About.AboutModel aboutModel = content.getAbout().getModel().get(i);
                                                             stringHashMap.put(aboutModel.getName(), aboutModel.getValue());
                                                         }
                                                         content.setHashMapAboutModel(stringHashMap);
                                                     }
                                                     callback.onSuccess(content);
                                                 }
                                             }
                                             else {
                                                 // Every type other than series container gets the
                                                 // same About flattening and succeeds without any
                                                 // season check.
                                                 if (content.getAbout() != null) {
                                                     HashMap<String, String> stringHashMap = new HashMap<>();
                                                     for (int i = 0; i < content.getAbout().getModel().size(); i++) {
                                                         Content.About.AboutModel aboutModel = content.getAbout().getModel().get(i);
                                                         stringHashMap.put(aboutModel.getName(), aboutModel.getValue());
                                                     }
                                                     content.setHashMapAboutModel(stringHashMap);
                                                 }
                                                 callback.onSuccess(content);
                                             }
                                         }
                                         else {
                                             callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                     App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                         }
                                     }
                                     else {
                                         callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                 App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                     }
                                 }
                                 else {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                             App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<ContentDetail> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }
                         });
    }

    /**
     * Loads the menu whose id comes from the config's getMenuV3Id and returns it as a Page. Each
     * menu item is converted into a Control, in server order. A null or empty list, including any
     * non-2xx response, reports the homepage-control error.
     */
    public static void getMenuPage(BaseCallbackAgw<Page> callback) {
        String menuId = SessionManager2.getInstance().getConfig().getMenuV3Id();
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getMenu(menuId)
                         .enqueue(new Callback<List<AgwMenuItem>>() {
                             @Override
                             public void onFailure(@NonNull Call<List<AgwMenuItem>> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<List<AgwMenuItem>> call, @NonNull Response<List<AgwMenuItem>> res) {
                                 List<AgwMenuItem> menuItems = res.body();
                                 if (menuItems != null && !menuItems.isEmpty()) {
                                     Page page = new Page();
                                     Page.Data data = new Page.Data();
                                     Page.Data.Model model = new Page.Data.Model();
                                     ArrayList<Control> controlList = new ArrayList<>();
                                     for (AgwMenuItem item : menuItems) {
                                         Control control = item.convertToControl();
                                         controlList.add(control);
                                     }
                                     model.setControls(controlList);
                                     data.setModel(model);
                                     page.setData(data);
                                     callback.onSuccess(page);
                                 } else {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(
                                             R.string.errorLoadingHomepageControl),
                                             App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl)));
                                 }
                             }
                         });
    }

    /**
     * Fetches an ad description from the given URL. A null body, which covers every non-2xx
     * response, reports the homepage-control error text rather than a server error code.
     */
    public static void getAd(String adUrl, BaseCallbackAgw<AgwAdResponse> callback) {
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getAds(adUrl)
                         .enqueue(new Callback<AgwAdResponse>() {
                             @Override
                             public void onFailure(@NonNull Call<AgwAdResponse> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<AgwAdResponse> call, @NonNull Response<AgwAdResponse> res) {
                                 AgwAdResponse response = res.body();
                                 if (response != null) {
                                     callback.onSuccess(response);
                                 } else {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(
                                             R.string.errorLoadingHomepageControl),
                                             App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl)));
                                 }
                             }
                         });
    }

    /**
     * Fetches the account's payment info. A 2xx response passes the body through even if it is
     * null, and error bodies go to handleApiError.
     */
    public static void getPaymentInfo(BaseCallbackAgw<PaymentInfo> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getPaymentInfo()
                         .enqueue(new Callback<PaymentInfo>() {
                             @Override
                             public void onFailure(@NonNull Call<PaymentInfo> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<PaymentInfo> call, @NonNull Response<PaymentInfo> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 } else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Loads popup content by sending the given URL to the content service's getControlPage. Any
     * non-null body succeeds; otherwise the homepage-control error is reported, because
     * handleApiError is not used here.
     */
    public static void getPopUp(String popUpUrl, BaseCallbackAgw<AgwPopUpResponse> callback) {
        ServiceBuilderAgw.getInstance()
                .createApi()
                .getControlPage(popUpUrl)
                .enqueue(new Callback<AgwPopUpResponse>() {
                    @Override
                    public void onFailure(@NonNull Call<AgwPopUpResponse> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<AgwPopUpResponse> call, @NonNull Response<AgwPopUpResponse> res) {
                        AgwPopUpResponse response = res.body();
                        if (response != null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(
                                    R.string.errorLoadingHomepageControl),
                                    App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl)));
                        }
                    }
                });
    }

    /**
     * Lists purchasable products for the payment type and product type. The payload also carries
     * the session's 3-letter country and region, the config's landing page id, and the AB variant.
     * paymentType contributes its getAgwRequestValue() form, not its enum name. getClientInfo()
     * and getConfig() are dereferenced directly, so both must already be set in SessionManager2.
     */
    public static void getProducts(PaymentType paymentType, String productType, BaseCallbackAgw<Products> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getProducts(new ProductPayload.Builder().withCountry(SessionManager2.getInstance().getClientInfo().getCountry3())
                                                        .withRegion(SessionManager2.getInstance().getClientInfo().getRegion())
                                                        .withLandingPageId(SessionManager2.getInstance().getConfig().getLandingPageId())
                                                        .withPaymentType(paymentType.getAgwRequestValue())
                                                        .withProductType(productType)
                                                        .withAbVariant(SessionManager2.getInstance().getAbVariant())
                                                        .build())
                         .enqueue(new Callback<Products>() {
                             @Override
                             public void onFailure(@NonNull Call<Products> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Products> call, @NonNull Response<Products> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Fetches the account's profile list. A 2xx response passes the body through unchanged, and
     * errors are parsed by handleApiError.
     */
    public static void getProfiles2(BaseCallbackAgw<Profiles> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getProfiles()
                         .enqueue(new Callback<Profiles>() {
                             @Override
                             public void onFailure(@NonNull Call<Profiles> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Profiles> call, Response<Profiles> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 } else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Fetches rentals for the current profile, or with a null profile id when none is selected.
     * Success requires a non-null body as well as a 2xx status.
     */
    public static void getRent(BaseCallbackAgw<Rent> callback) {
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getRents(profileId)
                         .enqueue(new Callback<Rent>() {
                             @Override
                             public void onFailure(@NonNull Call<Rent> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Rent> call, @NonNull Response<Rent> res) {
                                 Rent rent = res.body();
                                 if (res.isSuccessful() && rent != null) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Runs a text search under package "SVOD" and path "/" for the current profile. The window is
     * fixed at skip 0 and take 300, so only the first 300 results are ever requested and there is
     * no paging.
     */
    public static void search(String query, BaseCallbackAgw<Search> callback) {
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        SearchQueryPayload searchQueryPayload = new SearchQueryPayload.Builder().query(query)
                                                                                .packageName("SVOD")
                                                                                .path("/")
                                                                                .profileId(profileId)
                                                                                .skip(0)
                                                                                .take(300)
                                                                                .build();
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .search(searchQueryPayload)
                         .enqueue(new Callback<Search>() {
                             @Override
                             public void onFailure(@NonNull Call<Search> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Search> call, @NonNull Response<Search> res) {
                                 Search search = res.body();
                                 // A body is delivered whenever present. A 2xx response with no
                                 // body becomes the unexpected-error failure, and only non-2xx
                                 // responses are parsed by handleApiError.
                                 if (search != null) {
                                     callback.onSuccess(search);
                                 }
                                 else if (res.isSuccessful()) {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Fetches the rent container at url for the current profile (null if none). Success requires a
     * 2xx status and a non-null list.
     */
    public static void getRentContents(String url, BaseCallbackAgw<List<RentContent>> callback) {
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getRentContainer(profileId, url)
                         .enqueue(new Callback<List<RentContent>>() {
                             @Override
                             public void onFailure(@NonNull Call<List<RentContent>> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<List<RentContent>> call, @NonNull Response<List<RentContent>> res) {
                                 List<RentContent> rentContentList = res.body();
                                 if (res.isSuccessful() && rentContentList != null) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Turns a relative endpoint name into the absolute path used as input to getKeyAgw. The
     * config's service URL and basePath are joined by plain string concatenation, and only the
     * path part is kept. Example: a service URL whose path is "/gw/" plus "register" yields
     * "/gw/register". No separator is inserted, so the configured URL must end with "/" for the
     * join to form a proper segment.
     */
    private static String getServicePath(String basePath) {
        return Uri.parse(SessionManager2.getInstance().getConfig().getAgwServiceUrl() + basePath).getPath();
    }

    /**
     * Fetches the signed-in user. Before calling back, it stores the user in SessionManager2 and
     * sets the Crashlytics user id, so the callback already sees the updated session. The 2xx body
     * is dereferenced directly.
     */
    public static void getUser(BaseCallbackAgw<User> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getUser()
                         .enqueue(new Callback<User>() {
                             @Override
                             public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                                 if (res.isSuccessful()) {
                                     User user = res.body();
                                     FirebaseCrashlytics.getInstance().setUserId(user.getUserID());
                                     SessionManager2.getInstance().setUser(user);
                                     callback.onSuccess(user);
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Fetches account info through getUserInfo. Success requires a non-null body; anything else
     * goes to handleApiError.
     */
    public static void getAccountInfo(BaseCallbackAgw<AccountInfo> callback) {
        ServiceBuilderAgw.getInstance()
                .createOtherApi()
                .getUserInfo()
                .enqueue(new Callback<AccountInfo>() {
                    @Override
                    public void onFailure(@NonNull Call<AccountInfo> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<AccountInfo> call, @NonNull Response<AccountInfo> res) {
                        AccountInfo accountInfo = res.body();
                        if (res.isSuccessful() && accountInfo != null) {
                            callback.onSuccess(res.body());
                        }
                        else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
    }

    /**
     * Fetches ServerInfo through getUserIp. Besides direct callers, the keyed account flows in
     * this class call it first and pass the result to getKeyAgw before sending their own request.
     * A failure here ends those flows before their main request is sent.
     */
    public static void getServerInfo(BaseCallbackAgw<ServerInfo> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getUserIp()
                         .enqueue(new Callback<ServerInfo>() {
                             @Override
                             public void onFailure(@NonNull Call<ServerInfo> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<ServerInfo> call, @NonNull Response<ServerInfo> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Loads category rows for controlId under path, with content types chosen from the path.
     * Unlike getHomepageControls, the path is passed through to the payload instead of the fixed
     * "/".
     */
    public static void getCategoryControls(String controlId, String path, BaseCallbackAgw<Page.Data.Model> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance().createApi();
        boolean sort = SessionManager2.getInstance().getConfig().isSortHomepage();
        List<String> contentTypes = new ArrayList<>();
        // Only the exact strings "/dizi" and "/film" narrow the types. "/dizi" gives series only
        // and "/film" gives movies only. Any other path, including null or "/dizi/x", asks for
        // both, series first.
        if ("/dizi".equals(path)) {
            contentTypes.add(UserWidget.WidgetType.SERIE_CONTAINER.getValue());
        } else if ("/film".equals(path)) {
            contentTypes.add(UserWidget.WidgetType.MOVIE_CONTAINER.getValue());
        } else {
            contentTypes.add(UserWidget.WidgetType.SERIE_CONTAINER.getValue());
            contentTypes.add(UserWidget.WidgetType.MOVIE_CONTAINER.getValue());
        }

        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        contentService.getCategory(new CategoryQueryPayload.Builder()
                .id(controlId)
                .packageName("SVOD")
                .path(path)
                .profileId(profileId)
                .contentTypes(contentTypes)
                .sort(sort)
                .build())
                .enqueue(new Callback<List<AgwControl>>() {
                    @Override
                    public void onFailure(@NonNull Call<List<AgwControl>> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<List<AgwControl>> call, @NonNull Response<List<AgwControl>> res) {
                        List<AgwControl> controls = res.body();
                        // A null or empty list, which includes every non-2xx response, ends in the
                        // homepage-control error; handleApiError is not consulted.
                        if (controls != null && !controls.isEmpty()) {
                            Page.Data.Model model = new Page.Data.Model();

                            ArrayList<Page.Data.Model.Control> controlList = new ArrayList<>();
                            for (AgwControl control : controls) {
                                controlList.add(control.convertToControl());
                            }
                            model.setControls(controlList);
                            callback.onSuccess(model);
                        } else {
                            callback.onFailure(new BaseResponseAgw(
                                    App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl),
                                    App.getInstance().getLocalizedResources().getString(R.string.errorLoadingHomepageControl)));
                        }
                    }
                });
    }

    /**
     * Maps a transport-level Throwable to UI or to a callback failure. The first three branches
     * apply only while App has a current activity, which is cast to BaseActivity and so must be
     * one. With no activity, those exception types fall through to the IOException test and the
     * generic branch. When a dialog is shown, the caller's callback is not invoked at all.
     */
    private static void handleCallFailure(Call call, Callback nativeCallback, Throwable t, BaseCallbackAgw callback) {
        // An expired token shows the API error dialog, built with status "error", code -1017 and
        // the exception's message. The request's own callback is not told.
        if (t instanceof TokenExpiredException && App.getInstance().getCurrentActivity() != null) {
            BaseResponse apiError = new BaseResponse("error", -1017, t.getMessage());
            ((BaseActivity) App.getInstance().getCurrentActivity()).showApiError(apiError);
        }
        else if (t instanceof LoggedOutException && App.getInstance().getCurrentActivity() != null) {
            ((BaseActivity) App.getInstance().getCurrentActivity()).showProfileNotFound();
        }
        else if (t instanceof ForbiddenException && App.getInstance().getCurrentActivity() != null) {
            // Forbidden errors are not reported while an activity is shown
        }
        else if (t instanceof IOException) {
            // Any other IOException, such as a lost connection or timeout, reports code
            // "ERROR.NO_CONNECTION" with the localized check-connection text.
            callback.onFailure(new BaseResponseAgw("ERROR.NO_CONNECTION", App.getInstance()
                                                                                    .getLocalizedResources()
                                                                                    .getString(R.string.errorCheckConnection)));
        }
        else {
            // Every remaining Throwable reports "ERROR.UNEXPECTED" with the localized
            // unexpected-error text.
            callback.onFailure(new BaseResponseAgw("ERROR.UNEXPECTED", App.getInstance()
                                                                                    .getLocalizedResources()
                                                                                    .getString(R.string.errorUnexpected)));
        }
    }

    /**
     * Sends a playback heartbeat. The request carries heartBeatType.name(), the enum constant's
     * exact declared name, so renaming a constant changes what the server receives. Success is
     * reported with a null value because the response has no body.
     */
    public static void sendHeartBeat(HeartBeatType heartBeatType, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                .createApi()
                .playHeartbeat(heartBeatType.name())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                        if (res.isSuccessful()) {
                            callback.onSuccess(null);
                        } else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
    }

    /**
     * Signs in with email and password in two sequential requests: ServerInfo first, then the
     * keyed login. The credentials are StringBuilders so they can be wiped in place after a
     * successful login. verifyOnly sends the same request flagged as a health check. On success
     * the session is updated and the account-owner profile is activated in the background.
     */
    public static void login(StringBuilder email, StringBuilder password, boolean verifyOnly, BaseCallbackAgw<User> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance()
                                                         .createOtherApi();

        // The login request cannot be built until ServerInfo arrives, because getKeyAgw derives
        // the two key strings from it. If ServerInfo fails, that failure is forwarded and no login
        // request is sent.
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                // keyAgw is expected to hold at least two strings, which are sent as the two extra
                // arguments of the login call. The path comes from getServicePath("v2/login"), so
                // it includes the configured service URL's path.
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("v2/login"));
                LoginPayload loginPayload = new LoginPayload(email, password);

                // The session's stored verification token is attached only when one is present;
                // otherwise the payload field is left unset.
                if (SessionManager2.getInstance().getArkoseToken() != null) {
                    loginPayload.setArkoseToken(SessionManager2.getInstance().getArkoseToken());
                }

                if (verifyOnly) {
                    loginPayload.setHealthCheck(true);
                }

                accountService.login(loginPayload, keyAgw[0], keyAgw[1]).enqueue(new Callback<User>() {
                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                        if (res.isSuccessful()) {
                            User user = res.body();
                            // The session is written first because the profile selection below
                            // reads the user back from SessionManager2 rather than from the local
                            // variable.
                            SessionManager2.getInstance().setUser(user);
                            SessionManager2.getInstance().setLoggedIn(true);
                            new UserLogin.Builder().build()
                                                   .sendUserLogin();
                            FirebaseCrashlytics.getInstance().setUserId(user.getUserID());

                            // The caller's builders are emptied only after a successful login. On
                            // any failure they still hold the entered values, so the caller can
                            // retry without asking again.
                            email.delete(0, email.length());
                            password.delete(0, password.length());

                            // select the account owner profile as active profile
                            Profile activeProfile = null;
                            if (SessionManager2.getInstance().getUser() != null &&
                                    SessionManager2.getInstance().getUser().getProfiles() != null &&
                                    !SessionManager2.getInstance().getUser().getProfiles().isEmpty()) {

                                // The loop does not break. If several profiles are flagged as
                                // account owner, the last one wins. If none is flagged, no profile
                                // switch happens and the session keeps its current profile.
                                for (Profile p : SessionManager2.getInstance().getUser().getProfiles()) {
                                    if (p.isAccountOwner()) {
                                        activeProfile = p;
                                    }
                                }

                                if (activeProfile != null) {
                                    // switchProfile runs asynchronously, so
                                    // callback.onSuccess(user) below fires before the profile is
                                    // active. The caller must not assume the session profile has
                                    // changed yet. If the switch fails, callback.onFailure arrives
                                    // after the earlier onSuccess, so the same callback can
                                    // receive both.
                                    switchProfile(activeProfile.getId(), new BaseCallbackAgw<User>() {
                                        @Override
                                        public void onSuccess(User data) {
                                            if (data != null && data.getProfile() != null) {
                                                Profile accountProfile = data.getProfile();
                                                // The fourth argument marks the member as locked
                                                // only for an adult profile with a PIN. A child
                                                // profile is never locked, even when hasPin() is
                                                // true: a child with a PIN gives false, and an adult
                                                // with a PIN gives true.
                                                FamilyMember familyMember = new FamilyMember(accountProfile.getId(),
                                                                                             accountProfile.getName(),
                                                                                             accountProfile.getShortName(),
                                                                                             !accountProfile.isChild() && accountProfile.hasPin(),
                                                                                             false,
                                                                                             accountProfile.isChild());
                                                familyMember.setAccountOwner(accountProfile.isAccountOwner());
                                                // Child profiles never carry an image; only adult
                                                // profiles keep the server image.
                                                familyMember.setImage(accountProfile.isChild() ? null : accountProfile.getImage());
                                                familyMember.setLocked(!accountProfile.isChild() && accountProfile.hasPin());

                                                // When the profile has no parental-control block,
                                                // the FamilyMember keeps its default
                                                // parental-control value.
                                                if (accountProfile.getParentalControl() != null) {
                                                    familyMember.setParentalControl(accountProfile.getParentalControl().isActive());
                                                }

                                                // The previous profile's state is cleared before the
                                                // new member is stored, so nothing from the old
                                                // profile leaks into the new one. Child mode follows
                                                // the new member.
                                                SessionManager2.getInstance().clearProfileState();
                                                SessionManager2.getInstance().setProfile(familyMember);
                                                SessionManager2.getInstance().setChildMode(familyMember.isChild());
                                                // Tags the app instance with the new profile's id.
                                                App.getInstance().setTelnenixProfileTag(familyMember.getId());
                                            }
                                        }

                                        @Override
                                        public void onFailure(BaseResponseAgw baseResponseAgw) {
                                            callback.onFailure(baseResponseAgw);
                                        }
                                    });
                                }
                            }

                            callback.onSuccess(user);
                        }
                        else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Sends the current access and refresh tokens, read at call time, to the logout endpoint
     * without a callback. Local session state is not changed here. The Crashlytics user id is
     * replaced with "Logged Out" once any HTTP response arrives, whatever its status.
     */
    public static void logout() {
        AccountService accountService = ServiceBuilderAgw.getInstance()
                                                         .createOtherApi();
        LogoutPayload logoutPayload = new LogoutPayload(SessionManager2.getInstance()
                                                                       .getAccessToken(), SessionManager2.getInstance()
                                                                                                         .getRefreshToken());
        accountService.logOut(logoutPayload).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {

            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                FirebaseCrashlytics.getInstance()
                                   .setUserId("Logged Out");
            }
        });
    }

    /**
     * Sends the stored user's email and the given password to anonymizeUser. Nothing is sent
     * unless the stored user reports isOK(). Non-2xx responses are not parsed by handleApiError;
     * they report the HTTP status as the code and the HTTP reason phrase as the message.
     */
    public static void deleteAccount(String password, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance()
                                                         .createOtherApi();
        SessionManager2 sessionManager = SessionManager2.getInstance();
        if (!sessionManager.getUser()
                           .isOK()) {
            return;
        }
        String email = sessionManager.getUser()
                                     .getEmail();
        DeleteAccountPayload deleteAccountPayload = new DeleteAccountPayload(email, password);
        accountService.anonymizeUser(deleteAccountPayload).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                if (res.isSuccessful()) {
                    callback.onSuccess(res.body());
                } else {
                    // The code is just the numeric status as text, so a 403 response arrives as
                    // code "403".
                    BaseResponseAgw apiError = new BaseResponseAgw(String.valueOf(res.code()), res.message());
                    callback.onFailure(apiError);
                }
            }
        });
    }

    /**
     * Asks the server to generate a one-time code for the stored user's email, and only when that
     * user reports isOK(). Errors are reported as HTTP status and reason, like deleteAccount.
     */
    public static void sendOtp(BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance()
                                                         .createOtherApi();
        SessionManager2 sessionManager = SessionManager2.getInstance();
        if (!sessionManager.getUser()
                           .isOK()) {
            return;
        }
        String email = sessionManager.getUser()
                                     .getEmail();
        GenerateOtpPayload generateOtpPayload = new GenerateOtpPayload(email);
        accountService.generateOtp(generateOtpPayload).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                if (res.isSuccessful()) {
                    // The stored OTP time is reset to -1 before the caller is told, so the caller
                    // reads the reset value in onSuccess.
                    sessionManager.setOtpTime(-1L);
                    callback.onSuccess(res.body());
                } else {
                    BaseResponseAgw baseResponseAgw = new BaseResponseAgw(String.valueOf(res.code()), res.message());
                    callback.onFailure(baseResponseAgw);
                }
            }
        });
    }

    /**
     * Adds a like with the given tag for the current profile. getCurrentProfile() is dereferenced
     * without a null check, so a profile must be selected before calling.
     */
    public static void addLike(String contentId, String blutag, BaseCallbackAgw<LikeInteraction> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        String profileId = SessionManager2.getInstance()
                                          .getCurrentProfile()
                                          .getId();
        contentService.sendLikeInteraction(new LikeInteraction(contentId, blutag, profileId)).enqueue(new Callback<LikeInteraction>() {
            @Override
            public void onFailure(@NonNull Call<LikeInteraction> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<LikeInteraction> call, @NonNull Response<LikeInteraction> res) {
                if (res.isSuccessful()) {
                    callback.onSuccess(res.body());
                } else {
                    handleApiError(res.errorBody(), callback);
                }
            }
        });
    }

    /**
     * Activates a profile by exchanging the stored refresh token for a profile-bound session. The
     * request carries the locale tag, session id, app version, Android id, device name and screen
     * resolution as extra arguments. The returned user replaces the stored one before the callback
     * runs. The login and socialLogin flows use it to select the account-owner profile.
     */
    public static void switchProfile(String profileId, BaseCallbackAgw<User> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        RefreshTokenPayload refreshTokenPayload = new RefreshTokenPayload(SessionManager2.getInstance().getRefreshToken());
        refreshTokenPayload.setProfileId(profileId);
        accountService.refreshToken(refreshTokenPayload,
                                     LocaleHelper.getInstance().getLocaleTag(),
                                     SessionManager2.getInstance().getSessionId(),
                                     App.getInstance().getVersionName(),
                                     App.getInstance().getAndroidId(),
                                     App.getInstance().getDeviceName(),
                                     App.getInstance().getScreenResolution())
                                     .enqueue(new Callback<User>() {
                                        @Override
                                        public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                                            handleCallFailure(call, this, t, callback);
                                        }

                                        @Override
                                        public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                                            if (res.isSuccessful()) {
                                                User user = res.body();
                                                SessionManager2.getInstance().setUser(user);
                                                callback.onSuccess(user);
                                            } else {
                                                handleApiError(res.errorBody(), callback);
                                            }
                                        }
                                     });
    }

    /**
     * Sends the addFavorite request for contentId under the current profile, or a null profile id
     * when none is selected. Any HTTP response, 2xx or not, is reported through onSuccess with a
     * null body. Only transport failures reach onFailure.
     */
    public static void deleteItem(String contentId, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance().createOtherApi().addFavorite(contentId, SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                callback.onSuccess(res.body());
            }
        });
    }

    /**
     * Refreshes the session with the same device arguments as switchProfile, but sets the
     * exclude-profile flag instead of a profile id. handleApiError calls it with true after a
     * profile-not-found error. The returned user is stored before the callback runs.
     */
    public static void refreshTokenExcludingProfile(boolean excluded, BaseCallbackAgw<User> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance()
                                                         .createOtherApi();
        RefreshTokenPayload refreshTokenPayload = new RefreshTokenPayload(SessionManager2.getInstance()
                                                                                         .getRefreshToken());
        refreshTokenPayload.setExcludeProfileId(excluded);
        accountService.refreshToken(refreshTokenPayload, LocaleHelper.getInstance()
                                                          .getLocaleTag(), SessionManager2.getInstance()
                                                                                          .getSessionId(), App.getInstance()
                                                                                                              .getVersionName(), App.getInstance()
                                                                                                                                    .getAndroidId(), App.getInstance()
                                                                                                                                                        .getDeviceName(), App.getInstance()
                                                                                                                                                                             .getScreenResolution())
                      .enqueue(new Callback<User>() {
                          @Override
                          public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }

                          @Override
                          public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                              if (res.isSuccessful()) {
                                  User user = res.body();
                                  SessionManager2.getInstance().setUser(user);
                                  callback.onSuccess(user);
                              }
                              else {
                                  handleApiError(res.errorBody(), callback);
                              }
                          }
                      });
    }

    /**
     * Approves the agreement identified by agreementTag.
     */
    public static void approveAgreement(String agreementTag, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance()
                                                         .createOtherApi();
        accountService.agreementApprove(new AgreementApprovePayload(agreementTag)).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                if (res.isSuccessful()) {
                    callback.onSuccess(res.body());
                }
                // Unsuccessful responses are ignored for this request
            }
        });
    }

    /**
     * Creates an account after the ServerInfo step, using a key derived for
     * getServicePath("register"). The payload takes its agreement code from the config's
     * membership contract code. The instant-message flag becomes the communication permission.
     * Unlike login, the email and password builders are not cleared here.
     */
    public static void register(String name, StringBuilder email, StringBuilder password, boolean isUserWantsInformFromInstantMessage, BaseCallbackAgw<BaseResponseAgw> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("register"));
                RegisterPayload registerPayload = new RegisterPayload.Builder()
                        .name(name)
                        .email(email)
                        .password(password)
                        .communicationPermissions(isUserWantsInformFromInstantMessage)
                        .agreement(SessionManager2.getInstance().getConfig().getMembershipContractCode())
                        .build();

                accountService.register(registerPayload, keyAgw[0], keyAgw[1]).enqueue(new Callback<BaseResponseAgw>() {
                    @Override
                    public void onFailure(@NonNull Call<BaseResponseAgw> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<BaseResponseAgw> call, @NonNull Response<BaseResponseAgw> res) {
                        if (res.isSuccessful()) {
                            callback.onSuccess(res.body());
                        } else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Fetches a visibility check status. Non-2xx responses report the HTTP status and reason
     * rather than a parsed error body.
     */
    public static void getArkoseVisible(BaseCallbackAgw<ArkoseVisible> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        accountService.getArkoseVisibleCheckStatus().enqueue(new Callback<ArkoseVisible>() {
            @Override
            public void onFailure(@NonNull Call<ArkoseVisible> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<ArkoseVisible> call, @NonNull Response<ArkoseVisible> res) {
                if (res.isSuccessful()) {
                    callback.onSuccess(res.body());
                } else {
                    callback.onFailure(new BaseResponseAgw(String.valueOf(res.code()), res.message()));
                }
            }
        });
    }

    /**
     * Sends the removeFavorite request for contentId under the current profile, or null when none
     * is selected. As in deleteItem, every HTTP response is reported as success.
     */
    public static void updateItem(String contentId, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance().createOtherApi().removeFavorite(contentId, SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null).enqueue(new Callback<Void>() {
            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                handleCallFailure(call, this, t, callback);
            }

            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                callback.onSuccess(res.body());
            }
        });
    }

    /**
     * Changes the account email, confirmed with the password. Both builders are emptied only after
     * a 2xx response, so a failed attempt keeps the input for retry.
     */
    public static void changeEmail(StringBuilder email, StringBuilder password, BaseCallbackAgw<BaseResponseAgw> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .changeEmail(new ChangeEmailPayload(email, password))
                         .enqueue(new Callback<BaseResponseAgw>() {
                             @Override
                             public void onFailure(@NonNull Call<BaseResponseAgw> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<BaseResponseAgw> call, @NonNull Response<BaseResponseAgw> res) {
                                 if (res.isSuccessful()) {
                                     email.delete(0, email.length());
                                     password.delete(0, password.length());
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Sends deviceId to the account service's resetProfilePin call.
     */
    public static void removeDevice(String deviceId,BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .resetProfilePin(deviceId)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Renames the account and stores the returned user in the session before calling back.
     */
    public static void changeName(String name, BaseCallbackAgw<User> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .changeName(new ChangeNamePayload(name))
                         .enqueue(new Callback<User>() {
                             @Override
                             public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                                 if (res.isSuccessful()) {
                                     User user = res.body();
                                     SessionManager2.getInstance().setUser(user);
                                     callback.onSuccess(user);
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Calls the account service's tryAgain endpoint. A 2xx response succeeds only when its status
     * equals "ok" ignoring case, so "OK" also passes. Any other status becomes a failure carrying
     * that status and the server message. getStatus() is lower-cased directly, so a returned body
     * must carry a status.
     */
    public static void checkStatus(BaseCallbackAgw<BaseResponse> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .tryAgain()
                         .enqueue(new Callback<BaseResponse>() {
                             @Override
                             public void onFailure(@NonNull Call<BaseResponse> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<BaseResponse> call, @NonNull Response<BaseResponse> res) {
                                 BaseResponse response = res.body();
                                 if (response != null) {
                                     if (response.getStatus().toLowerCase().equals("ok")) {
                                         callback.onSuccess(response);
                                     } else {
                                         callback.onFailure(new BaseResponseAgw(response.getStatus(), response.getMessage()));
                                     }
                                 }
                                 else if (res.isSuccessful()) {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Changes the password after the ServerInfo step, using a key for
     * getServicePath("change-password"). On success only oldPassword is emptied; newPassword is
     * left untouched in the caller's builder.
     */
    public static void changePassword(StringBuilder oldPassword, StringBuilder newPassword, BaseCallbackAgw<BaseResponseAgw> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("change-password"));
                ChangePasswordPayload changePasswordPayload = new ChangePasswordPayload(oldPassword, newPassword);
                accountService.changePassword(changePasswordPayload, keyAgw[0], keyAgw[1]).enqueue(new Callback<BaseResponseAgw>() {
                    @Override
                    public void onFailure(@NonNull Call<BaseResponseAgw> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<BaseResponseAgw> call, @NonNull Response<BaseResponseAgw> res) {
                        if (res.isSuccessful()) {
                            oldPassword.delete(0, oldPassword.length());
                            callback.onSuccess(res.body());
                        }
                        else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Reports the download state of a content item for this device, identified by its Android id.
     * An "Episode" uses its own id. Every other type uses its downloadable media's id, so that
     * media must be present or the call throws before any request.
     */
    public static void setDownload(Content content, String state, BaseCallbackAgw<Void> callback) {
        String contentId = (content.getContentType().equals("Episode")) ? content.getId() : content.getDownloadableMedia().getId();
        SetDownloadPayload downloadPayload = new SetDownloadPayload.Builder()
                                                                   .withContentId(contentId)
                                                                   .withDeviceId(App.getInstance().getAndroidId())
                                                                   .withState(state)
                                                                   .build();
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .setDownloadState(downloadPayload)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Switches the subscription product with card payment after the ServerInfo step. The key is
     * derived for the bare name "change-product" without getServicePath. userId fills the
     * payload's card-id field, and overwriteCard becomes the force flag. The user id and
     * subscription id come from the stored user, which must be set.
     */
    public static void changeProduct(String userId, String cardOwner, String cardNumber, String cvv, Integer month, Integer year, Integer installment, boolean overwriteCard, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, "change-product");

                PaymentInfoPayload payment = new PaymentInfoPayload.Builder()
                        .withCardId(userId)
                        .withCardOwner(cardOwner)
                        .withCardNumber(cardNumber)
                        .withCvv(cvv)
                        .withPaymentType(PaymentType.CC.getAgwRequestValue())
                        .withMonth(month)
                        .withYear(year)
                        .withInstallment(installment)
                        .withForce(overwriteCard).build();

                ChangeProductPayload changeProductPayload = new ChangeProductPayload.Builder()
                        .withId(SessionManager2.getInstance().getUser().getId())
                        .withSubscriptionId(SessionManager2.getInstance().getUser().getSubscriptionId())
                        .withAbVariantGroup(SessionManager2.getInstance().getAbVariant())
                        .withPaymentInfo(payment)
                        .build();

                accountService.changeProduct(changeProductPayload, keyAgw[0], keyAgw[1])
                              .enqueue(new Callback<Void>() {
                                  @Override
                                  public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                      handleCallFailure(call, this, t, callback);
                                  }

                                  @Override
                                  public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                      if (res.isSuccessful()) {
                                          callback.onSuccess(res.body());
                                      } else {
                                          handleApiError(res.errorBody(), callback);
                                      }
                                  }
                              });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Sets a profile PIN through setProfilePin with the given payload and profile id.
     */
    public static void setPin(SetPinPayload payload, String id, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .setProfilePin(payload, id)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Validates the current token through checkToken. Like getUser, it stores the returned user
     * and sets the Crashlytics user id before calling back.
     */
    public static void getCurrentUser(BaseCallbackAgw<User> callback) {
        ServiceBuilderAgw.getInstance()
                .createOtherApi()
                .checkToken()
                .enqueue(new Callback<User>() {
                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                        if (res.isSuccessful()) {
                            User user = res.body();
                            FirebaseCrashlytics.getInstance().setUserId(user.getUserID());
                            SessionManager2.getInstance().setUser(user);
                            callback.onSuccess(user);
                        }
                        else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
    }

    /**
     * Records a search query as a fire-and-forget call with no caller callback. Neither the
     * outcome nor any error reaches the caller.
     */
    public static void setSearchQuery(String id, String title, String query) {
        SetSearchQueryPayload payload = new SetSearchQueryPayload.Builder()
                .id(id)
                .title(title)
                .query(query)
                .build();

        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .setSearchQuery(payload)
                         .enqueue(new Callback<BaseResponseAgw>() {
                             @Override
                             public void onFailure(@NonNull Call<BaseResponseAgw> call, @NonNull Throwable t) {
                               // Do not report, no action needed
                             }
                             @Override
                             public void onResponse(@NonNull Call<BaseResponseAgw> call, @NonNull Response<BaseResponseAgw> res) {
                                  // Do not report, no action needed
                             }
                         });
    }

    /**
     * Places an order after the ServerInfo step, with a key derived for the bare name "checkout".
     * The two codes go to different places: couponCode goes into the payment info and campaignCode
     * into the checkout payload's coupon field. isSaveCard becomes the payment force flag.
     * paymentType is sent as its getAgwRequestValue().
     */
    public static void checkout(String userId, String cardOwner, String cardNumber, String cvv, Integer month, Integer year, Integer installmentCount, Boolean isSaveCard, String contentId, String campaignCode, String couponCode, String productType, SPeriodType productDuration, PaymentType paymentType, List<Agreement> agreements, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, "checkout");

                PaymentInfoPayload paymentInfoPayload = new PaymentInfoPayload.Builder()
                        .withCardId(userId)
                        .withCardOwner(cardOwner)
                        .withCardNumber(cardNumber)
                        .withCvv(cvv)
                        .withCouponCode(couponCode)
                        .withPaymentType(paymentType.getAgwRequestValue())
                        .withMonth(month)
                        .withYear(year)
                        .withInstallment(installmentCount)
                        .withForce(isSaveCard).build();

                CheckoutPayload checkoutPayload = new CheckoutPayload.Builder()
                        .withContentId(contentId)
                        .withCouponCode(campaignCode)
                        .withProductType(productType)
                        .withProductDuration(productDuration)
                        .withPaymentInfo(paymentInfoPayload)
                        .withAgreements(agreements)
                        .build();

                accountService.checkout(checkoutPayload, keyAgw[0], keyAgw[1])
                              .enqueue(new Callback<Void>() {
                                  @Override
                                  public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                      handleCallFailure(call, this, t, callback);
                                  }

                                  @Override
                                  public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                      if (res.isSuccessful()) {
                                          if (!TextUtils.isEmpty(contentId)) {
                                              // mark the history as requested in the content cache
                                              ContentCache.getInstance().markHistoryRequested();
                                          }

                                          callback.onSuccess(res.body());
                                      }
                                      else {
                                          handleApiError(res.errorBody(), callback);
                                      }
                                  }
                              });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Signs in with a social account after the ServerInfo step, using a key for
     * getServicePath("social-login"). The session updates and the account-owner profile switch
     * follow the same sequence as login. That includes onSuccess firing before the switch
     * completes, and a later onFailure if the switch fails. No credential builders are involved,
     * so nothing is cleared.
     */
    public static void socialLogin(SocialAccountModel socialAccountModel, BaseCallbackAgw<User> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("social-login"));
                SocialLoginPayload socialLoginPayload = new SocialLoginPayload.Builder()
                        .setFirstName(socialAccountModel.getFirstName())
                        .setLastName(socialAccountModel.getLastName())
                        .setEmail(socialAccountModel.getEmail())
                        .setCode(socialAccountModel.getCode())
                        .setPlatform(socialAccountModel.getPlatform())
                        .setAgreement(SessionManager2.getInstance().getConfig().getMembershipContractCode())
                        .build();
                // The payload carries the config's membership contract code as the agreement,
                // which socialMatch does not send.
                accountService.socialLogin(socialLoginPayload, keyAgw[0], keyAgw[1]).enqueue(new Callback<User>() {
                    @Override
                    public void onResponse(@NonNull Call<User> call, @NonNull Response<User> res) {
                        if (res.isSuccessful()) {
                            User user = res.body();
                            SessionManager2.getInstance().setUser(user);
                            SessionManager2.getInstance().setLoggedIn(true);
                            new UserLogin.Builder().build().sendUserLogin();
                            FirebaseCrashlytics.getInstance().setUserId(user.getUserID());

                            // select the account owner profile as active profile
                            Profile activeProfile = null;
                            if (SessionManager2.getInstance().getUser() != null &&
                                SessionManager2.getInstance().getUser().getProfiles() != null &&
                                !SessionManager2.getInstance().getUser().getProfiles().isEmpty()) {

                                for (Profile p : SessionManager2.getInstance().getUser().getProfiles()) {
                                    if (p.isAccountOwner()) {
                                        activeProfile = p;
                                    }
                                }

                                if (activeProfile != null) {
                                    switchProfile(activeProfile.getId(), new BaseCallbackAgw<User>() {
                                        @Override
                                        public void onSuccess(User data) {
                                            if (data != null && data.getProfile() != null) {
                                                Profile accountProfile = data.getProfile();
                                                FamilyMember familyMember = new FamilyMember(accountProfile.getId(),
                                                                                             accountProfile.getName(),
                                                                                             accountProfile.getShortName(),
                                                                                             !accountProfile.isChild() && accountProfile.hasPin(),
                                                                                             false,
                                                                                             accountProfile.isChild());
                                                familyMember.setAccountOwner(accountProfile.isAccountOwner());
                                                familyMember.setImage(accountProfile.isChild() ? null : accountProfile.getImage());
                                                familyMember.setLocked(!accountProfile.isChild() && accountProfile.hasPin());

                                                if (accountProfile.getParentalControl() != null) {
                                                    familyMember.setParentalControl(accountProfile.getParentalControl().isActive());
                                                }

                                                SessionManager2.getInstance().clearProfileState();
                                                SessionManager2.getInstance().setProfile(familyMember);
                                                SessionManager2.getInstance().setChildMode(familyMember.isChild());
                                                App.getInstance().setTelnenixProfileTag(familyMember.getId());
                                            }
                                        }

                                        @Override
                                        public void onFailure(BaseResponseAgw baseResponseAgw) {
                                            callback.onFailure(baseResponseAgw);
                                        }
                                    });
                                }
                            }

                            callback.onSuccess(user);
                        } else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<User> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Confirms a login code entered for device activation through confirmLoginCode.
     */
    public static void activateDevice(String code, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .confirmLoginCode(code)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Links a social account to an existing account after the ServerInfo step, using a key for
     * getServicePath("social-match"). The payload has the same fields as socialLogin's except the
     * agreement code.
     */
    public static void socialMatch(SocialAccountModel socialAccountModel, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("social-match"));
                SocialLoginPayload socialLoginPayload = new SocialLoginPayload.Builder()
                        .setFirstName(socialAccountModel.getFirstName())
                        .setLastName(socialAccountModel.getLastName())
                        .setEmail(socialAccountModel.getEmail())
                        .setCode(socialAccountModel.getCode())
                        .setPlatform(socialAccountModel.getPlatform())
                        .build();

                accountService.socialMatch(socialLoginPayload, keyAgw[0], keyAgw[1]).enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                        if (res.isSuccessful()) {
                            // Marks the session as logged in and sends the login event without
                            // storing a user. The session user stays whatever it was before this
                            // call.
                            new UserLogin.Builder().build().sendUserLogin();
                            SessionManager2.getInstance().setLoggedIn(true);
                            callback.onSuccess(res.body());
                        }
                        else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Creates a profile from a caller-built payload.
     */
    public static void createProfile(CreateProfilePayload createProfilePayload, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .createProfile(createProfilePayload)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Revokes the social sign-in of the given provider type.
     */
    public static void revokeSocialLogin(SocialProviderType type, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .socialRevoke(new SocialRevokePayload(type))
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Removes the current profile's like for contentId. As in addLike, a current profile is
     * required because getCurrentProfile() is dereferenced directly.
     */
    public static void deleteLike(String contentId, BaseCallbackAgw<Void> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        String profileId = SessionManager2.getInstance()
                                          .getCurrentProfile()
                                          .getId();
        contentService.deleteLikeInteraction(new DeleteLikeInteraction(contentId, profileId))
                      .enqueue(new Callback<Void>() {
                          @Override
                          public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }

                          @Override
                          public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                              if (res.isSuccessful()) {
                                  callback.onSuccess(res.body());
                              }
                              else {
                                  handleApiError(res.errorBody(), callback);
                              }
                          }
                      });
    }

    /**
     * Sends the given communication permissions and passes the server's response body to the
     * callback.
     */
    public static void setCommunicationPermissions(CommunicationPermissions communicationPermissions, BaseCallbackAgw<BaseResponseAgw> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .updateCommunicationPermissions(communicationPermissions)
                         .enqueue(new Callback<BaseResponseAgw>() {
                             @Override
                             public void onFailure(@NonNull Call<BaseResponseAgw> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<BaseResponseAgw> call, @NonNull Response<BaseResponseAgw> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Sends id to the account service's deleteProfile call.
     */
    public static void cancelSubscription(String id, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .deleteProfile(id)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Replaces the like tag oldBluTag with blutag for the current profile. A selected profile is
     * required, as in addLike.
     */
    public static void updateLike(String contentId, String oldBluTag, String blutag, BaseCallbackAgw<LikeInteraction> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        String profileId = SessionManager2.getInstance()
                                          .getCurrentProfile()
                                          .getId();
        contentService.updateLikeInteraction(new UpdateLikeInteraction(contentId, oldBluTag, blutag, profileId))
                      .enqueue(new Callback<LikeInteraction>() {
                          @Override
                          public void onFailure(@NonNull Call<LikeInteraction> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }

                          @Override
                          public void onResponse(@NonNull Call<LikeInteraction> call, @NonNull Response<LikeInteraction> res) {
                              if (res.isSuccessful()) {
                                  callback.onSuccess(res.body());
                              }
                              else {
                                  handleApiError(res.errorBody(), callback);
                              }
                          }
                      });

    }

    /**
     * Sends id and pinNumber to the account service's getEntitlement call.
     */
    public static void updatePin(String id, String pinNumber, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getEntitlement(id, pinNumber)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Turns parental control on or off with a single boolean payload.
     */
    public static void setParentalControl(boolean isActive, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .updateParentalControl(new ParentalControlPayload(isActive))
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 } else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Parses a non-2xx error body with the same Retrofit converter used for BaseResponseAgw
     * bodies, then routes by error code. Two codes are handled here instead of being passed back.
     * A profile-not-found code triggers a token refresh. A token-expired code shows a dialog on
     * the current activity. In both cases the caller's callback is not invoked unless a later step
     * fails. Every other code reaches the callback unchanged.
     */
    private static void handleApiError(ResponseBody errorResponse, BaseCallbackAgw callback) {
        Converter<ResponseBody, BaseResponseAgw> converter =
                ServiceBuilderAgw.getInstance()
                        .getRetrofit()
                        .responseBodyConverter(BaseResponseAgw.class, new Annotation[0]);
        BaseResponseAgw apiError;

        try {
            apiError = converter.convert(errorResponse);

            // An unparseable body that converts to null, or a body without a code, becomes the
            // generic "ERROR.UNEXPECTED" failure.
            if (apiError == null || apiError.getCode() == null) {
                apiError = new BaseResponseAgw("ERROR.UNEXPECTED", App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.errorUnexpected));
                callback.onFailure(apiError);
                return;
            }

            if ("errors.profileNotFound".equals(apiError.getCode())) {
                // Refreshes the session without a profile id, then shows the profile-not-found
                // screen on the current activity, which must be a BaseActivity. If the refresh
                // returns no user, nothing is shown and the caller is not told. A refresh failure
                // reaches the caller as the generic unexpected error, not the refresh's own error.
                refreshTokenExcludingProfile(true, new BaseCallbackAgw<User>() {
                    @Override
                    public void onSuccess(User user) {
                        if (user != null) {
                            ((BaseActivity) App.getInstance().getCurrentActivity()).showProfileNotFound();
                        }
                    }

                    @Override
                    public void onFailure(BaseResponseAgw baseResponseAgw) {
                        callback.onFailure(new BaseResponseAgw("ERROR.UNEXPECTED", App.getInstance()
                                .getLocalizedResources()
                                .getString(R.string.errorUnexpected)));
                    }
                });
            }
            else if ("errors.tokenExpiredError".equals(apiError.getCode()) && App.getInstance().getCurrentActivity() != null) {
                // Only while an activity is showing is the token-expired code turned into the
                // authentication error dialog, built with status "error" and code -1017. Without
                // an activity, the parsed error goes to the callback instead.
                BaseResponse response = new BaseResponse("error", -1017, App.getInstance()
                        .getLocalizedResources()
                        .getString(R.string.errorAuthentication));
                ((BaseActivity) App.getInstance().getCurrentActivity()).showApiError(response);
            }
            else {
                callback.onFailure(apiError);
            }

        } catch (IOException e) {
            // An IOException while reading the error body is printed and reported to the caller as
            // the generic unexpected error.
            e.printStackTrace();
            callback.onFailure(new BaseResponseAgw("ERROR.UNEXPECTED", App.getInstance()
                    .getLocalizedResources()
                    .getString(R.string.errorUnexpected)));
        }
    }

    /**
     * Updates the stored card identified by creditCardId after the ServerInfo step, with a key for
     * the bare name "update-payment". The payment type is fixed to card. Unlike changeProduct and
     * checkout, no card id or force flag is set in the payment info.
     */
    public static void updatePayment(String creditCardId, String cardOwner, String cardNumber, String cvv, Integer month, Integer year, Integer installment, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, "update-payment");

                PaymentInfoPayload payment = new PaymentInfoPayload.Builder()
                        .withCardOwner(cardOwner)
                        .withCardNumber(cardNumber)
                        .withCvv(cvv)
                        .withPaymentType(PaymentType.CC.getAgwRequestValue())
                        .withMonth(month)
                        .withYear(year)
                        .withInstallment(installment).build();

                UpdatePaymentPayload updatePaymentPayload = new UpdatePaymentPayload.Builder()
                          .withId(creditCardId)
                          .withPaymentInfo(payment)
                          .build();

                accountService.updatePayment(updatePaymentPayload, keyAgw[0], keyAgw[1])
                              .enqueue(new Callback<Void>() {
                                  @Override
                                  public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                      handleCallFailure(call, this, t, callback);
                                  }

                                  @Override
                                  public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                      if (res.isSuccessful()) {
                                          callback.onSuccess(res.body());
                                      } else {
                                          handleApiError(res.errorBody(), callback);
                                      }
                                  }
                              });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Starts password recovery for email after the ServerInfo step, using a key for
     * getServicePath("v2/forgot-password"). The stored verification token is attached when
     * present, and verifyOnly sets the health-check flag, as in login. The email builder is
     * emptied only after a 2xx response.
     */
    public static void forgotPassword(StringBuilder email, boolean verifyOnly, BaseCallbackAgw<BaseResponseAgw> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("v2/forgot-password"));
                ForgotPasswordPayload forgotPasswordPayload = new ForgotPasswordPayload(email);
                if (SessionManager2.getInstance().getArkoseToken() != null) {
                    forgotPasswordPayload.setArkoseToken(SessionManager2.getInstance().getArkoseToken());
                }

                if (verifyOnly) {
                    forgotPasswordPayload.setHealthCheck(true);
                }

                accountService.forgotPassword(forgotPasswordPayload, keyAgw[0], keyAgw[1]).enqueue(new Callback<BaseResponseAgw>() {
                    @Override
                    public void onFailure(@NonNull Call<BaseResponseAgw> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<BaseResponseAgw> call, @NonNull Response<BaseResponseAgw> res) {
                        if (res.isSuccessful()) {
                            email.delete(0, email.length());
                            callback.onSuccess(res.body());
                        }
                        else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Updates the profile with the given id from a caller-built payload.
     */
    public static void updateProfile(UpdateProfilePayload updateProfilePayload, String id, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                .createOtherApi()
                .updateProfile(updateProfilePayload, id)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                        if (res.isSuccessful()) {
                            callback.onSuccess(res.body());
                        } else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
    }

    /**
     * Fetches the selectable profile avatars.
     */
    public static void getProfileAvatars(BaseCallbackAgw<ProfileAvatars> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .getProfileAvatars()
                         .enqueue(new Callback<ProfileAvatars>() {
                             @Override
                             public void onFailure(@NonNull Call<ProfileAvatars> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<ProfileAvatars> call, @NonNull Response<ProfileAvatars> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Checks the account password after the ServerInfo step, using a key for
     * getServicePath("verify-password"). The builder is emptied only on success.
     */
    public static void verifyPassword(StringBuilder password, BaseCallbackAgw<Void> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, getServicePath("verify-password"));
                VerifyPassword verifyPassword = new VerifyPassword(password);
                accountService.verifyPassword(verifyPassword, keyAgw[0], keyAgw[1]).enqueue(new Callback<Void>() {
                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                        if (res.isSuccessful()) {
                            password.delete(0, password.length());
                            callback.onSuccess(res.body());
                        } else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Looks up card BIN details for creditCardId after the ServerInfo step. The key is derived for
     * the bare name "get-card-bin-info" and sent alongside the id.
     */
    public static void getCardBinInfo(String creditCardId, BaseCallbackAgw<CardBinInfo> callback) {
        AccountService accountService = ServiceBuilderAgw.getInstance().createOtherApi();
        getServerInfo(new BaseCallbackAgw<ServerInfo>() {
            @Override
            public void onSuccess(ServerInfo serverInfo) {
                String[] keyAgw = ServiceBuilderAgw.getInstance().getKeyAgw(serverInfo, "get-card-bin-info");
                accountService.getCardBinInfo(creditCardId, keyAgw[0], keyAgw[1]).enqueue(new Callback<CardBinInfo>() {
                    @Override
                    public void onFailure(@NonNull Call<CardBinInfo> call, @NonNull Throwable t) {
                        handleCallFailure(call, this, t, callback);
                    }

                    @Override
                    public void onResponse(@NonNull Call<CardBinInfo> call, @NonNull Response<CardBinInfo> res) {
                        if (res.isSuccessful()) {
                            callback.onSuccess(res.body());
                        } else {
                            handleApiError(res.errorBody(), callback);
                        }
                    }
                });
            }

            @Override
            public void onFailure(BaseResponseAgw baseResponseAgw) {
                callback.onFailure(baseResponseAgw);
            }
        });
    }

    /**
     * Verifies a profile PIN with the given payload and profile id.
     */
    public static void verifyPin(VerifyPinPayload verifyPinPayload, String id, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .verifyProfilePin(verifyPinPayload, id)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Fetches a content detail by id for the current profile, or null when none is selected. It
     * applies the same validation as getContentByUrl. The series test here is written in its
     * positive form, with seasons present or COMING_SOON, and is equivalent to the negated test
     * used there.
     */
    public static void getContentDetail(String id, BaseCallbackAgw<Content> callback) {
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getContent(id, SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null)
                         .enqueue(new Callback<ContentDetail>() {
                             @Override
                             public void onResponse(@NonNull Call<ContentDetail> call, @NonNull Response<ContentDetail> res) {
                                 ContentDetail contentDetail = res.body();
                                 // A null body, including every non-2xx response, reports the
                                 // generic unexpected error rather than a parsed server error.
                                 if (contentDetail != null) {
                                     ContentDetail.Data data = contentDetail.getData();
                                     Content content = data != null ? data.getModel() : null;

                                     if (data != null && data.getType() != null && !data.getType().equals("error")) {
                                         if (content != null) {
                                             if (content.getContentType().equals("SerieContainer")) {
                                                 if ((content.getSeasons() != null && !content.getSeasons().isEmpty()) || content.getViewType() == ViewType.COMING_SOON) {
                                                     if (content.getAbout() != null) {
                                                         HashMap<String, String> stringHashMap = new HashMap<>();
                                                         for (int i = 0; i < content.getAbout().getModel().size(); i++) {
                                                             Content.About.AboutModel aboutModel = content.getAbout().getModel().get(i);
                                                             stringHashMap.put(aboutModel.getName(), aboutModel.getValue());
                                                         }
                                                         content.setHashMapAboutModel(stringHashMap);
                                                     }
                                                     callback.onSuccess(content);
                                                 }
                                                 else {
                                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                                 }
                                             }
                                             else {
                                                 if (content.getAbout() != null) {
                                                     HashMap<String, String> stringHashMap = new HashMap<>();
                                                     for (int i = 0; i < content.getAbout().getModel().size(); i++) {
                                                         Content.About.AboutModel aboutModel = content.getAbout().getModel().get(i);
                                                         stringHashMap.put(aboutModel.getName(), aboutModel.getValue());
                                                     }
                                                     content.setHashMapAboutModel(stringHashMap);
                                                 }
                                                 callback.onSuccess(content);
                                             }
                                         }
                                         else {
                                             callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                                    App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                         }
                                     }
                                     else {
                                         callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                                App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                     }
                                 }
                                 else {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<ContentDetail> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }
                         });
    }

    /**
     * Sends id and cdnId to the account service's verifyResetPinToken call.
     */
    public static void setProfileAvatar(String id, String cdnId, BaseCallbackAgw<Void> callback) {
        ServiceBuilderAgw.getInstance()
                         .createOtherApi()
                         .verifyResetPinToken(id, cdnId)
                         .enqueue(new Callback<Void>() {
                             @Override
                             public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }

                             @Override
                             public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 } else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }
                         });
    }

    /**
     * Normalizes a deep-link path and fetches the Content it points to, with the same response
     * validation as getContentByUrl. The path is rewritten in a fixed order: series prefixes, then
     * movie prefixes, then removal of "/int" and "/ar-en". Later steps see the output of earlier
     * ones.
     */
    public static void getContentByPath(String url, BaseCallbackAgw<Content> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        // The route regexes decide whether the path is treated as a series or movie detail. The
        // prefix markers inside each block are checked independently, so a path containing both
        // markers is rebuilt twice.
        if (url != null && url.matches(FragmentNavigator.PageRoute.SERIES_DETAIL.getPathRegex())) {
            if (url.contains("diziler/")) {
                url = UiHelper.rebuildDeepPathPrefix(url, "diziler/", "/diziler/");
            }
            if (url.contains("series/")) {
                url = UiHelper.rebuildDeepPathPrefix(url, "series/", "/series/");
            }
        }
        if (url != null && url.matches(FragmentNavigator.PageRoute.MOVIE_DETAIL.getPathRegex())){
            if (url.contains("filmler/")) {
                url = UiHelper.rebuildPathPrefix(url, "filmler/", "/filmler/");
            }
            if (url.contains("movies/")) {
                url = UiHelper.rebuildPathPrefix(url, "movies/", "/movies/");
            }
        }
        // Every whole "/int" segment and every occurrence of "/ar-en" is removed, not only a
        // leading one: "/int/x" becomes "/x". This runs after the prefix rebuilds, so it also
        // applies to the rebuilt URL.
        if (url != null && url.contains("/int")) {
            url = url.replaceAll("/int(?=/|$)", "");
        }
        if (url != null && url.contains("/ar-en")) {
            url = url.replace("/ar-en", "");
        }

        // The normalized path and the current profile id (null if none) are sent to
        // getContentByUrl on the content service.
        contentService.getContentByUrl(url, profileId)
                      .enqueue(new Callback<ContentDetail>() {
                          @Override
                          public void onResponse(@NonNull Call<ContentDetail> call, @NonNull Response<ContentDetail> res) {
                              ContentDetail contentDetail = res.body();
                              if (contentDetail != null) {
                                  ContentDetail.Data data = contentDetail.getData();
                                  Content content = data != null ? data.getModel() : null;

                                  if (data != null && data.getType() != null && !data.getType().equals("error")) {
                                      if (content != null) {
                                          // Series containers without seasons are rejected unless
                                          // COMING_SOON, and About entries are flattened with
                                          // later duplicates winning, exactly as in
                                          // getContentByUrl.
                                          if (content.getContentType().equals("SerieContainer")) {
                                              if ((content.getSeasons() == null || content.getSeasons().isEmpty()) && content.getViewType() != ViewType.COMING_SOON) {
                                                  callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                              }
                                              else {
                                                  if (content.getAbout() != null) {
                                                      HashMap<String, String> stringHashMap = new HashMap<>();
                                                      for (int i = 0; i < content.getAbout().getModel().size(); i++) {
                                                          Content.About.AboutModel aboutModel = content.getAbout().getModel().get(i);
                                                          stringHashMap.put(aboutModel.getName(), aboutModel.getValue());
                                                      }
                                                      content.setHashMapAboutModel(stringHashMap);
                                                  }
                                                  callback.onSuccess(content);
                                              }
                                          }
                                          else {
                                              if (content.getAbout() != null) {
                                                  HashMap<String, String> stringHashMap = new HashMap<>();
                                                  for (int i = 0; i < content.getAbout().getModel().size(); i++) {
                                                      Content.About.AboutModel aboutModel = content.getAbout().getModel().get(i);
                                                      stringHashMap.put(aboutModel.getName(), aboutModel.getValue());
                                                  }
                                                  content.setHashMapAboutModel(stringHashMap);
                                              }
                                              callback.onSuccess(content);
                                          }
                                      }
                                      else {
                                          callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                                 App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                      }
                                  }
                                  else {
                                      callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                             App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                  }
                              }
                              else {
                                  callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                         App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                              }
                          }

                          @Override
                          public void onFailure(@NonNull Call<ContentDetail> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }
                      });
    }

    /**
     * Fetches the list from the content service's getContentOnboarding. A 2xx response passes the
     * body through even if it is null.
     */
    public static void getContinueWatching(BaseCallbackAgw<ArrayList<ContentAgw>> callback) {
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getContentOnboarding()
                         .enqueue(new Callback<ArrayList<ContentAgw>>() {
                             @Override
                             public void onResponse(@NonNull Call<ArrayList<ContentAgw>> call, @NonNull Response<ArrayList<ContentAgw>> res) {
                                 if (res.isSuccessful()) {
                                     callback.onSuccess(res.body());
                                 }
                                 else {
                                     handleApiError(res.errorBody(), callback);
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<ArrayList<ContentAgw>> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }
                         });
    }

    /**
     * Fetches a single control by id for the current profile and wraps it as the only control of a
     * new Page. Any null body, including every non-2xx response, reports the generic unexpected
     * error.
     */
    public static void getControlPage(String id, BaseCallbackAgw<Page> callback) {
        ServiceBuilderAgw.getInstance()
                         .createApi()
                         .getContents(id, SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null)
                         .enqueue(new Callback<AgwControl>() {
                             @Override
                             public void onResponse(@NonNull Call<AgwControl> call, @NonNull Response<AgwControl> res) {
                                 AgwControl control = res.body();
                                 if (control != null) {
                                     Page page = new Page();
                                     Page.Data data = new Page.Data();
                                     Page.Data.Model model = new Page.Data.Model();
                                     ArrayList<Control> controlList = new ArrayList<>();

                                     controlList.add(control.convertToControl());
                                     model.setControls(controlList);
                                     data.setModel(model);
                                     page.setData(data);
                                     callback.onSuccess(page);
                                 }
                                 else {
                                     callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                            App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                                 }
                             }

                             @Override
                             public void onFailure(@NonNull Call<AgwControl> call, @NonNull Throwable t) {
                                 handleCallFailure(call, this, t, callback);
                             }
                         });
    }

    /**
     * Fetches a single control by URL and wraps it in a Page, as getControlPage does. First it
     * strips every whole "/int" segment and every "/ar-en" substring.
     */
    public static void getPageByUrl(String url, BaseCallbackAgw<Page> callback) {
        ContentService contentService = ServiceBuilderAgw.getInstance()
                                                         .createApi();
        String profileId = SessionManager2.getInstance().getCurrentProfile() != null ? SessionManager2.getInstance().getCurrentProfile().getId() : null;
        if(url != null && url.contains("/int")){
            // The lookahead keeps only whole segments: "/int/a" becomes "/a" and "/int" alone
            // becomes "", while "/intro" is untouched because "r" is neither "/" nor the end.
            url = url.replaceAll("/int(?=/|$)","");
        }
        if(url != null && url.contains("/ar-en")){
            // Unlike the "/int" step, this is a plain text replace of every occurrence, so it also
            // cuts "/ar-en" out of the middle of a longer segment.
            url = url.replace("/ar-en","");
        }
        contentService.getContentsByUrl(url, profileId)
                      .enqueue(new Callback<AgwControl>() {
                          @Override
                          public void onResponse(@NonNull Call<AgwControl> call, @NonNull Response<AgwControl> res) {
                              AgwControl control = res.body();
                              // Any non-null control is accepted and converted; handleApiError is
                              // not used, so HTTP error codes only surface as the generic
                              // unexpected error.
                              if (control != null) {
                                  Page page = new Page();
                                  Page.Data data = new Page.Data();
                                  Page.Data.Model model = new Page.Data.Model();
                                  ArrayList<Control> controlList = new ArrayList<>();

                                  controlList.add(control.convertToControl());
                                  model.setControls(controlList);
                                  data.setModel(model);
                                  page.setData(data);
                                  callback.onSuccess(page);
                              }
                              else {
                                  callback.onFailure(new BaseResponseAgw(App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected),
                                                                         App.getInstance().getLocalizedResources().getString(R.string.errorUnexpected)));
                              }
                          }

                          @Override
                          public void onFailure(@NonNull Call<AgwControl> call, @NonNull Throwable t) {
                              handleCallFailure(call, this, t, callback);
                          }
                      });
    }
}
