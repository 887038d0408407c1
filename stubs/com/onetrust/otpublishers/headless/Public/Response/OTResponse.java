/*
 * Stand-in for the OneTrust headless SDK response (not served by Maven Central): the message that
 * goes with a success or failure callback.
 */
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {
    private final String responseMessage;

    public OTResponse(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getResponseMessage() {
        return responseMessage;
    }
}
