/*
 * Form-encodes a query parameter value as UTF-8 with URLEncoder, logging a warning and returning
 * null if encoding throws.
 */
package com.syrelio.util;

import java.net.URLEncoder;

public class QueryParameterEncoder
{
	public static String getSafeQueryParameter (String queryParameter)
	{
		String safeQueryParameter = null;
		try {
			safeQueryParameter = URLEncoder.encode(queryParameter, "UTF-8");
		}
		catch (Exception exception) {
			Log.write("WARNING: Query parameter cannot be sanitized ("+exception+")");
		}
		return safeQueryParameter;
	}
}
