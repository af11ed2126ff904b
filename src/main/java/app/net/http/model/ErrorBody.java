/*
 * Gson target for an error response body; resolveResponseCode reads only errorCode.
 */
package app.net.http.model;

import com.google.gson.annotations.SerializedName;

public class ErrorBody {
    public String msg;
    @SerializedName("detail_error_code")
    public int detailErrorCode;
    @SerializedName("error_code")
    public int errorCode;
}
