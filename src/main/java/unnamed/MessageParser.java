/*
 * Turns one JSON push message into a typed MsgBean. parse reads d_type and dispatches to one
 * builder per type: 1 NotifyMsgBean, 2 DialogMsgBean, 3 UnreadMsgBean, 4 ResChangeMsgBean and 5
 * PublicityMsgBean. Each builder reads its own display fields into a show bean and wraps it, and
 * parseCommonFields then adds the targeting fields shared by all types: tri-state flags, numeric
 * ranges and string lists. Required keys are read with the get methods, and a missing one aborts
 * the whole parse. Range and list keys instead fall back to null or an empty list when missing or
 * malformed.
 */
package unnamed;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {

    /**
     * Any d_type other than 1 to 5 yields null rather than an exception.
     */
    private static MsgBean parseByType(int type, JSONObject jsonObject) throws JSONException {
        MsgBean msg;
        switch (type) {
            case 1: {
                msg = parseNotification(jsonObject);
            }
            break;
            case 2: {
                msg = parseDialog(jsonObject);
            }
            break;
            case 3: {
                msg = parseTimed(jsonObject);
            }
            break;
            case 4: {
                msg = parseReplace(jsonObject);
            }
            break;
            case 5: {
                msg = parseActivity(jsonObject);
            }
            break;
            default: {
                msg = null;
            }
        }
        return msg;
    }

    /**
     * Never throws. Malformed JSON, a missing required key or a bad number is logged and null is
     * returned, so callers must check for null.
     */
    public static MsgBean parse(String json) {
        MsgBean msg = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            msg = parseByType(jsonObject.getInt("d_type"), jsonObject);
        } catch (Exception e) {
            // The stack trace is captured into a string so it can go through Logger as a single
            // message.
            try {
                ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
                e.printStackTrace(new PrintStream(arrayOutputStream));
                Logger.error("Msg", "Json解析出错" + arrayOutputStream.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return msg;
    }

    /**
     * clean_allow becomes the flag type that RemoteNotificationManager tests for 2, and warm_type
     * becomes the string of effect digits it scans.
     */
    private static NotifyMsgBean parseNotification(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("message_id");
        NotifyMsgShowBean showBean = new NotifyMsgShowBean(id);
        showBean.setTitle(jsonObject.getString("title"));
        showBean.setContent(jsonObject.getString("content"));
        showBean.setIconPath(jsonObject.getString("icon"));
        showBean.setBannerPath(jsonObject.getString("banner"));
        showBean.setActionType(jsonObject.getInt("action_type"));
        showBean.setActionParam(jsonObject.getString("action_param"));
        showBean.setWarnType(jsonObject.getString("warm_type"));
        showBean.setFlagType(jsonObject.getInt("clean_allow"));
        // An empty notice_icon becomes 0; a non-numeric value throws NumberFormatException, which
        // parse turns into null.
        String smallIconType = jsonObject.getString("notice_icon");
        showBean.setSmallIconType(
                Integer.valueOf(TextUtils.isEmpty(smallIconType) ? "0" : smallIconType));
        // 无banner时为弹出样式(1)，否则为大图样式(2)
        showBean.setStyle(TextUtils.isEmpty(showBean.getBannerPath()) ? 1
                : 2);

        NotifyMsgBean msg = new NotifyMsgBean(showBean);
        parseCommonFields(msg, jsonObject);
        return msg;
    }

    /**
     * 0 maps to FALSE, 1 to TRUE, and 2 or any other number to EMPTY.
     */
    private static TriState toTriState(int num) {
        TriState state;
        switch (num) {
            case 0:
                state = TriState.FALSE;
                break;

            case 1:
                state = TriState.TRUE;
                break;

            case 2:
                state = TriState.EMPTY;
                break;

            default:
                state = TriState.EMPTY;
                break;
        }
        return state;
    }

    private static TriState getTriState(JSONObject jsonObject, String key) throws JSONException {
        return toTriState(jsonObject.getInt(key));
    }

    /**
     * The five is_ keys, country and env_pop are required and abort the parse when missing; range
     * and list keys degrade to null or an empty list instead.
     */
    private static void parseCommonFields(MsgBean msg, JSONObject jsonObj) throws JSONException {
        msg.setRoot(getTriState(jsonObj, "is_root"));
        msg.setBuyType(getTriState(jsonObj, "is_buy"));
        msg.setAppLock(getTriState(jsonObj, "is_applock"));
        msg.setFloatWindow(getTriState(jsonObj, "is_window"));
        msg.setNotifyToggle(getTriState(jsonObj, "is_notification_toggle"));
        msg.setMemory(getLongRange(jsonObj, "memorys"));
        msg.setStorage(getLongRange(jsonObj, "spaces"));
        msg.setElectricity(getIntRange(jsonObj, "electricitys"));
        msg.setGame(getIntRange(jsonObj, "games"));
        msg.setPreInstallApps(getIntRange(jsonObj, "preloadeds"));
        msg.setUnPreInstallApps(getIntRange(jsonObj, "npreloadeds"));
        msg.setImage(getIntRange(jsonObj, "imgs"));
        msg.setDupImage(getIntRange(jsonObj, "likeimgs"));
        msg.setVersions(getStringList(jsonObj, "version"));
        msg.setBlackList(getStringList(jsonObj, "black_list"));
        msg.setWhiteList(getStringList(jsonObj, "white_list"));
        msg.setAbTests(getStringList(jsonObj, "abtest"));
        // Countries are uppercased before splitting, so "us,de" becomes [US, DE]; unlike the other
        // lists, a missing key here throws.
        msg.setCountries(parseStringList(jsonObj.getString("country").toUpperCase()));
        msg.setChannels(getStringList(jsonObj, "channel"));
        msg.setEnv(jsonObj.getString("env_pop"));
    }

    /**
     * Style comes from two inputs: no banner with cancel_button 0 gives 1, no banner with nonzero
     * gives 2, banner with 0 gives 3, and banner with nonzero gives 4. optInt makes a missing
     * cancel_button count as 0.
     */
    private static DialogMsgBean parseDialog(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("message_id");
        DialogMsgShowBean showBean = new DialogMsgShowBean(id);
        DialogMsgBean dialogMsgBean = new DialogMsgBean(showBean);
        showBean.setTitle(jsonObject.getString("title"));
        showBean.setContent(jsonObject.getString("content"));
        showBean.setBannerPath(jsonObject.getString("banner"));
        showBean.setIconPath(jsonObject.getString("icon"));
        showBean.setActionType(jsonObject.getInt("action_type"));
        showBean.setActionParam(jsonObject.getString("action_param"));
        showBean.setWarnType(jsonObject.getString("warm_type"));
        showBean.setJumpBtnName(jsonObject.getString("button1_name"));

        // 样式取决于是否有banner以及是否带取消按钮
        if (TextUtils.isEmpty(showBean.getBannerPath())) {
            if (jsonObject.optInt("cancel_button") == 0)
                showBean.setStyle(1);
            else {
                showBean.setStyle(2);
            }
        } else if (jsonObject.optInt("cancel_button") == 0)
            showBean.setStyle(3);
        else {
            showBean.setStyle(4);
        }

        parseCommonFields(dialogMsgBean, jsonObject);

        // The scene fields are read after the common fields, so a failure here still discards the
        // whole message.
        dialogMsgBean.setSceneType(jsonObject.getString("scene_type"));
        dialogMsgBean.setSceneParam(jsonObject.getString("scene_param"));
        return dialogMsgBean;
    }

    /**
     * Parses "low,high" into a range. "3,10" gives 3..10. ",10" splits into ["", "10"] and gives
     * 0..10. "3," splits into ["3"], because Java drops the trailing empty part, and gives
     * 3..Long.MAX_VALUE. Empty input, a value without a comma, or more than two parts gives null.
     */
    private static LongRange parseLongRange(String param) {
        LongRange range = null;
        if (!TextUtils.isEmpty(param)) {
            String[] values = param.split(",");
            if (values.length == 1) {
                if (param.indexOf(",") == 0)
                    range = new LongRange(0L, Long.valueOf(values[0]));
                else if (param.indexOf(",") == param.length() - 1)
                    range = new LongRange(Long.valueOf(values[0]), Long.MAX_VALUE);
            } else if (values.length == 2) {
                if (param.indexOf(",") == 0)
                    range = new LongRange(0L, Long.valueOf(values[1]));
                else
                    range = new LongRange(Long.valueOf(values[0]), Long.valueOf(values[1]));
            }
        }
        return range;
    }

    /**
     * Missing keys and non-numeric parts are caught here, logged with the key and turned into
     * null.
     */
    private static LongRange getLongRange(JSONObject jsonObject, String key) {
        LongRange range = null;
        try {
            range = parseLongRange(jsonObject.getString(key));
            if (range != null) {
                Logger.info("Msg", range.toString());
            }
        } catch (Exception e) {
            Logger.warn("Msg", "Long转型失败 : " + key);
            e.printStackTrace();
            range = null;
        }
        return range;
    }

    /**
     * execution_time is stored as the expiration; position is kept as a string here, unlike the
     * int replace_pos of type 4.
     */
    private static UnreadMsgBean parseTimed(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("message_id");
        UnreadMsgShowBean bean = new UnreadMsgShowBean(id);
        bean.setPosition(jsonObject.getString("position"));
        bean.setExpiration(jsonObject.getLong("execution_time"));
        UnreadMsgBean msg = new UnreadMsgBean(bean);
        parseCommonFields(msg, jsonObject);
        return msg;
    }

    /**
     * Follows the same rules as parseLongRange with Integer bounds, so "5," gives
     * 5..Integer.MAX_VALUE, and values beyond int range throw.
     */
    private static IntRange parseIntRange(String param) {
        IntRange range = null;
        if (!TextUtils.isEmpty(param)) {
            String[] values = param.split(",");
            // A lone comma splits into no parts, so this read throws and getIntRange returns null.
            Logger.warn("Msg", values[0]);
            if (values.length == 1) {
                if (param.indexOf(",") == 0) {
                    range = new IntRange(0, Integer.valueOf(values[0]));
                } else if (param.indexOf(",") == param.length() - 1) {
                    range = new IntRange(Integer.valueOf(values[0]), Integer.MAX_VALUE);
                }
            } else if (values.length == 2) {
                if (param.indexOf(",") == 0) {
                    range = new IntRange(0, Integer.valueOf(values[1]));
                } else {
                    range = new IntRange(Integer.valueOf(values[0]), Integer.valueOf(values[1]));
                }
            }
        }
        return range;
    }

    /**
     * Catches missing keys and bad numbers, logs the key and returns null.
     */
    private static IntRange getIntRange(JSONObject jsonObject, String key) {
        IntRange range = null;
        try {
            range = parseIntRange(jsonObject.getString(key));
            if (range != null) {
                Logger.info("Msg", range.toString());
            }
        } catch (Exception e) {
            Logger.warn("Msg", "Int转型失败 : " + key);
            e.printStackTrace();
            range = null;
        }
        return range;
    }

    /**
     * Empty input gives a new ArrayList; otherwise Arrays.asList returns a fixed-size list, so
     * callers cannot add or remove entries.
     */
    private static List parseStringList(String param) {
        return TextUtils.isEmpty(param) ? new ArrayList() : Arrays.asList(param.split(","));
    }

    /**
     * A missing key gives an empty list instead of failing the parse.
     */
    private static List getStringList(JSONObject jsonObject, String key) {
        List list;
        try {
            list = parseStringList(jsonObject.getString(key));
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList();
        }
        return list;
    }

    /**
     * replace_pos is read as an int, and material is the resource URL that ResourceLoader later
     * downloads.
     */
    private static ResChangeMsgBean parseReplace(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("message_id");
        ResChangeMsgShowBean bean = new ResChangeMsgShowBean(id);
        bean.setPosition(jsonObject.getInt("replace_pos"));
        bean.setPath(jsonObject.getString("material"));
        bean.setExpiration(jsonObject.getLong("execution_time"));
        ResChangeMsgBean msg = new ResChangeMsgBean(bean);
        parseCommonFields(msg, jsonObject);
        return msg;
    }

    /**
     * activity_name fills the title and activity_link the link; icon is the only URL
     * ResourceLoader downloads for this type.
     */
    private static PublicityMsgBean parseActivity(JSONObject jsonObject) throws JSONException {
        long id = jsonObject.getLong("message_id");
        PublicityMsgShowBean bean = new PublicityMsgShowBean(id);
        bean.setIconPath(jsonObject.getString("icon"));
        bean.setTitle(jsonObject.getString("activity_name"));
        bean.setLink(jsonObject.getString("activity_link"));
        bean.setExpiration(jsonObject.getLong("execution_time"));
        PublicityMsgBean msg = new PublicityMsgBean(bean);
        parseCommonFields(msg, jsonObject);
        return msg;
    }
}
