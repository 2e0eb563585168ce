package unnamed;

import android.content.res.Configuration;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Looks up strings and string arrays in the feedback module's value files under assets
 * (res/values[-zh]/strings.xml and array.xml). Each file is parsed once and kept in ResourceCache.
 */
public final class ResourceFinder {

    /**
     * Cache key of a looked-up array; it carries the locale, so a language change is not served
     * the other language's array.
     */
    public static String buildKey(String name) {
        return (isChinese() ? "array/zh/" : "array/") + name;
    }

    public static boolean isChinese() {
        Locale locale = null;
        if (ResourcePaths.appContext != null) {
            Configuration config = ResourcePaths.appContext.getResources().getConfiguration();
            locale = config.locale;
        }
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return "zh".equals(locale.getLanguage());
    }

    /**
     * The primary lookup (the current locale's file) is cached under buildKey(name); a fallback
     * hit is not, so it is looked up again once the current locale's file has the name.
     */
    public static String[] findStringArray(String assetPath, String name, boolean primary) {
        Object value = loadValues(assetPath).get(name);
        if (!(value instanceof String[])) {
            return null;
        }
        if (primary) {
            ResourceCache.getInstance().put(buildKey(name), value);
        }
        return (String[]) value;
    }

    public static String findString(String assetPath, String name) {
        Object value = loadValues(assetPath).get(name);
        return value instanceof String ? (String) value : null;
    }

    /**
     * A missing or broken file gives an empty map (cached too, so it is not retried).
     */
    private static synchronized Map loadValues(String assetPath) {
        String key = "file/" + assetPath;
        Map values = (Map) ResourceCache.getInstance().get(key);
        if (values != null) {
            return values;
        }
        values = new HashMap();
        InputStream in = null;
        try {
            in = FeedbackResources.openAsset(assetPath);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            String arrayName = null;
            ArrayList<String> items = null;
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("string".equals(tag)) {
                        String name = parser.getAttributeValue(null, "name");
                        values.put(name, unescape(parser.nextText()));
                    } else if ("string-array".equals(tag) || "array".equals(tag)) {
                        arrayName = parser.getAttributeValue(null, "name");
                        items = new ArrayList<String>();
                    } else if ("item".equals(tag) && items != null) {
                        items.add(unescape(parser.nextText()));
                    }
                } else if (type == XmlPullParser.END_TAG && items != null
                        && ("string-array".equals(parser.getName()) || "array".equals(parser.getName()))) {
                    values.put(arrayName, items.toArray(new String[items.size()]));
                    items = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // nothing more to do
                }
            }
        }
        ResourceCache.getInstance().put(key, values);
        return values;
    }

    private static String unescape(String text) {
        String s = text.trim();
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            s = s.substring(1, s.length() - 1);
        }
        return s.replace("\\n", "\n").replace("\\'", "'").replace("\\\"", "\"");
    }
}
