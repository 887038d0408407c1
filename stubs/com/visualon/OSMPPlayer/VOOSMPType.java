/*
 * Stand-in for the VisualOn OSMP player's type holder (com.visualon.OSMPPlayer.VOOSMPType), which
 * Maven Central does not serve: the enums the app passes to and gets back from the player.
 */
package com.visualon.OSMPPlayer;

public final class VOOSMPType {
    private VOOSMPType() {
    }

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE,
        VO_OSMP_ERR_UNKNOWN,
        VO_OSMP_ERR_EOS,
        VO_OSMP_SRC_ERR_OPEN_SRC_FAIL,
        VO_OSMP_SRC_ERR_CONTENT_ENCRYPT,
        VO_OSMP_SRC_ERR_ERROR_DATA,
        VO_OSMP_SRC_ERR_FORMAT_UNSUPPORT,
        VO_OSMP_SRC_ERR_TRACK_NOTFOUND
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT
    }

    public enum VO_OSMP_ASPECT_RATIO {
        VO_OSMP_RATIO_AUTO
    }

    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_STOPPED,
        VO_OSMP_STATUS_PAUSED
    }
}
