/*
 * Evaluates XPath expressions against a DOM node or document through one lazily created XPath
 * object, converting the result to a number, string, boolean or node list. Every typed getter
 * funnels into getObject, which turns an initialization failure or an evaluation error into a
 * checked Exception naming the expression.
 */
package com.syrelio.util;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

public class XpathBuilder
{
	private static XPathFactory xpathFactory = null;
	private static XPath       xpath = null;


	/**
	 * XPath yields NaN when the expression selects nothing or non-numeric text, and then
	 * defaultInt is returned; otherwise the double is truncated, so 3.7 gives 3.
	 */
	public static int getInt (Object element, String xpathString, int defaultInt)
		throws Exception
	{
		Double value = XpathBuilder.getDouble(element, xpathString);
		int result = defaultInt;
		if (!value.isNaN()) {
			result = value.intValue();
		}
		return (result);
	}

	/**
	 * An empty string result, whether from no match or from an empty node, falls back to
	 * defaultString.
	 */
	public static String getString (Object element, String xpathString, String defaultString)
		throws Exception
	{
		String value = XpathBuilder.getString(element, xpathString);
		if (!value.equals("")) {
			return (value);
		}
		return (defaultString);
	}

	/**
	 * True when the string value is non-empty, so any text, including "0" or "false", counts as
	 * true.
	 */
	public static boolean getBoolean (Object element, String xpathString)
		throws Exception
	{
		String value = XpathBuilder.getString(element, xpathString);
		return (!value.equals(""));
	}

	public static Double getDouble (Object element, String xpathString)
		throws Exception
	{
		Double value = (Double) XpathBuilder.getObject(element, xpathString, XPathConstants.NUMBER);
		return (value);
	}

	public static String getString (Object element, String xpathString)
		throws Exception
	{
		String value = (String) XpathBuilder.getObject(element, xpathString, XPathConstants.STRING);
		return (value);
	}

	public static NodeList getNodeList (Object element, String xpathString)
		throws Exception
	{
		NodeList nodeList = (NodeList) XpathBuilder.getObject(element, xpathString, XPathConstants.NODESET);
		return (nodeList);
	}


	private static Object getObject (Object element, String xpathString, QName type)
		throws Exception
	{
		if (XpathBuilder.initializeXpath()) {
			try {
				return (XpathBuilder.xpath.evaluate(xpathString, element, type));
			}
			catch (Exception exception) {
				throw (new Exception("Cannot compile or execute XPATH expression "+xpathString+" ("+exception+")"));
			}
		}
		else {
			throw (new Exception("Cannot initialize XPATH"));
		}
	}


	/**
	 * Creates the factory and the XPath object once; a failure is logged, returns false and is
	 * retried on the next call.
	 */
	private static synchronized boolean initializeXpath () {
		if (XpathBuilder.xpathFactory == null) {
			try {
				XpathBuilder.xpathFactory = XPathFactory.newInstance();
			}
			catch (Exception exception) {
				Log.write("ERROR: Cannot create XPATH factory reading XML document ("+exception+")");
				return (false);
			}
		}
		if (XpathBuilder.xpath == null) {
			try {
				XpathBuilder.xpath = XpathBuilder.xpathFactory.newXPath();
			}
			catch (Exception exception) {
				Log.write("ERROR: Cannot create XPATH reading XML document ("+exception+")");
				return (false);
			}
		}
		return (true);
	}
	
}
