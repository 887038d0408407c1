/*
 * Puts hand-built Cast framework objects behind the shared CastContext so tests can play to a Cast
 * device under Robolectric. connect allocates Sessions, Device, Receiver and a CastContext without
 * running any constructor, links them through their package fields, fills the context's fields by
 * reflection and swaps the GoogleApiAvailability instance for PlayServices. disconnect clears the
 * context and writes the saved instance back. Receiver appends every load to the static loaded
 * list and keeps the last track choice in activeTracks. Every state it reports is derived from the
 * newest load. All of this state is static, so it outlives a test unless disconnect runs, as
 * CastTest does after each one.
 */
package com.ixrerel.blu.android;

import android.content.Context;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;


import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for a Cast device, a host that is not rebuilt, and for the Play services that reach it: the Cast
 * framework's shared CastContext holds one connected CastSession whose RemoteMediaClient is the device's receiver;
 * it keeps the load requests it gets, answers each with success, and keeps the text tracks it is told to show.
 * {@link #connect()} puts it in place (the framework's own objects, made without their Play services
 * internals) and gives the device Google Play services; {@link #disconnect()} takes both away.
 */
public final class CastStandIn {

    /** The load requests the receiver got, oldest first. */
    public static final List<MediaLoadRequestData> loaded = new ArrayList<>();
    /** The text tracks the receiver was last told to show. */
    public static long[] activeTracks;

    private CastStandIn() {
    }

    /** The device's receiver: what a Cast device does with the framework's media requests. */
    public static class Receiver extends RemoteMediaClient {
        /**
         * connect makes the Receiver with allocateInstance, which runs no constructor, so this
         * super call with null does not run for it. The constructor is private, so no other code
         * makes one.
         */
        private Receiver() {
            super(null);
        }

        @Override
        public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
            // The request is recorded before the answer, so a caller that reacts to success
            // already finds it in loaded. The request object itself is kept, and CastTest reads
            // its media, position and custom data from it.
            loaded.add(request);
            return success();
        }

        @Override
        public MediaInfo getMediaInfo() {
            // The newest request decides. Before any load this is null, and hasMediaSession,
            // getPlayerState, getMediaStatus and getStreamDuration read that null as idle or
            // empty. After loads A then B, it is B's media.
            return loaded.isEmpty() ? null : loaded.get(loaded.size() - 1).getMediaInfo();
        }

        /** What the receiver reports for the loaded title: playing from its start position, with the tracks it shows. */
        @Override
        public MediaStatus getMediaStatus() {
            if (getMediaInfo() == null) return null;
            try {
                // mediaSessionId is the number of loads so far, so each load gets a new id: 1
                // after the first, 2 after the second. currentTime is the position in seconds, so
                // a load at 120000 ms reports 120.0.
                org.json.JSONObject status = new org.json.JSONObject().put("mediaSessionId", loaded.size()).put("playerState", "PLAYING")
                        .put("currentTime", getApproximateStreamPosition() / 1000.0).put("playbackRate", 1).put("supportedMediaCommands", 15)
                        .put("media", getMediaInfo().zza()); // the media as the framework writes it
                // activeTrackIds is present only after setActiveMediaTracks has been called; a
                // choice of {0} appears as [0].
                if (activeTracks != null) status.put("activeTrackIds", new org.json.JSONArray(activeTracks));
                return new MediaStatus(status);
            } catch (org.json.JSONException e) {
                // JSONObject.put declares JSONException, which this override cannot throw, so it
                // is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }

        /**
         * The receiver has no ad, buffering, pause or queue-change states, so a loaded title is
         * reported as plain playback.
         */
        @Override
        public boolean isPlayingAd() {
            return false;
        }

        @Override
        public boolean isBuffering() {
            return false;
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        @Override
        public boolean isLoadingNextItem() {
            return false;
        }

        @Override
        public boolean isLiveStream() {
            // The stream counts as live only when the loaded media's stream type says so; with
            // nothing loaded it is false.
            return getMediaInfo() != null && getMediaInfo().getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
        }

        @Override
        public PendingResult<MediaChannelResult> setActiveMediaTracks(long[] tracks) {
            // The caller's array is stored as given and replaces any earlier choice.
            // getMediaStatus and the tests read it from here.
            activeTracks = tracks;
            return success();
        }

        // the controller's listeners: the receiver reports no changes of its own
        @Override
        public void addListener(Listener listener) {
        }

        @Override
        public void removeListener(Listener listener) {
        }

        @Override
        public void registerCallback(Callback callback) {
        }

        @Override
        public void unregisterCallback(Callback callback) {
        }

        @Override
        public boolean addProgressListener(ProgressListener listener, long periodMs) {
            // The listener is reported as added, but it is kept nowhere, so no progress updates
            // reach the app.
            return true;
        }

        @Override
        public void removeProgressListener(ProgressListener listener) {
        }

        // a loaded title plays from its start position
        @Override
        public boolean hasMediaSession() {
            return getMediaInfo() != null;
        }

        @Override
        public boolean isPlaying() {
            return hasMediaSession();
        }

        @Override
        public int getPlayerState() {
            return hasMediaSession() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_IDLE;
        }

        @Override
        public long getApproximateStreamPosition() {
            // The position never advances: it stays at the newest request's start time in
            // milliseconds. For example, it is 120000 for a load at two minutes, and 0 before any
            // load.
            return loaded.isEmpty() ? 0 : loaded.get(loaded.size() - 1).getCurrentTime();
        }

        @Override
        public long getStreamDuration() {
            // The duration comes from the loaded media and is 0 when nothing is loaded.
            return getMediaInfo() == null ? 0 : getMediaInfo().getStreamDuration();
        }
    }

    /** The connected session with the device: its receiver, its volume, its listeners. */
    public static class Device extends CastSession {
        /**
         * Set by connect, because no constructor runs for this instance; it is null before that.
         */
        Receiver receiver;

        private Device() {
            super(null, null, null, null, null);
        }

        @Override
        public RemoteMediaClient getRemoteMediaClient() {
            return receiver;
        }

        /**
         * Always connected, at volume 1 and unmuted, whatever the app asks.
         */
        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public boolean isMute() {
            return false;
        }

        @Override
        public double getVolume() {
            return 1;
        }

        /**
         * Cast listeners are dropped, so the device reports no volume or status changes.
         */
        @Override
        public void addCastListener(com.google.android.gms.cast.Cast.Listener listener) {
        }

        @Override
        public void removeCastListener(com.google.android.gms.cast.Cast.Listener listener) {
        }
    }

    /** The framework's session list with the one connected session. */
    public static class Sessions extends SessionManager {
        /**
         * Null until connect points it at the Device. Both current-session getters return this
         * same object.
         */
        CastSession session;

        private Sessions() {
            super(null, null);
        }

        @Override
        public CastSession getCurrentCastSession() {
            return session;
        }

        @Override
        public Session getCurrentSession() {
            return session;
        }

        /**
         * Session listeners are dropped, so the app hears no session start or end; it only sees
         * the session that is already current.
         */
        @Override
        public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        }

        @Override
        public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        }

        @Override
        public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        }

        @Override
        public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class type) {
        }
    }

    /** A result that has already arrived: each status listener hears success at once. */
    static <R extends Result> PendingResult<R> success() {
        // Each call builds a new result. Only addStatusListener reports the outcome, and it does
        // so synchronously inside that call. await gives null, and result callbacks are not
        // called.
        return new PendingResult<R>() {
            @Override
            public void addStatusListener(StatusListener listener) {
                listener.onComplete(Status.RESULT_SUCCESS);
            }

            @Override
            public R await() {
                return null;
            }

            @Override
            public R await(long time, TimeUnit unit) {
                return null;
            }

            @Override
            public void cancel() {
            }

            @Override
            public boolean isCanceled() {
                return false;
            }

            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
            }

            @Override
            public void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
            }
        };
    }

    private static GoogleApiAvailability withoutCast;

    /** Gives the device Play services and makes the shared CastContext one with a connected session on the stand-in's receiver. */
    public static void connect() throws ReflectiveOperationException {
        // loaded and activeTracks are static, so a new connection starts with nothing recorded
        // from a previous test.
        loaded.clear();
        activeTracks = null;
        // The Unsafe singleton is read reflectively from its theUnsafe field, so sun.misc.Unsafe
        // is named only as a string.
        Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        Object unsafe = unsafeField.get(null);
        // allocateInstance creates an object without running any constructor, leaving every field
        // null or zero. Each object made this way below therefore has the fields it needs set by
        // hand.
        java.lang.reflect.Method allocate = unsafe.getClass().getMethod("allocateInstance", Class.class);
        withoutCast = GoogleApiAvailability.getInstance();
        // Field.set refuses a static final field, so setStatic writes it through Unsafe instead.
        setStatic(unsafe, GoogleApiAvailability.class.getDeclaredField("zab"), new PlayServices());
        // These assignments build the chain the app follows: Sessions.session is the Device, and
        // Device.receiver is the Receiver.
        Sessions sessions = (Sessions) allocate.invoke(unsafe, Sessions.class);
        Device session = (Device) allocate.invoke(unsafe, Device.class);
        session.receiver = (Receiver) allocate.invoke(unsafe, Receiver.class);
        sessions.session = session;
        // The raw context gets its session list, the app's cast options and a route proxy before
        // it is stored in the static field, which happens last, so it is complete by the time it
        // is stored.
        CastContext context = (CastContext) allocate.invoke(unsafe, CastContext.class);
        set(CastContext.class, context, "zzf", sessions);
        // the options the app's CastOptionsProvider (the manifest's) gives
        com.google.android.gms.cast.framework.CastOptions options = new com.ixrerel.blu.android.cast.CastOptionsProvider().getCastOptions(null);
        set(CastContext.class, context, "zzj", options);
        // the routes the framework looks for: Cast devices that run the app's receiver
        android.os.Bundle routes = new androidx.mediarouter.media.MediaRouteSelector.Builder().addControlCategory(
                com.google.android.gms.cast.CastMediaControlIntent.categoryForCast(options.getReceiverApplicationId())).build().asBundle();
        // The interface is loaded by name and implemented with a dynamic Proxy. Any method whose
        // return type is Bundle gets the selector bundle for Cast devices running the options'
        // receiver application id, and every other method gets null.
        Class<?> discovery = Class.forName("com.google.android.gms.cast.framework.zzw");
        set(CastContext.class, context, "zze", java.lang.reflect.Proxy.newProxyInstance(discovery.getClassLoader(), new Class<?>[]{discovery},
                (proxy, method, args) -> method.getReturnType() == android.os.Bundle.class ? routes : null));
        set(CastContext.class, null, "zzc", context);
    }

    /** Back to the device without Play services and Cast framework. */
    public static void disconnect() throws ReflectiveOperationException {
        set(CastContext.class, null, "zzc", null);
        // Without an earlier connect there is no saved instance, so only the context is cleared.
        if (withoutCast != null) {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            setStatic(unsafeField.get(null), GoogleApiAvailability.class.getDeclaredField("zab"), withoutCast);
        }
    }

    /** A static final field of the framework (its singleton), as a new process would have it. */
    private static void setStatic(Object unsafe, Field field, Object value) throws ReflectiveOperationException {
        // staticFieldBase and staticFieldOffset locate the field's storage, and putObject writes
        // to it directly, which also works on a final field.
        Object base = unsafe.getClass().getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
        long offset = (Long) unsafe.getClass().getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
        unsafe.getClass().getMethod("putObject", Object.class, long.class, Object.class).invoke(unsafe, base, offset, value);
    }

    /**
     * Plain reflection is used for the non-final fields. A null target sets a static field, as for
     * the shared context.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** A device with Google Play services. */
    public static class PlayServices extends GoogleApiAvailability {
        /**
         * Always answers SUCCESS, whatever context is passed.
         */
        @Override
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }
}
