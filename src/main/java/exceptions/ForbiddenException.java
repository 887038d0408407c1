/*
 * An IOException signalling a 403 refusal that has no API error body to show.
 */
package exceptions;

import java.io.IOException;

/**
 * The gateway refused the request (HTTP 403) without an API error body the app could show.
 */
public class ForbiddenException extends IOException {

    public ForbiddenException(String message) {
        super(message);
    }
}
