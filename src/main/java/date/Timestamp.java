package date;

/**
 * A point in time, such as when a request was sent or its response received
 * (http.response.HttpResponse.requestTime()/responseTime()).
 */
public interface Timestamp {
}
