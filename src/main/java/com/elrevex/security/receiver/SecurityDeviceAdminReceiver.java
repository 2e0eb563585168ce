package com.elrevex.security.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * Device-admin component of the app (policies in res/xml/device_admin.xml). SystemUtils asks the
 * user to activate it, checks whether it is active and removes it.
 */
public class SecurityDeviceAdminReceiver extends DeviceAdminReceiver {
}
