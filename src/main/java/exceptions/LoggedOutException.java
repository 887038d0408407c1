/*
 * An IOException signalling that a session renewal failed because the profile no longer exists.
 */
package exceptions;

import java.io.IOException;

/**
 * The session was renewed without success because its profile no longer exists, so the user is
 * logged out of that profile. AgwApi answers it with the profile-not-found screen.
 */
public class LoggedOutException extends IOException {

    public LoggedOutException(String message) {
        super(message);
    }
}
