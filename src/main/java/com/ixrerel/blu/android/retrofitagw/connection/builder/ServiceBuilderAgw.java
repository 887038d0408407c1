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

import app.gson.GsonConverterFactory;

import helper.CallHelper;

import g8.Interceptor;
import g8.OkHttpClient;
import g8.Request;
import g8.Response;
import g8.HttpUrl;
import g8.p_2;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import api.AccountService;
import api.ContentService;

import network.ResponseInterceptor;

import retrofit2.Retrofit;

import t8.HttpLoggingInterceptor;

import session.SessionManager2;

/**
 * Lazily created single instance that builds AGW Retrofit services and, as an interceptor, adds
 * the common headers to each call.
 */
public class ServiceBuilderAgw implements Interceptor {

	private final int defaultType = 0;
	private final int firstType = 1;
	private final int secondType = 2;
	private final int thirdType = 3;
	private int serviceType;
	private OkHttpClient httpClient;
	/**
	 * Read once when the class loads, before the static block, so SessionManager2 must already
	 * hold endpoints. A later change applies only if this field is reassigned before
	 * buildRetrofit.
	 */
	public static String agwServiceUrl = SessionManager2.getInstance().getEndpoints().getAgwServiceUrl();
	private static ServiceBuilderAgw instance;
	private Retrofit retrofit;

	private ServiceBuilderAgw() {

		// With Level.NONE nothing is logged.
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
				.d(HttpLoggingInterceptor.Level.NONE);

		httpClient = new OkHttpClient.Builder()
				.d(20, TimeUnit.SECONDS)
				.K(20, TimeUnit.SECONDS)
				.c(null)
				.a(interceptor)
				.a(this)
				.b();
	}

	/**
	 * Builds a new Retrofit on every call and replaces the retrofit field.
	 */
	private Retrofit buildRetrofit() {
		Gson gson = new GsonBuilder()
				.c(AgwChannel.class, new AgwChannelTypeAdapter())
				.b();

		retrofit = new Retrofit.Builder()
				.c(agwServiceUrl)
				.a(GsonConverterFactory.create(gson))
				.f(httpClient)
				.d();

		return retrofit;
	}

	public static ServiceBuilderAgw getInstance() {
		if (instance == null) {
			instance = new ServiceBuilderAgw();
		}

		return instance;
	}

	public ContentService createApi() {
		// serviceType is one field shared by all clients, so intercept sees the value from the
		// most recent create call.
		serviceType = secondType;
		Retrofit retrofit = buildRetrofit();

		return retrofit.b(ContentService.class);
	}

	public AccountService createOtherApi() {
		serviceType = thirdType;

		Retrofit retrofit = buildRetrofit();

		return retrofit.b(AccountService.class);
	}

	@Override
	@NonNull
	public Response intercept(@NonNull Chain chain) throws IOException {
		Request request = chain.a();

		HttpUrl originalHttpUrl = request.j();
		Request.Builder requestBuilder = request.h();

		HttpUrl.Builder httpUrlBuilder = originalHttpUrl.k();

		if (serviceType == defaultType || serviceType == firstType || serviceType == secondType
				|| serviceType == thirdType) {
			requestBuilder.m(httpUrlBuilder.c());
		}

		// The token header is sent only when a session token exists; a null or empty token sends
		// none.
		if (!TextUtils.isEmpty(SessionManager2.getInstance().getAuthorizationToken())) {
			requestBuilder.a("AuthorizationToken", SessionManager2.getInstance().getAuthorizationToken());
		}
		requestBuilder.a("Authorization", String.format("%s %s", "Basic", getAgwToken()));
		// Locale.US keeps the number in ASCII digits whatever the device locale.
		requestBuilder.a("AppVersion", String.format(Locale.US, "%d", 62124585));
		requestBuilder.a("AppAuthorization",
				String.format("%s %s:%s", "Basic", SessionManager2.getInstance().getAppAuthUser(),
						SessionManager2.getInstance().getAppAuthPassword()));
		requestBuilder.a("Accept-Language", LocaleHelper.getInstance().getLocaleTag());
		requestBuilder.a("AppPlatform", SessionManager2.getInstance().getAppPlatform());
		requestBuilder.a("DeviceId", App.getInstance().getDeviceId());
		requestBuilder.a("DeviceName", App.getInstance().getDeviceName());
		requestBuilder.a("DeviceResolution", App.getInstance().getDeviceResolution());
		requestBuilder.a("CaptchaProvider", SessionManager2.getInstance().getCaptchaProvider());
		// "true" if Apple, Facebook, Google or Google Identity sign-in is enabled, otherwise
		// "false".
		requestBuilder.a("captchaTokenRequired", String
				.valueOf((SessionManager2.getInstance().getAuthConfig().getSocialProviders().isApple() ||
						SessionManager2.getInstance().getAuthConfig().getSocialProviders().isFacebook() ||
						SessionManager2.getInstance().getAuthConfig().getSocialProviders().isGoogle() ||
						SessionManager2.getInstance().getAuthConfig().getSocialProviders().isGoogleIdentity())));
		requestBuilder.a("x-captcha-api-version", "v2");
		final Request requestOut = requestBuilder.b();

		final Response response = chain.c(requestOut);

		// The response is processed together with the request as sent, headers included.
		return ResponseInterceptor.getInstance().process(response, requestOut, chain);
	}

	public void cancelAllCalls() {
		p_2 call = httpClient.q();

		CallHelper.cancel(call);
		call.a();
	}

	/**
	 * Returns the Retrofit from the latest create call, or null before any has run.
	 */
	public Retrofit getRetrofit() {
		return retrofit;
	}

	/**
	 * Implemented in native-lib. It can be called only after the static block has loaded that
	 * library.
	 */
	public native String[] getKeyAgw(ServerInfo serverInfo, String token);

	public native String getAgwToken();

	static {
		// Runs at class initialization, so a missing library fails initialization of this class.
		System.loadLibrary("native-lib");
	}
}
