/*
 * An IOException signalling an expired session token that could not be refreshed. Being an
 * IOException lets the interceptor throw it.
 */
package exceptions;

import java.io.IOException;

/**
 * The session token expired and could not be renewed with the refresh token. Thrown from the
 * gateway client's interceptor, so it is an IOException and reaches the Retrofit callback's
 * onFailure; AgwApi then shows the error dialog that logs the user out.
 */
public class TokenExpiredException extends IOException {

    public TokenExpiredException(String message) {
        super(message);
    }
}
