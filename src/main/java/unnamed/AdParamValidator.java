/*
 * Checks the four base ad parameters in a JSON object, appends them to the buffer as
 * cid*dataChannel*entranceId*channel, and returns a bit mask of failures.
 */
package unnamed;

import org.json.JSONObject;

public class AdParamValidator {

    public static int buildParamCode(JSONObject obj, StringBuffer sb) {
        int errorCode = 0;

        // A null object returns 16 and leaves the buffer untouched. Otherwise bits 1, 2, 4 and 8
        // mark a blank or "-1" cid, a blank dataChannel, a blank entranceId and a channel of zero
        // or less. For example, cid "-1" with channel 0 gives 1 | 8 = 9.
        if (obj == null) {
            errorCode = 16;
        } else {
            //基础参数
            String cid = obj.optString("cid");
            if ("-1".equals(StringUtils.toTrimmedStringOrNull(cid)) || StringUtils.isBlank(cid)) {
                errorCode |= 1;
            }
            sb.append(cid).append("*");


            String dataChannel = obj.optString("dataChannel");
            if (StringUtils.isBlank(dataChannel)) {
                errorCode |= 2;
            }
            sb.append(dataChannel).append("*");

            String entranceId = obj.optString("entranceId");
            if (StringUtils.isBlank(entranceId)) {
                errorCode |= 4;
            }
            sb.append(entranceId).append("*");

            int channel = obj.optInt("channel");
            if (channel <= 0) {
                errorCode |= 8;
            }
            sb.append(channel);

        }

        return errorCode;
    }
}
