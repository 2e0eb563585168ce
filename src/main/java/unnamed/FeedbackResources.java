package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Resources of the feedback module, kept as plain files in the assets (ResourcePaths): it
 * inflates uncompiled layout XML with its own pull-parser inflater (views are created by class
 * name and found by android:tag), decodes drawables from the density folders and reads strings
 * from values[-zh]/strings.xml.
 */
public final class FeedbackResources {

    private static final String ANDROID_PREFIX = "android:";

    /**
     * Paths built from ResourcePaths.resPathFormat keep their "assets/" prefix; the asset manager
     * wants the path below the assets folder.
     */
    static InputStream openAsset(String path) throws IOException {
        if (path.startsWith("assets/")) {
            path = path.substring("assets/".length());
        }
        return ResourcePaths.assets.open(path);
    }

    public static String getString(String name) {
        String primary = ResourceFinder.isChinese() ? ResourcePaths.stringsZhPath : ResourcePaths.stringsPath;
        String fallback = ResourceFinder.isChinese() ? ResourcePaths.stringsPath : ResourcePaths.stringsZhPath;
        String value = ResourceFinder.findString(primary, name);
        if (value == null) {
            value = ResourceFinder.findString(fallback, name);
        }
        return value;
    }

    /**
     * Looks in the folder of the screen density first, then in the others from high to low. Each
     * call returns a new drawable over the one cached bitmap. Null when no folder holds the name.
     */
    public static Drawable getDrawable(String name) {
        String key = "drawable/" + name;
        Object cached = ResourceCache.getInstance().get(key);
        DisplayMetrics dm = ResourcePaths.displayMetrics;
        if (cached == null) {
            cached = decodeBitmap(name, dm);
            if (cached == null) {
                return null;
            }
            ResourceCache.getInstance().put(key, cached);
        }
        BitmapDrawable drawable = new BitmapDrawable(ResourcePaths.appContext.getResources(), (Bitmap) cached);
        drawable.setTargetDensity(dm);
        return drawable;
    }

    private static Bitmap decodeBitmap(String name, DisplayMetrics dm) {
        String[] folders = {ResourcePaths.drawableXxhdpiPath, ResourcePaths.drawableXhdpiPath,
                ResourcePaths.drawableHdpiPath, ResourcePaths.drawablePath};
        int[] densities = {DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XHIGH,
                DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_MEDIUM};
        int first = 0;
        while (first < 3 && densities[first + 1] >= dm.densityDpi) {
            first++;
        }
        for (int n = 0; n < folders.length; n++) {
            int i = (first + n) % folders.length;
            InputStream in = null;
            try {
                in = openAsset(folders[i] + name);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDensity = densities[i];
                options.inTargetDensity = dm.densityDpi;
                options.inScaled = true;
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (IOException e) {
                // not in this folder
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        // nothing more to do
                    }
                }
            }
        }
        return null;
    }

    /**
     * States: pressed, then focused, then the default; a null drawable leaves its state out.
     */
    public static StateListDrawable createStateDrawable(Drawable pressed, Drawable focused, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        if (pressed != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            drawable.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        if (normal != null) {
            drawable.addState(new int[]{}, normal);
        }
        return drawable;
    }

    /**
     * Inflates assets/res/layout/xmlName; null when the file is missing or broken.
     */
    public static View loadView(String xmlName) {
        InputStream in = null;
        try {
            in = openAsset(ResourcePaths.layoutPath + xmlName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
                // skip to the root element
            }
            if (type != XmlPullParser.START_TAG) {
                return null;
            }
            return inflate(parser, ResourcePaths.appContext, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    private static View inflate(XmlPullParser parser, Context context, ViewGroup parent) throws Exception {
        Map<String, String> attrs = new HashMap<String, String>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            if (name.startsWith(ANDROID_PREFIX)) {
                name = name.substring(ANDROID_PREFIX.length());
            }
            attrs.put(name, parser.getAttributeValue(i));
        }
        View view = createView(context, parser.getName());
        applyAttributes(view, attrs);
        ViewGroup.LayoutParams params = createLayoutParams(parent, attrs);
        if (parent != null) {
            parent.addView(view, params);
        } else {
            view.setLayoutParams(params);
        }
        int depth = parser.getDepth();
        int type;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type == XmlPullParser.START_TAG) {
                inflate(parser, context, (ViewGroup) view);
            }
        }
        // Like LayoutInflater: children first, then the view's own onFinishInflate.
        Method finish = View.class.getDeclaredMethod("onFinishInflate");
        finish.setAccessible(true);
        finish.invoke(view);
        return view;
    }

    private static View createView(Context context, String tag) throws Exception {
        Class cls = null;
        if (tag.indexOf('.') >= 0) {
            cls = Class.forName(tag);
        } else {
            String[] prefixes = {"android.widget.", "android.view.", "android.webkit."};
            for (String prefix : prefixes) {
                try {
                    cls = Class.forName(prefix + tag);
                    break;
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            if (cls == null) {
                throw new ClassNotFoundException(tag);
            }
        }
        // No AttributeSet: the platform only reads compiled XML, so attributes are applied here.
        Constructor constructor = cls.getConstructor(Context.class, android.util.AttributeSet.class);
        return (View) constructor.newInstance(context, null);
    }

    private static void applyAttributes(View view, Map<String, String> attrs) {
        for (Map.Entry<String, String> entry : attrs.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if ("tag".equals(name)) {
                view.setTag(value);
            } else if ("background".equals(name)) {
                if (value.startsWith("#")) {
                    view.setBackgroundColor(Color.parseColor(value));
                } else {
                    view.setBackgroundDrawable(drawableRef(value));
                }
            } else if ("visibility".equals(name)) {
                view.setVisibility("gone".equals(value) ? View.GONE
                        : "invisible".equals(value) ? View.INVISIBLE : View.VISIBLE);
            } else if ("clickable".equals(name)) {
                view.setClickable(Boolean.parseBoolean(value));
            } else if ("minHeight".equals(name)) {
                view.setMinimumHeight(dimension(value));
            } else if ("orientation".equals(name) && view instanceof LinearLayout) {
                ((LinearLayout) view).setOrientation("vertical".equals(value)
                        ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
            } else if ("gravity".equals(name)) {
                if (view instanceof LinearLayout) {
                    ((LinearLayout) view).setGravity(gravity(value));
                } else if (view instanceof TextView) {
                    ((TextView) view).setGravity(gravity(value));
                }
            } else if ("src".equals(name) && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(drawableRef(value));
            } else if ("scaleType".equals(name) && view instanceof ImageView) {
                ((ImageView) view).setScaleType(ImageView.ScaleType.valueOf(
                        value.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase()));
            } else if (view instanceof TextView) {
                applyTextAttribute((TextView) view, name, value);
            }
        }
        if (attrs.containsKey("padding") || attrs.containsKey("paddingLeft") || attrs.containsKey("paddingTop")
                || attrs.containsKey("paddingRight") || attrs.containsKey("paddingBottom")) {
            int all = attrs.containsKey("padding") ? dimension(attrs.get("padding")) : 0;
            view.setPadding(dimension(attrs, "paddingLeft", all), dimension(attrs, "paddingTop", all),
                    dimension(attrs, "paddingRight", all), dimension(attrs, "paddingBottom", all));
        }
    }

    private static void applyTextAttribute(TextView view, String name, String value) {
        if ("text".equals(name)) {
            view.setText(stringRef(value));
        } else if ("hint".equals(name)) {
            view.setHint(stringRef(value));
        } else if ("textSize".equals(name)) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimension(value));
        } else if ("textColor".equals(name)) {
            view.setTextColor(Color.parseColor(value));
        } else if ("textColorHint".equals(name)) {
            view.setHintTextColor(Color.parseColor(value));
        } else if ("textStyle".equals(name) && value.contains("bold")) {
            view.setTypeface(null, Typeface.BOLD);
        } else if ("singleLine".equals(name)) {
            view.setSingleLine(Boolean.parseBoolean(value));
        } else if ("maxLines".equals(name)) {
            view.setMaxLines(Integer.parseInt(value));
        } else if ("minLines".equals(name)) {
            view.setMinLines(Integer.parseInt(value));
        } else if ("inputType".equals(name)) {
            int type = InputType.TYPE_CLASS_TEXT;
            if (value.contains("textMultiLine")) {
                type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            if (value.contains("textEmailAddress")) {
                type |= InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            }
            view.setInputType(type);
        }
    }

    private static ViewGroup.LayoutParams createLayoutParams(ViewGroup parent, Map<String, String> attrs) {
        int width = size(attrs.get("layout_width"));
        int height = size(attrs.get("layout_height"));
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            if (attrs.containsKey("layout_weight")) {
                lp.weight = Float.parseFloat(attrs.get("layout_weight"));
            }
            if (attrs.containsKey("layout_gravity")) {
                lp.gravity = gravity(attrs.get("layout_gravity"));
            }
            params = lp;
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            if (attrs.containsKey("layout_gravity")) {
                lp.gravity = gravity(attrs.get("layout_gravity"));
            }
            params = lp;
        } else {
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        int all = attrs.containsKey("layout_margin") ? dimension(attrs.get("layout_margin")) : 0;
        params.setMargins(dimension(attrs, "layout_marginLeft", all), dimension(attrs, "layout_marginTop", all),
                dimension(attrs, "layout_marginRight", all), dimension(attrs, "layout_marginBottom", all));
        return params;
    }

    private static int size(String value) {
        if (value == null || "wrap_content".equals(value)) {
            return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if ("match_parent".equals(value) || "fill_parent".equals(value)) {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return dimension(value);
    }

    private static int dimension(Map<String, String> attrs, String name, int defaultValue) {
        return attrs.containsKey(name) ? dimension(attrs.get(name)) : defaultValue;
    }

    private static int dimension(String value) {
        DisplayMetrics dm = ResourcePaths.displayMetrics;
        int unit = TypedValue.COMPLEX_UNIT_PX;
        String number = value;
        if (value.endsWith("dip")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            number = value.substring(0, value.length() - 3);
        } else if (value.endsWith("dp")) {
            unit = TypedValue.COMPLEX_UNIT_DIP;
            number = value.substring(0, value.length() - 2);
        } else if (value.endsWith("sp")) {
            unit = TypedValue.COMPLEX_UNIT_SP;
            number = value.substring(0, value.length() - 2);
        } else if (value.endsWith("px")) {
            number = value.substring(0, value.length() - 2);
        }
        return Math.round(TypedValue.applyDimension(unit, Float.parseFloat(number), dm));
    }

    private static int gravity(String value) {
        int result = 0;
        for (String part : value.split("\\|")) {
            if ("center".equals(part)) {
                result |= Gravity.CENTER;
            } else if ("center_vertical".equals(part)) {
                result |= Gravity.CENTER_VERTICAL;
            } else if ("center_horizontal".equals(part)) {
                result |= Gravity.CENTER_HORIZONTAL;
            } else if ("left".equals(part) || "start".equals(part)) {
                result |= Gravity.LEFT;
            } else if ("right".equals(part) || "end".equals(part)) {
                result |= Gravity.RIGHT;
            } else if ("top".equals(part)) {
                result |= Gravity.TOP;
            } else if ("bottom".equals(part)) {
                result |= Gravity.BOTTOM;
            }
        }
        return result;
    }

    private static String stringRef(String value) {
        if (value.startsWith("@string/")) {
            return getString(value.substring("@string/".length()));
        }
        return value;
    }

    /**
     * "@drawable/name" names a file in the drawable folders, with or without its extension.
     */
    private static Drawable drawableRef(String value) {
        String name = value.startsWith("@drawable/") ? value.substring("@drawable/".length()) : value;
        if (name.endsWith(".png")) {
            return getDrawable(name);
        }
        Drawable drawable = getDrawable(name + ".png");
        return drawable != null ? drawable : getDrawable(name + ".9.png");
    }
}
