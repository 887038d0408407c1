/*
 * Stand-in for the OneTrust headless SDK callback (com.onetrust.otpublishers.headless.Public),
 * which Maven Central does not serve.
 */
package com.onetrust.otpublishers.headless.Public;

import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

public interface OTCallback {
    void onSuccess(OTResponse otResponse);

    void onFailure(OTResponse otResponse);
}
