/*
 * Holds a single process-wide client that sends participate and convert requests to a Sixpack
 * server through a Retrofit service. buildInstance creates it once from a server URL and a client
 * id, and getInstance returns that same object afterwards. Requests are enqueued asynchronously.
 * createExperiment always reports back through SixPackCallback, and convertExperiment discards its
 * result.
 */
package com.brivolor.sixpack;

import com.brivolor.sixpack.network.builder.RetrofitClientInstance;
import com.brivolor.sixpack.network.models.Experiment;
import com.brivolor.sixpack.network.models.ParticipateResponse;
import com.brivolor.sixpack.network.service.SixPackApi;
import com.brivolor.sixpack.network.service.SixPackCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SixPack {

    /**
     * Null until the first buildInstance call, so getInstance returns null before that.
     */
    private static SixPack instance;

    private String sixPackUrl;
    private String clientId;
    private SixPackApi service;

    /**
     * initService runs last because it needs sixPackUrl set before the Retrofit base URL is
     * configured.
     */
    private SixPack(final String sixPackUrl, final String clientId) {
        this.sixPackUrl = sixPackUrl;
        this.clientId = clientId;
        initService();
    }

    /**
     * Only the first call uses its arguments; later calls return the existing instance unchanged,
     * even with a different URL or client id.
     */
    public static SixPack buildInstance(final String sixPackUrl, final String clientId) {
        if (instance == null) {
            instance = new SixPack(sixPackUrl, clientId);
        }

        return instance;
    }

    public static SixPack getInstance() {
        return instance;
    }

    private void initService() {
        // Must precede getRetrofitInstance, which reads the base URL only when it builds its
        // cached Retrofit object.
        RetrofitClientInstance.setBaseUrl(sixPackUrl);

        service = RetrofitClientInstance
                .getRetrofitInstance()
                .create(SixPackApi.class);
    }

    /**
     * Fire-and-forget: both the response and any failure are ignored, so callers get no signal
     * whether the conversion was recorded.
     */
    public void convertExperiment(final String experimentName) {
        service.convert(experimentName, clientId).enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    public void createExperiment(final Experiment experiment, final SixPackCallback callback) {


        // The primitive float fraction is boxed to Float for the query parameter, and the stored
        // clientId field supplies the client id.
        service.participate(experiment.getName(), experiment.getAlternatives(), experiment.getForce(), clientId, experiment.getTrafficFraction()).enqueue(new Callback<ParticipateResponse>() {
            @Override
            public void onResponse(Call<ParticipateResponse> call, Response<ParticipateResponse> res) {
                ParticipateResponse response = res.body();
                if (res.isSuccessful() && response != null) {
                    callback.onResponse(response);
                } else {
                    // A non-2xx status or a missing body still calls back, with an empty response
                    // whose isOK() is false because its status is null.
                    callback.onResponse(new ParticipateResponse());
                }
            }


            @Override
            public void onFailure(Call<ParticipateResponse> call, Throwable t) {
                // Network or conversion errors also arrive as an empty response, so callers must
                // check isOK() rather than expect a separate error path.
                callback.onResponse(new ParticipateResponse());
            }
        });
    }

    public void setClientId(String clientId) {
        // Affects only later convertExperiment and two-argument createExperiment calls; requests
        // already enqueued keep the id they were sent with.
        this.clientId = clientId;
    }

    /**
     * Uses the given clientId for this one request without storing it in the clientId field.
     */
    public void createExperiment(final Experiment experiment, final String clientId, final SixPackCallback callback) {


        service.participate(experiment.getName(), experiment.getAlternatives(), experiment.getForce(), clientId, experiment.getTrafficFraction()).enqueue(new Callback<ParticipateResponse>() {
            @Override
            public void onResponse(Call<ParticipateResponse> call, Response<ParticipateResponse> res) {
                ParticipateResponse response = res.body();
                if (res.isSuccessful() && response != null) {
                    callback.onResponse(response);
                } else {
                    callback.onResponse(new ParticipateResponse());
                }
            }


            @Override
            public void onFailure(Call<ParticipateResponse> call, Throwable t) {
                callback.onResponse(new ParticipateResponse());
            }
        });
    }

}
