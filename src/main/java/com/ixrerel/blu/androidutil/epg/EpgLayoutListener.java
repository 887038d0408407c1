/*
 * Callback through which EpgLayout reports a tapped program and its channel id.
 */
package com.ixrerel.blu.androidutil.epg;

import com.syrelio.ott.ChannelList;

public interface EpgLayoutListener {
    void onProgramSelected (int channelId, ChannelList.Program program);
}
