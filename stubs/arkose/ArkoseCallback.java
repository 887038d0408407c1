/*
 * Stand-in for the Arkose captcha SDK's result callback (renamed package arkose; the SDK is not
 * served by Maven Central): onSuccess gets the challenge token, onFailure an error message.
 */
package arkose;

public interface ArkoseCallback {
    void onSuccess(String token);

    void onFailure(String message);
}
