/*
 * Gson target for the user-history server's error body, with the nested error holding status code,
 * error name and message.
 */
package lorravia.userhistory.connection.response;

/**
 * Shape of the user-history server's error JSON, which UserHistoryConnection parses with Gson and
 * hands to Callback.onError. A Response made with the no-arg constructor (a body that was not
 * JSON) has no error.
 */
public class Response {

    /**
     * Null when the body has no "error" object.
     */
    private ErrorResponse error;

    public Response() {
    }

    public ErrorResponse getError() {
        return error;
    }

    public static class ErrorResponse {

        /**
         * Gson fills these fields by their names. statusCode is 0 and the strings are null when
         * the key is absent.
         */
        private int statusCode;
        private String error;
        private String message;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}
