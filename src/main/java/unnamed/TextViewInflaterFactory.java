/*
 * A singleton LayoutInflater.Factory2 that builds each view by class name itself. A name
 * containing a dot is tried as given; when that yields nothing, or the name has no dot, the
 * prefixes are tried in order until one works. For TextViews, the android:text attribute is read
 * as a numeric resource id and its text applied through context.getText. Any failure yields null,
 * which lets LayoutInflater fall back to its own view creation.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class TextViewInflaterFactory implements LayoutInflater.Factory2 {
    private static TextViewInflaterFactory instance = null;
    private static final String[] PACKAGE_PREFIXES = {"android.widget.", "android.webkit.", "android.view."};

    private TextViewInflaterFactory() {
    }

    private View createViewFromName(String name, Context context, AttributeSet attrs) {
        View view = null;
        String[] packagePrefixes = PACKAGE_PREFIXES;
        // A dotted name that fails is still retried with each prefix, e.g.
        // "android.widget.com.example.Foo".
        if (name.contains(".")) {
            view = createViewWithPrefix(name, null, context, attrs);
        }
        if (view == null) {
            // "TextView" succeeds as "android.widget.TextView"; "WebView" fails there and succeeds
            // as "android.webkit.WebView".
            for (String prefix : packagePrefixes) {
                view = createViewWithPrefix(name, prefix, context, attrs);
                if (view != null) {
                    break;
                }
            }
        }
        return view;
    }

    private static View createViewWithPrefix(String name, String prefix, Context context, AttributeSet attrs) {
        View view = null;

        try {
            // createView joins prefix and name; a null prefix uses the name unchanged.
            view = LayoutInflater.from(context).createView(name, prefix, attrs);
            if (view instanceof TextView) {
                // A missing or non-numeric text attribute makes this factory return null
                String textValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text").replace("@", "");
                if (textValue != null && textValue.length() > 0) {
                    // For example "@123" becomes "123" and parses to resource id 123.
                    int resId = Integer.parseInt(textValue);
                    ((TextView) view).setText(context.getText(resId));
                }
            }
        } catch (Throwable e) {
            // Catching Throwable turns missing classes and parse errors alike into null.
            view = null;
        }

        return view;
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static TextViewInflaterFactory getInstance() {
        TextViewInflaterFactory factory;
        if (instance != null) {
            factory = instance;
        } else {
            factory = new TextViewInflaterFactory();
            instance = factory;
        }
        return factory;
    }


    /**
     * The parent is ignored; both overloads share the same lookup.
     */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return this.createViewFromName(name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return this.createViewFromName(name, context, attrs);
    }
}
