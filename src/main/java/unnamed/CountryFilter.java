/*
 * Passes a message whose country list is empty or contains the device's country code, read once
 * and upper-cased.
 */
package unnamed;

import com.elrevex.security.application.SecurityApplication;

import java.util.List;

/**
 * 国家码
 */
public class CountryFilter extends AbstractMsgFilter {

    private String country;

    public CountryFilter() {
        super(-1);
    }

    @Override
    void reload() {
        // Upper-casing means a device code of "us" becomes "US", so configured codes must be upper
        // case to match.
        country = CountryUtil.getCountryCode(SecurityApplication.getAppContext()).toUpperCase();
    }

    @Override
    boolean checkCondition(MsgConditions conditions) {
        List testCountries = conditions.getCountries();
        // An empty list accepts every country.
        return testCountries.isEmpty() || testCountries.contains(country);
    }

    @Override
    public String toString() {
        return super.toString() + "MsgCountryFilter";
    }
}
