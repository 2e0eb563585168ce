package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A response whose body could not be kept (BitmapRequest could not store the downloaded bytes).
 */
public class ResponseError extends VolleyError {
    public ResponseError(NetworkResponse response) {
        super(response);
    }
}
