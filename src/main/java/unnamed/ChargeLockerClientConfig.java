/*
 * Client parameters for the charge locker are cached in fields and backed by a PrefsHelper under
 * fixed "charge_locker_client_" keys. The constructor loads every key once. Each setter updates
 * its field and then, if prefs is non-null, writes the key and returns the result of save(); with
 * null prefs the new value lives only in memory and false is returned. Each getter returns the
 * cached field when it passes a per-field test; otherwise it re-reads the key from prefs and
 * caches the result. No PrefsHelper is kept, so callers must pass one on every call.
 */
package unnamed;

import android.text.TextUtils;

public class ChargeLockerClientConfig {
    /**
     * -1 means unset; getProductTypeValue serves any value above -1 from the cache.
     */
    private int productTypeValue = -1;
    /**
     * setInstallTimeMillis never stores a negative value here, since it clamps them to 0.
     */
    private long installTimeMillis = 0L;
    private int channel = 0;
    private String googleAdId;
    /**
     * -1 is both the initial value and the fallback when the prefs key is absent.
     */
    private int installUpgrade = -1;
    private String buyChannel;
    private String dataChannel;
    private String entranceId;

    /**
     * A null prefs keeps the field initializers above. Missing keys give the same numeric
     * defaults, but string fields become null.
     */
    public ChargeLockerClientConfig(PrefsHelper prefs) {
        if (prefs != null) {
            this.googleAdId = prefs.getString("charge_locker_client_googleadid", null);
            this.installTimeMillis = prefs.getLong("charge_locker_client_install_timemillis", 0L);
            this.buyChannel = prefs.getString("charge_locker_client_buychannel", null);
            this.channel = prefs.getInt("charge_locker_client_channel", 0);
            this.dataChannel = prefs.getString("charge_locker_client_data_channel", null);
            this.entranceId = prefs.getString("charge_locker_client_entranceId", null);
            this.installUpgrade = prefs.getInt("charge_locker_client_install_upgrade", -1);
            this.productTypeValue = prefs.getInt("charge_locker_client_producttype_value", -1);
        }
    }

    /**
     * A null or empty cached id triggers a reload from prefs. If prefs is null or lacks the key,
     * the field's current value is returned, so null can come back even though the local starts as
     * "".
     */
    public String getGoogleAdId(PrefsHelper prefs) {
        String googleAdId = "";
        if (!TextUtils.isEmpty(this.googleAdId)) {
            googleAdId = this.googleAdId;
        } else {
            if (prefs != null) {
                this.googleAdId = prefs.getString("charge_locker_client_googleadid", null);
            }

            googleAdId = this.googleAdId;
        }

        return googleAdId;
    }

    /**
     * The field is assigned before the null check, so the in-memory value changes even when
     * nothing can be saved.
     */
    public boolean setChannel(PrefsHelper prefs, int channel) {
        this.channel = channel;
        boolean result = false;
        if (prefs != null) {
            prefs.putInt("charge_locker_client_channel", this.channel);
            result = prefs.save();
        }

        return result;
    }

    /**
     * Zero and negative inputs are both stored as 0; for example, -5 is cached and saved as 0.
     */
    public boolean setInstallTimeMillis(PrefsHelper prefs, long installTimeMillis) {
        if (installTimeMillis <= 0L) {
            installTimeMillis = 0L;
        }

        this.installTimeMillis = installTimeMillis;
        boolean result = false;
        if (prefs != null) {
            prefs.putLong("charge_locker_client_install_timemillis", this.installTimeMillis);
            result = prefs.save();
        }

        return result;
    }

    public boolean setGoogleAdId(PrefsHelper prefs, String googleAdId) {
        this.googleAdId = googleAdId;
        boolean result = false;
        if (prefs != null) {
            // A null id is written as an empty string while the field stays null. A later
            // getGoogleAdId therefore re-reads the key and caches the stored empty string.
            prefs.putString("charge_locker_client_googleadid", TextUtils.isEmpty(this.googleAdId) ? "" : this.googleAdId);
            result = prefs.save();
        }

        return result;
    }

    public long getInstallTimeMillis(PrefsHelper prefs) {
        long installTimeMillis = 0L;
        // Any value of 0 or more is served from the cache, so prefs is consulted only when the
        // field holds a negative value.
        if (this.installTimeMillis >= 0L) {
            installTimeMillis = this.installTimeMillis;
        } else {
            if (prefs != null) {
                this.installTimeMillis = prefs.getLong("charge_locker_client_install_timemillis", 0L);
            }

            installTimeMillis = this.installTimeMillis;
        }

        return installTimeMillis;
    }

    public boolean setInstallUpgrade(PrefsHelper prefs, int installUpgrade) {
        this.installUpgrade = installUpgrade;
        boolean result = false;
        if (prefs != null) {
            prefs.putInt("charge_locker_client_install_upgrade", this.installUpgrade);
            result = prefs.save();
        }

        return result;
    }

    public boolean setBuyChannel(PrefsHelper prefs, String buyChannel) {
        this.buyChannel = buyChannel;
        boolean result = false;
        if (prefs != null) {
            // As with the ad id, null is persisted as an empty string, and the field keeps the
            // value passed in.
            prefs.putString("charge_locker_client_buychannel", TextUtils.isEmpty(this.buyChannel) ? "" : this.buyChannel);
            result = prefs.save();
        }

        return result;
    }

    public String getBuyChannel(PrefsHelper prefs) {
        String buyChannel = "";
        if (!TextUtils.isEmpty(this.buyChannel)) {
            buyChannel = this.buyChannel;
        } else {
            if (prefs != null) {
                this.buyChannel = prefs.getString("charge_locker_client_buychannel", null);
            }

            buyChannel = this.buyChannel;
        }

        return buyChannel;
    }

    public boolean setProductTypeValue(PrefsHelper prefs, int productTypeValue) {
        this.productTypeValue = productTypeValue;
        boolean result = false;
        if (prefs != null) {
            // The parameter rather than the field is written, which here is the same value because
            // the field was just assigned.
            prefs.putInt("charge_locker_client_producttype_value", productTypeValue);
            result = prefs.save();
        }

        return result;
    }

    public boolean setDataChannel(PrefsHelper prefs, String dataChannel) {
        this.dataChannel = dataChannel;
        boolean result = false;
        if (prefs != null) {
            prefs.putString("charge_locker_client_data_channel", TextUtils.isEmpty(this.dataChannel) ? "" : this.dataChannel);
            result = prefs.save();
        }

        return result;
    }

    public int getChannel(PrefsHelper prefs) {
        int channel = 0;
        // 0 counts as unset, so a channel set to 0 is re-read from prefs on every call.
        if (this.channel != 0) {
            channel = this.channel;
        } else {
            if (prefs != null) {
                this.channel = prefs.getInt("charge_locker_client_channel", 0);
            }

            channel = this.channel;
        }

        return channel;
    }

    public boolean setEntranceId(PrefsHelper prefs, String entranceId) {
        this.entranceId = entranceId;
        boolean result = false;
        if (prefs != null) {
            prefs.putString("charge_locker_client_entranceId", TextUtils.isEmpty(this.entranceId) ? "" : this.entranceId);
            result = prefs.save();
        }

        return result;
    }

    public String getDataChannel(PrefsHelper prefs) {
        String dataChannel = "";
        if (!TextUtils.isEmpty(this.dataChannel)) {
            dataChannel = this.dataChannel;
        } else {
            if (prefs != null) {
                this.dataChannel = prefs.getString("charge_locker_client_data_channel", null);
            }

            dataChannel = this.dataChannel;
        }

        return dataChannel;
    }

    public String getEntranceId(PrefsHelper prefs) {
        String id = "";
        if (!TextUtils.isEmpty(this.entranceId)) {
            id = this.entranceId;
        } else {
            if (prefs != null) {
                this.entranceId = prefs.getString("charge_locker_client_entranceId", null);
            }

            id = this.entranceId;
        }

        return id;
    }

    public int getInstallUpgrade(PrefsHelper prefs) {
        int upgrade = -1;
        // Only positive values come from the cache. Both 0 and -1 trigger a re-read, with -1
        // returned when the key is absent.
        if (this.installUpgrade > 0) {
            upgrade = this.installUpgrade;
        } else {
            if (prefs != null) {
                this.installUpgrade = prefs.getInt("charge_locker_client_install_upgrade", -1);
            }

            upgrade = this.installUpgrade;
        }

        return upgrade;
    }

    public int getProductTypeValue(PrefsHelper prefs) {
        int productTypeValue = -1;
        // 0 and above are served from the cache; -1 triggers a re-read that falls back to -1 if
        // the key is missing.
        if (this.productTypeValue > -1) {
            productTypeValue = this.productTypeValue;
        } else {
            if (prefs != null) {
                this.productTypeValue = prefs.getInt("charge_locker_client_producttype_value", -1);
            }

            productTypeValue = this.productTypeValue;
        }

        return productTypeValue;
    }
}
