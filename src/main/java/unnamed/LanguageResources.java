package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's resources in the chosen language: texts of a downloaded language pack come first
 * (through TextResolver), everything else from the app's resources in the chosen locale.
 */
public class LanguageResources extends Resources {

    private final Resources base;
    private final TextResolver resolver;

    public LanguageResources(Resources base, LanguageManager languageManager) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        this.base = base;
        this.resolver = new TextResolver(base, languageManager);
    }

    /**
     * Switches both these resources and the base ones they fall back to.
     */
    public void setLocale(String lang, String country) {
        Locale locale = new Locale(lang, country == null ? "" : country);
        Configuration config = new Configuration(getConfiguration());
        config.setLocale(locale);
        updateConfiguration(config, getDisplayMetrics());
        Configuration baseConfig = new Configuration(base.getConfiguration());
        baseConfig.setLocale(locale);
        base.updateConfiguration(baseConfig, base.getDisplayMetrics());
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        return resolver.getText(id);
    }

    @Override
    public CharSequence[] getTextArray(int id) throws NotFoundException {
        return resolver.getTextArray(id);
    }

    @Override
    public String[] getStringArray(int id) throws NotFoundException {
        return resolver.getStringArray(id);
    }
}
