/*
 * Declares the content-browsing endpoints as Retrofit methods: categories, genres, pages, menus,
 * detail lookups by id or URL, likes, ads, search, the programme guide and a playback heartbeat.
 * Each method only builds a Call, which the caller runs once with execute or enqueue. Many methods
 * take an extra profileId query value, while lookups such as getLiveTvChannelByUrl, getControlPage
 * and getMenu send no profile.
 */
package api;

import com.ixrerel.blu.android.retrofitagw.model.AgwAdResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwCategory;
import com.ixrerel.blu.android.retrofitagw.model.AgwControl;
import com.ixrerel.blu.android.retrofitagw.model.AgwLandingResponse;
import com.ixrerel.blu.android.retrofitagw.model.AgwMenuItem;
import com.ixrerel.blu.android.retrofitagw.model.AgwPopUpResponse;
import com.ixrerel.blu.android.retrofitagw.model.ContentAgw;
import com.ixrerel.blu.android.retrofitagw.model.ContentDetail;
import com.ixrerel.blu.android.retrofitagw.model.EpgResponse;
import com.ixrerel.blu.android.retrofitagw.model.LikeInteraction;
import com.ixrerel.blu.android.retrofitagw.model.Search;
import com.ixrerel.blu.android.retrofitagw.payload.CategoryQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.DeleteLikeInteraction;
import com.ixrerel.blu.android.retrofitagw.payload.GenreQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SearchQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SetDownloadPayload;
import com.ixrerel.blu.android.retrofitagw.payload.SetSearchQueryPayload;
import com.ixrerel.blu.android.retrofitagw.payload.UpdateLikeInteraction;
import com.ixrerel.blu.android.retrofitagw.response.BaseResponseAgw;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.ArrayList;
import java.util.List;

/**
 * No method here sets headers per call.
 */
public interface ContentService {

    /**
     * Posts a query payload and gets back a list of AgwControl, while getContents returns a single
     * AgwControl for one id.
     */
    @POST("v2/get-category")
    Call<List<AgwControl>> getCategory(@Body CategoryQueryPayload categoryQueryPayload);

    @POST("v2/get-genre-contents")
    Call<AgwCategory> getGenreContents(@Body GenreQueryPayload genreQueryPayload);

    @GET("get-control-page")
    Call<AgwPopUpResponse> getControlPage(@Query("id") String id);

    /**
     * A null profileId makes Retrofit drop that parameter from the URL.
     */
    @GET("v2/get-contents")
    Call<AgwControl> getContents(@Query("id") String id, @Query("profileId") String profileId);

    @GET("get-landing-page")
    Call<AgwLandingResponse> getLandingPage(@Query("id") String id);

    @GET("get-menu")
    Call<List<AgwMenuItem>> getMenu(@Query("id") String id);

    @GET("get-live-tv-channel-by-url")
    Call<ContentDetail> getLiveTvChannelByUrl(@Query("url") String url);

    /**
     * The singular by-url call returns one ContentDetail, the plural one an AgwControl. Retrofit
     * URL-encodes the url value, so a full address can be passed as the argument.
     */
    @GET("v2/get-content-by-url")
    Call<ContentDetail> getContentByUrl(@Query("url") String url, @Query("profileId") String profileId);

    @GET("v2/get-contents-by-url")
    Call<AgwControl> getContentsByUrl(@Query("url") String url,  @Query("profileId")String profileId);

    @GET("v2/get-content")
    Call<ContentDetail> getContent(@Query("id") String id, @Query("profileId") String profileId);

    /**
     * Sends and receives the same LikeInteraction type; the update call also returns
     * LikeInteraction, while delete discards the body.
     */
    @POST("v2/send-like-interaction")
    Call<LikeInteraction> sendLikeInteraction(@Body LikeInteraction likeInteractionSend);

    @POST("v2/update-like-interaction")
    Call<LikeInteraction> updateLikeInteraction(@Body UpdateLikeInteraction updateLikeInteraction);

    @POST("v2/delete-like-interaction")
    Call<Void> deleteLikeInteraction(@Body DeleteLikeInteraction deleteLikeInteraction);

    /**
     * The Java name mediaId goes out as the query parameter "id".
     */
    @GET("get-ads")
    Call<AgwAdResponse> getAds(@Query("id") String mediaId);

    @POST("set-download-state")
    Call<Void> setDownloadState(@Body SetDownloadPayload setDownloadPayload);

    /**
     * setSearchQuery and search take different payload types, and only search returns results as a
     * Search object.
     */
    @POST("set-search-query")
    Call<BaseResponseAgw> setSearchQuery(@Body SetSearchQueryPayload searchQueryPayload);

    @POST("v2/search")
    Call<Search> search(@Body SearchQueryPayload searchQueryPayload);

    /**
     * Declared as ArrayList rather than List, unlike getMenu and getCategory, so the converter
     * must build that concrete type; getLikes does the same.
     */
    @GET("content-onboarding")
    Call<ArrayList<ContentAgw>> getContentOnboarding();

    /**
     * Both dates are plain strings sent as given; no format is checked here.
     */
    @GET("v2/get-epg")
    Call<EpgResponse> getEpg(@Query("startDate") String startDate, @Query("endDate") String endDate);

    /**
     * The state string goes in the query of a GET, and the response body is discarded.
     */
    @GET("play-heartbeat")
    Call<Void> playHeartbeat(@Query("state") String state);

    @GET("v2/get-likes")
    Call<ArrayList<ContentAgw>> getLikes(@Query("profileId") String profileId);
}
