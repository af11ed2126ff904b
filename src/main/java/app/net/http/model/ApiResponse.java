package app.net.http.model;

/**
 * The cloud API's reply envelope: status is the server's result code, msg its message and
 * result the payload.
 */
public class ApiResponse<T> {
    public int status;
    public String msg;
    public T result;
}
