/*
 * Parses a server reply string into a status and a list of ad configurations. Status and time come
 * from the nested result object. For any status other than 1, the error code and message are read
 * from the top level; otherwise each element of the lockercfg array becomes a LockerAdConfig.
 * getFirstConfig returns the first of these, or null when none was parsed.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockerConfigResponse {
    private int status = 0;
    private int errorCode;
    private String message;
    private int time = 0;

    private List configs = new ArrayList();

    /**
     * Throws JSONException on malformed text and, when status is 1, also when lockercfg is missing
     * or not an array or an element is not an object, since the get methods are used.
     */
    public LockerConfigResponse(String rawJson) throws JSONException {
        JSONObject json = new JSONObject(rawJson);
        JSONObject result = json.optJSONObject("result");
        if(result != null) {
            status = result.optInt("status");
            time = result.optInt("time");
        }

        // A missing result leaves status at 0, so the reply takes the error path.
        if(status != 1) {
            errorCode = json.optInt("errorcode");
            message = json.optString("msg");
        } else {
            JSONArray array = json.getJSONArray("lockercfg");
            configs.clear();
            if(array != null && array.length() > 0) {

                JSONObject data;
                for (int i = 0; i < array.length(); i++) {
                    data = array.getJSONObject(i);
                    configs.add(new LockerAdConfig(data));
                }
            }
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * 获取第一个配置信息
     * @return
     */
    public LockerAdConfig getFirstConfig(){
        LockerAdConfig config = null;
        if(configs != null && configs.size() > 0) {
            config = (LockerAdConfig) configs.get(0) ;
        }

        return config;
    }

    public String getMessage() {
        return message;
    }
}
