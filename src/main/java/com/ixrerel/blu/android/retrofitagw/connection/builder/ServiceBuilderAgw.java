/*
 * Builds the Retrofit services for the gateway and stamps each outgoing HTTP request with
 * authorization, device and captcha headers. A single lazily created instance owns one
 * OkHttpClient with itself registered as an interceptor. createApi and createOtherApi each set
 * serviceType and then build a new Retrofit on that shared client, so every service shares the
 * same timeouts, headers and call dispatcher. intercept reads session, locale and device data from
 * singletons each time a request runs. The native library is loaded when the class is initialised,
 * so getAgwToken and getKeyAgw can be called later.
 */
package com.ixrerel.blu.android.retrofitagw.connection.builder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.core.LocaleHelper;

import com.ixrerel.blu.android.application.App;
import com.ixrerel.blu.android.retrofit.model.ServerInfo;
import com.ixrerel.blu.android.retrofitagw.model.AgwChannel;
import com.ixrerel.blu.android.retrofitagw.model.adapter.AgwChannelTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import api.AccountService;
import api.ContentService;

import network.ResponseInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import managers.SessionManager2;

public class ServiceBuilderAgw implements Interceptor {

	/**
	 * The four type values are compared only in intercept. createApi sets 2 and createOtherApi
	 * sets 3.
	 */
	private final int defaultType = 0;
	private final int firstType = 1;
	private final int secondType = 2;
	private final int thirdType = 3;
	private int serviceType;
	private OkHttpClient httpClient;
	/**
	 * Read once when the class is loaded. If the configuration is empty at that moment,
	 * buildRetrofit reads it again.
	 */
	public static String agwServiceUrl = SessionManager2.getInstance().getConfig().getAgwServiceUrl();
	private static ServiceBuilderAgw instance;
	private Retrofit retrofit;

	/**
	 * Private, so getInstance is the only way to construct the class. Logging is attached at level
	 * NONE, so it writes nothing.
	 */
	private ServiceBuilderAgw() {

		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
				.setLevel(HttpLoggingInterceptor.Level.NONE);

		// Connect and read each time out after 20 seconds, and the client uses no HTTP cache.
		// Passing this as an interceptor is what makes intercept run on every call made by any
		// service built here.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(20, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.cache(null)
				.addInterceptor(interceptor)
				.addInterceptor(this)
				.build();
	}

	private Retrofit buildRetrofit() {
		// The class may load before the configuration has arrived; the URL is then read again here.
		if (TextUtils.isEmpty(agwServiceUrl)) {
			agwServiceUrl = SessionManager2.getInstance().getConfig().getAgwServiceUrl();
		}

		// The custom adapter controls how Gson turns AgwChannel JSON into objects. Every other
		// type uses Gson's default reflection.
		Gson gson = new GsonBuilder()
				.registerTypeAdapter(AgwChannel.class, new AgwChannelTypeAdapter())
				.create();

		// A new Retrofit object is built on every call but reuses the single httpClient. The
		// retrofit field always points to the most recently built one.
		retrofit = new Retrofit.Builder()
				.baseUrl(agwServiceUrl)
				.addConverterFactory(GsonConverterFactory.create(gson))
				.client(httpClient)
				.build();

		return retrofit;
	}

	/**
	 * Creates the instance on first use and returns the same one afterwards.
	 */
	public static ServiceBuilderAgw getInstance() {
		if (instance == null) {
			instance = new ServiceBuilderAgw();
		}

		return instance;
	}

	public ContentService createApi() {
		// serviceType is shared by the instance and read in intercept when a request runs, so
		// requests see the value set by whichever create method ran last.
		serviceType = secondType;
		Retrofit retrofit = buildRetrofit();

		return retrofit.create(ContentService.class);
	}

	public AccountService createOtherApi() {
		serviceType = thirdType;

		Retrofit retrofit = buildRetrofit();

		return retrofit.create(AccountService.class);
	}

	@Override
	@NonNull
	public Response intercept(@NonNull Chain chain) throws IOException {
		Request request = chain.request();

		HttpUrl originalHttpUrl = request.url();
		Request.Builder requestBuilder = request.newBuilder();

		HttpUrl.Builder httpUrlBuilder = originalHttpUrl.newBuilder();

		// For each of the four type values, the URL is rebuilt from the original without changes.
		if (serviceType == defaultType || serviceType == firstType || serviceType == secondType
				|| serviceType == thirdType) {
			requestBuilder.url(httpUrlBuilder.build());
		}

		// The session token is sent only when it is non-empty. A request made before sign-in
		// carries no AuthorizationToken header.
		if (!TextUtils.isEmpty(SessionManager2.getInstance().getAccessToken())) {
			requestBuilder.addHeader("AuthorizationToken", SessionManager2.getInstance().getAccessToken());
		}
		// Builds a header of the form "Basic <token>", where the token comes from the native
		// getAgwToken.
		requestBuilder.addHeader("Authorization", String.format("%s %s", "Basic", getAgwToken()));
		// Locale.US keeps the digits in ASCII whatever the device language is.
		requestBuilder.addHeader("AppVersion", String.format(Locale.US, "%d", 62124585));
		// Joins the app id and the app secret with a colon after "Basic". For example, id "a" and
		// secret "b" give "Basic a:b", and the pair is sent without any encoding.
		requestBuilder.addHeader("AppAuthorization",
				String.format("%s %s:%s", "Basic", SessionManager2.getInstance().getAppId(),
						SessionManager2.getInstance().getAppSecret()));
		requestBuilder.addHeader("Accept-Language", LocaleHelper.getInstance().getLocaleTag());
		requestBuilder.addHeader("AppPlatform", SessionManager2.getInstance().getPlatform());
		requestBuilder.addHeader("DeviceId", App.getInstance().getAndroidId());
		requestBuilder.addHeader("DeviceName", App.getInstance().getDeviceName());
		requestBuilder.addHeader("DeviceResolution", App.getInstance().getScreenResolution());
		requestBuilder.addHeader("CaptchaProvider", SessionManager2.getInstance().getCaptchaProvider());
		// Sends "true" if the current user has any of four social providers linked, otherwise
		// "false". getUser() and getSocialProviders() must be non-null here, or the request fails
		// with an exception.
		requestBuilder.addHeader("captchaTokenRequired", String
				.valueOf((SessionManager2.getInstance().getUser().getSocialProviders().isApple() ||
						SessionManager2.getInstance().getUser().getSocialProviders().isFacebook() ||
						SessionManager2.getInstance().getUser().getSocialProviders().isGoogle() ||
						SessionManager2.getInstance().getUser().getSocialProviders().isGoogleIdentity())));
		requestBuilder.addHeader("x-captcha-api-version", "v2");
		final Request requestOut = requestBuilder.build();

		// addHeader appends a value rather than replacing one, so a header the caller already set
		// would be sent twice.
		final Response response = chain.proceed(requestOut);

		return ResponseInterceptor.getInstance().process(response, requestOut, chain);
	}

	public void cancelAllCalls() {
		// Every service built here shares this client, so this cancels queued and running calls
		// from all of them.
		Dispatcher dispatcher = httpClient.dispatcher();

		dispatcher.cancelAll();
	}

	/**
	 * Returns null until createApi or createOtherApi has run at least once.
	 */
	public Retrofit getRetrofit() {
		return retrofit;
	}

	/**
	 * Implemented in the native library loaded below; the result is computed from the ServerInfo
	 * and the token.
	 */
	public native String[] getKeyAgw(ServerInfo serverInfo, String token);

	public native String getAgwToken();

	static {
		// Runs during class initialisation, after agwServiceUrl has been assigned, and before any
		// native method can be called.
		System.loadLibrary("native-lib");
	}
}
