package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills the {key} placeholders of a URL.
 */
public class UrlTemplate {
    private final String template;
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    private UrlTemplate(String template) {
        this.template = template;
    }

    public static UrlTemplate from(String template) {
        return new UrlTemplate(template);
    }

    public UrlTemplate set(String key, Object value) {
        values.put(key, String.valueOf(value));
        return this;
    }

    public StringBuilder build() {
        String url = template;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            url = url.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return new StringBuilder(url);
    }
}
