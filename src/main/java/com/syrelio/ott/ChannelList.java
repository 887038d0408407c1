/*
 * Parses a platform-specific channel list, "include/channels_<platform>.xml" under the catalog
 * base URL, into Channel objects, each of which may hold its current Program from its first nested
 * program element. Program is also the element type that ChannelEPG fills its guide with, using
 * the same loadFromNode. A channel offers startover only when it has both a harmonic name and a
 * catchup base URL, and getStartoverURL joins those two with a start time into an HLS playlist
 * URL.
 */
package com.syrelio.ott;

import com.syrelio.util.Log;
import com.syrelio.util.XpathBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChannelList extends OTTProxyObject 
{
	public static class Channel
	{
		public String title = null;
		public String harmonicName = null;
		public String description = null;
		public String logoURL = null;
		public String streamURL = null;
		public String catchupBaseURL = null;
		public int number = -1;
		public int editorialId = -1;
		public Program program = null;		
		public String metadataChallenge = "none";
		public String streamChallenge = "none";
		
		public boolean loadFromNode(Node chnNode)
		{
			ApplicationConfiguration ac = ApplicationConfiguration.getSharedConfiguration();
			
			try
			{
				this.title = XpathBuilder.getString(chnNode, "@title", this.title);
				this.harmonicName = XpathBuilder.getString(chnNode, "@harmonic_name", this.harmonicName);
				this.description = XpathBuilder.getString(chnNode, "@description", this.description);
				// The logo attribute is treated as a relative path and prefixed with the catalog
				// base URL from the shared configuration.
				this.logoURL = ac.getValueForField(ApplicationConfiguration.CFGFIELD_CATALOG_BASE_URL) + XpathBuilder.getString(chnNode, "@logo", this.logoURL);
				this.streamURL = XpathBuilder.getString(chnNode, "@stream_url_hls", this.streamURL);
				this.catchupBaseURL = XpathBuilder.getString(chnNode, "@catchup_base_url_hls", this.catchupBaseURL);
				this.number = XpathBuilder.getInt(chnNode, "@number", this.number);
				this.editorialId = XpathBuilder.getInt(chnNode, "@editorial_id", this.editorialId);
				this.metadataChallenge = XpathBuilder.getString(chnNode, "@metadata_challenge", this.metadataChallenge);
				this.streamChallenge = XpathBuilder.getString(chnNode, "@stream_challenge", this.streamChallenge);
				
				// Only the first program child is used; a channel without one keeps program as
				// null.
				NodeList nodeList = XpathBuilder.getNodeList(chnNode, "program");
				
				if (nodeList.getLength() > 0)
				{
					this.program = new Program();
					
					// A program that fails to parse fails the whole channel, which in turn makes
					// the list load return -2.
					if (this.program.loadFromNode(nodeList.item(0)) == false)
					{
						return false;
					}
				}
				
				return true;
			}
			catch (Exception e)
			{
				Log.write("ERROR: Error parsing channel ("+e+")");

				return false;
			}
		}
		
		public boolean supportsStartover()
		{
			// Empty strings count as missing, so both fields must be non-null and non-empty.
			return (this.harmonicName != null) && 
				(!this.harmonicName.equals("")) && 
				(this.catchupBaseURL != null) && 
				(!this.catchupBaseURL.equals(""));
		}
		
		public String getStartoverURL(long startTimeSince1970InSeconds)
		{
			// Callers get null instead of a URL when startover is not supported and must check for
			// it.
			if (!this.supportsStartover())
			{
				return null;
			}
			
			// With catchupBaseURL B, harmonicName N and a start time of 1000 the result is
			// B/Content/HLS/StartOver/Channel(name=N,startTime=10000000)/index.m3u8, since the
			// literal "0000" follows the number directly.
			String url = this.catchupBaseURL;
			long startTime = startTimeSince1970InSeconds;
			
			url += "/Content/HLS/StartOver/Channel(name=";
			url += this.harmonicName;
			url += ",startTime=";
			url += startTime;
			url += "0000)/index.m3u8";
		
			return url;
		}
		
	}
	
	public static class Program
	{
		public String trafficKey = null;
		public String name = null;
		public String description = null;
		public String extendedDescription = null;
		public String startTime = null;
		public String duration = null;
		public String catchupUrl = null;

		public boolean loadFromNode (Node programNode)
		{
			try {
				// Attributes are read straight from the DOM; each missing one leaves its field at
				// the earlier value, which is null for a new Program.
				Node node = programNode.getAttributes().getNamedItem("id");
				if (node != null) {
					this.trafficKey = node.getNodeValue();
				}
				
				node = programNode.getAttributes().getNamedItem("name");
				if (node != null) {
					this.name = node.getNodeValue();
				}
				
				node = programNode.getAttributes().getNamedItem("description");
				if (node != null) {
					this.description = node.getNodeValue();
				}
	
				node = programNode.getAttributes().getNamedItem("extended_description");
				if (node != null) {
					this.extendedDescription = node.getNodeValue();
				}
				
				node = programNode.getAttributes().getNamedItem("start_time");
				if (node != null) {
					this.startTime = node.getNodeValue();
				}
	
				node = programNode.getAttributes().getNamedItem("duration");
				if (node != null) {
					this.duration = node.getNodeValue();
				}
	
				NodeList nodeList = programNode.getChildNodes();
				
				// The catchup URL is read only from the first child element.
				for (int i = 0; i < nodeList.getLength(); i++)
				{
					node = nodeList.item(i);
					if (node.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}
					node = node.getAttributes().getNamedItem("stream_url_hls");
					if (node != null) {
						this.catchupUrl = node.getNodeValue();
					}
					break;
				}
				
				return true;
			}
			catch (Exception e)
			{
				Log.write("ERROR: Error parsing program ("+e+")");

				return false;
			}
		}
		
		public long getStartTimeInSecondsSince1970()
		{
			long startTimeSince1970InSeconds = -1L;

			if (this.startTime != null)
			{
				try
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
					// The text is read in the device's default time zone, so the same start_time
					// gives different instants on devices set to different zones.
					sdf.setTimeZone(TimeZone.getDefault());
					Date date = sdf.parse(this.startTime);
					startTimeSince1970InSeconds = date.getTime();
				}
				catch (Exception e)
				{
					// A parse failure keeps the result at -1, the same value returned when
					// startTime is null.
					Log.write("ERROR: -1");
				}
			}
			
			return startTimeSince1970InSeconds;
		}

		public String getTrafficKey() {
			return trafficKey;
		}

		public void setTrafficKey(String trafficKey) {
			this.trafficKey = trafficKey;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getExtendedDescription() {
			return extendedDescription;
		}

		public void setExtendedDescription(String extendedDescription) {
			this.extendedDescription = extendedDescription;
		}

		public String getStartTime() {
			return startTime;
		}

		public void setStartTime(String startTime) {
			this.startTime = startTime;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getCatchupUrl() {
			return catchupUrl;
		}

		public void setCatchupUrl(String catchupUrl) {
			this.catchupUrl = catchupUrl;
		}
	}
	
	public ArrayList<Channel> channels = new ArrayList<ChannelList.Channel>();

	public void load(String platform, OTTProxyObjectListener listener)
	{
		// The shorter overload passes a null context through to loadFromURL.
		this.load(platform, null, listener);
	}

	public void load(String platform, Object context, OTTProxyObjectListener listener)
	{
		String url = "include/channels_" + platform + ".xml";
		ApplicationConfiguration ac = ApplicationConfiguration.getSharedConfiguration();

		url = ac.getValueForField(ApplicationConfiguration.CFGFIELD_CATALOG_BASE_URL) + url;

		this.loadFromURL(url, false, context, listener);
	}

	@Override
	protected int loadFromDocument(Document doc) 
	{
		try 
		{
			// The list is replaced first; a failing channel returns -2 and leaves only the
			// channels parsed before it.
			this.channels = new ArrayList<ChannelList.Channel> ();

			NodeList nodeList = XpathBuilder.getNodeList(doc, "/channels/channel");

			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node chnNode = nodeList.item(i);
				Channel chn = new Channel();

				if (chn.loadFromNode(chnNode) == false)
				{
					return -2;
				}

				this.channels.add(chn);
			}

			Log.write("INFO: Channel list loaded with " + this.channels.size() + " channels");

			return 0;
		}
		catch (Exception e)
		{
			Log.write("ERROR: An XML error has occurred ("+e+")");

			return -1;
		}
	}
	
}
