/*
 * Fetches one channel's programme guide from "include/epg_<editorialId>.xml" under the catalog
 * base URL and parses each /channel/program element, in document order, into a ChannelList.Program
 * kept in programs.
 */
package com.syrelio.ott;

import com.syrelio.util.Log;
import com.syrelio.util.XpathBuilder;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ChannelEPG extends OTTProxyObject 
{
	public ArrayList<ChannelList.Program> programs = new ArrayList<ChannelList.Program>();

	public void load(int editorialId, OTTProxyObjectListener listener)
	{
		// The shorter overload passes a null context through to loadFromURL.
		this.load(editorialId, null, listener);
	}

	public void load(int editorialId, Object context, OTTProxyObjectListener listener)
	{
		String url = "include/epg_" + editorialId + ".xml";
		ApplicationConfiguration ac = ApplicationConfiguration.getSharedConfiguration();

		url = ac.getValueForField(ApplicationConfiguration.CFGFIELD_CATALOG_BASE_URL) + url;

		this.loadFromURL(url, false, context, listener);
	}

	@Override
	protected int loadFromDocument(Document doc) 
	{
		try 
		{
			// The list is replaced up front; a failed program parse returns -2 and leaves only the
			// programs read before it.
			this.programs = new ArrayList<ChannelList.Program> ();

			NodeList nodeList = XpathBuilder.getNodeList(doc, "/channel/program");

			for (int i = 0; i < nodeList.getLength(); i++)
			{
				Node chnNode = nodeList.item(i);
				ChannelList.Program prg = new ChannelList.Program();

				if (prg.loadFromNode(chnNode) == false)
				{
					return -2;
				}

				this.programs.add(prg);
			}

			Log.write("INFO: Program list loaded with " + this.programs.size() + " programs");

			return 0;
		}
		catch (Exception e)
		{
			Log.write("ERROR: An XML error has occurred ("+e+")");

			return -1;
		}
	}
	
}
