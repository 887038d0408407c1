/*
 * Stand-in for the VisualOn OSMP player's event listener (com.visualon.OSMPPlayer), which Maven
 * Central does not serve. The event enums are nested here because the app's listeners name them
 * without an import. valueOf(int) maps a raw event parameter to a constant by its order, null when
 * out of range.
 */
package com.visualon.OSMPPlayer;

public interface VOCommonPlayerListener {

    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);

    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_PLAY_COMPLETE,
        VO_OSMP_CB_VIDEO_START_BUFFER,
        VO_OSMP_CB_VIDEO_STOP_BUFFER,
        VO_OSMP_CB_AUDIO_START_BUFFER,
        VO_OSMP_CB_AUDIO_STOP_BUFFER,
        VO_OSMP_CB_VIDEO_RENDER_START,
        VO_OSMP_CB_VIDEO_SIZE_CHANGED,
        VO_OSMP_CB_ERROR,
        VO_OSMP_CB_CODEC_NOT_SUPPORT,
        VO_OSMP_SRC_CB_OPEN_FINISHED,
        VO_OSMP_SRC_CB_BA_HAPPENED,
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL_WAITING_RECOVER,
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL_RECOVER_SUCCESS,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO,
        VO_OSMP_SRC_CB_CONNECTION_TIMEOUT,
        VO_OSMP_SRC_CB_CONNECTION_LOSS,
        VO_OSMP_SRC_CB_CONNECTION_FAIL,
        VO_OSMP_SRC_CB_CONNECTION_REJECTED,
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR,
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL,
        VO_OSMP_SRC_CB_DRM_FAIL,
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL,
        VO_OSMP_SRC_CB_DRM_NOT_SECURE,
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    enum VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT {
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_BITRATE_CHANGE,
        VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE;

        public static VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT valueOf(int value) {
            VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT[] all = values();
            return value >= 0 && value < all.length ? all[value] : null;
        }
    }

    enum VO_OSMP_AVAILABLE_TRACK_TYPE {
        VO_OSMP_AVAILABLE_PUREAUDIO,
        VO_OSMP_AVAILABLE_PUREVIDEO,
        VO_OSMP_AVAILABLE_AUDIOVIDEO;

        public static VO_OSMP_AVAILABLE_TRACK_TYPE valueOf(int value) {
            VO_OSMP_AVAILABLE_TRACK_TYPE[] all = values();
            return value >= 0 && value < all.length ? all[value] : null;
        }
    }
}
