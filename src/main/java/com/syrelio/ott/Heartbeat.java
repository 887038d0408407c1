/*
 * Sends a heartbeat request for a live channel or a VOD asset to the configured heartbeat URL and
 * classifies the server's reply. All four public load methods go through loadNormalized, which
 * builds the query string with an MD5 checksum; loadFromDocument then stores the reply's result
 * attributes and sets heartbeatError, which the hasHeartbeatFailed methods read. A successful
 * reply supplies a play session id and a delay, and that session id can be passed into the next
 * call.
 */
package com.syrelio.ott;

import com.ixrerel.blu.android.applications.IxreRelBLUApplication;
import com.syrelio.androidutil.DRMPlayer;
import com.syrelio.util.Log;
import com.syrelio.util.XpathBuilder;

import org.w3c.dom.Document;

public class Heartbeat extends OTTProxyObject
{	
	/**
	 * These codes live only in this class: 0 means no failure, and reply codes 601 and 602 map to
	 * the first two.
	 */
	private static final int HEARTBEATERROR_MULTIPLESESSIONS = -1;
	private static final int HEARTBEATERROR_LIVEPLAYWINDOW = -2;
	private static final int HEARTBEATERROR_UNKNOWN = -3;

	private int heartbeatError = 0;
	
	public String resultCode = null;
	public String resultMessage = null;
	public String resultDescription = null;
	public String playSessionId = null;
	public String delay = null;

	
	private void loadNormalized(String accessToken, String playSessionId, int assetId, boolean isChannel, OTTProxyObjectListener listener)
	{
		String assetType = isChannel ? "live" : "vod";
		// The checksum input joins asset id, asset type, access token and platform name with fixed
		// separators in this order; changing the order or any part changes the checksum.
		String signatureRaw = "<SALT_PART_1>" + assetId + "<SALT_PART_2>" + assetType + "<SALT_PART_3>" + accessToken + "<SALT_PART_4>" + IxreRelBLUApplication.getApplicationCatalogPlatformNameForCustomData();
		String signatureMD5 = DRMPlayer.md5(signatureRaw);
		
		String url = "?format=xml";
		
		url = url + "&assetid=" + assetId;
		url = url + "&type=" + assetType;
		url = url + "&sessionid=" + accessToken;
		url = url + "&platform=" + IxreRelBLUApplication.getApplicationCatalogPlatformNameForCustomData();
		// playSessionId is sent only when non-null, so a heartbeat made without one carries no
		// such parameter.
		url = url + (playSessionId != null ? "&playSessionId=" + playSessionId : "");
		url = url + "&checksum=" + signatureMD5;
		
		ApplicationConfiguration ac = ApplicationConfiguration.getSharedConfiguration();
		url = ac.getValueForField(ApplicationConfiguration.CFGFIELD_HEARTBEAT_URL) + url;
		
		this.loadFromURL(url, listener);
	}
	
	public void loadForChannel(String accessToken, int editorialId, OTTProxyObjectListener listener)
	{
		this.loadNormalized(accessToken, null, editorialId, true, listener);
	}
	
	public void loadForChannel(String accessToken, String playSessionId, int editorialId, OTTProxyObjectListener listener)
	{
		this.loadNormalized(accessToken, playSessionId, editorialId, true, listener);		
	}
	
	public void loadForAsset(String accessToken, int traffikKey, OTTProxyObjectListener listener)
	{
		this.loadNormalized(accessToken, null, traffikKey, false, listener);
	}
	
	public void loadForAsset(String accessToken, String playSessionId, int traffikKey, OTTProxyObjectListener listener)
	{
		this.loadNormalized(accessToken, playSessionId, traffikKey, false, listener);
	}
	
	public boolean hasHeartbeatFailed()
	{
		return this.heartbeatError != 0;
	}
	
	public boolean hasHeartbeatFailedDueToMultipleSessions()
	{
		return this.heartbeatError == HEARTBEATERROR_MULTIPLESESSIONS;
	}
	
	public boolean hasHeartbeatFailedDueToLivePlayWindow()
	{
		return this.heartbeatError == HEARTBEATERROR_LIVEPLAYWINDOW;
	}
	
	@Override 
	protected int loadFromDocument(Document doc)
	{
		try 
		{
			// Reset on each reply so an earlier failure does not linger after a successful beat.
			this.heartbeatError = 0;
			
			this.resultCode = XpathBuilder.getString(doc, "//*/@resultCode", "");
			this.resultMessage = XpathBuilder.getString(doc, "//*/@resultMessage", "");

			// Success is decided by the message "OK", not by the code; the code is checked only
			// when the message differs.
			if (this.resultMessage.equals("OK"))
			{
				this.playSessionId = XpathBuilder.getString(doc, "//*/@playSessionId", "");
				this.delay = XpathBuilder.getString(doc, "//*/@delay", "");

				// An OK reply without a delay returns -2 while heartbeatError stays 0, so
				// hasHeartbeatFailed still reports false.
				if (this.delay.equals(""))
				{
					Log.write("ERROR: Heartbeat successful but a valid delay could not be found");
					return -2;
				}
				else
				{
					Log.write("INFO: Heartbeat successful with play session id " + this.playSessionId + " and delay " + this.delay);
					return 0;
				}
			}
			else if (this.resultCode.equals("601"))
			{
				// Kaynak cihaz paralel akış nedeniyle oynatılamaz
				
				this.heartbeatError = HEARTBEATERROR_MULTIPLESESSIONS;
				this.resultDescription = XpathBuilder.getString(doc, "//*/@resultDescription", "");

				Log.write("INFO: Heartbeat rejected due to multiple sessions");
				// Rejections return 0 because the reply was read; callers learn of the failure
				// through hasHeartbeatFailed and its variants.
				return 0;
			}
			else if (this.resultCode.equals("602"))
			{
				// Canlı oynatma penceresi uyuşmadı
				
				this.heartbeatError =  HEARTBEATERROR_LIVEPLAYWINDOW;
				this.resultDescription = XpathBuilder.getString(doc, "//*/@resultDescription", "");
				
				Log.write("INFO: Heartbeat rejected due to mismatched live play window");
				return 0;
			}
			else
			{
				// Any other code, including a missing one read as "", counts as an unknown
				// failure.
				this.heartbeatError = HEARTBEATERROR_UNKNOWN;
				this.resultDescription = XpathBuilder.getString(doc, "//*/@resultDescription", "");

				Log.write("INFO: Heartbeat failed due to an error (" + this.resultDescription + ")");
				return 0;
			}
		}
		catch (Exception e)
		{
			Log.write("ERROR: An XML error has occurred ("+e+")");
			
			return -1;
		}
	}
	
}
