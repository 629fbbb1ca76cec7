/*
 * Runs once at process start to set up logging, record device details and saved settings in the
 * log, and fill two public static fields, deviceName and instanceId, that other code can read.
 * Logging is configured first so every later step, including image library and connection profile
 * loading, can write to it.
 */
package rils.apps.touchportal;

import android.content.SharedPreferences;
import android.os.Build;

import androidx.preference.PreferenceManager;

import java.io.File;

import base.BaseApplication;

import app.ui.ToolUtil;

import images.ImageLibrary;

import app.background.Logger;

import app.nortalio.ConnectionProfileStore;

public final class TouchPortalApplication extends BaseApplication {

  /**
   * Both fields hold their literal defaults until onCreate overwrites them.
   */
  public static String deviceName = "Android Device";
  public static String instanceId = "Touch Portal Instance";

  @Override
  public final void onCreate() {
    super.onCreate();
    {
      // The log file lives under the app's private files directory.
      final File logFile = new File(getFilesDir().getAbsolutePath() + "/logs/log.txt");
      Logger.setLogFile(logFile);
      // The log is truncated before logging is switched on, so each process start begins a fresh
      // log; the enabled flag comes from a saved boolean that defaults to false.
      Logger.truncateLog();
      Logger.setEnabled(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("Settings_is_log_on", false));
      Logger.log("Startup", "**************************************************");
      Logger.log("Info", "Version: 4.3 build 3");
      Logger.log("Info", "Version code: 230");
      Logger.logSessionStart();
      Logger.log("Info", "-");
      Logger.log("Info", "Device: " + Build.DEVICE);
      Logger.log("Info", "Brand: " + Build.BRAND);
      Logger.log("Info", "Manufacturer: " + Build.MANUFACTURER);
      Logger.log("Info", "Model: " + Build.MODEL);
      // The default device name is replaced here, before it is logged.
      deviceName = ToolUtil.getDeviceName(this);
      Logger.log("Info", "Name: " + deviceName);
      Logger.log("Info", "-");
    }
    {
      final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
      // A missing setting is read as "-".
      Logger.log("Settings", "Connection Type: " + sharedPref.getString("Settings_connection_type", "-"));
      Logger.log("Settings", "Server IP: " + sharedPref.getString("Settings_Connection_IpAddress", "-"));
      Logger.log("Settings", "Wifi Port: " + sharedPref.getString("Settings_Connection_Port_2", "-"));
      Logger.log("Settings", "USB Port: " + sharedPref.getString("Settings_Connection_Port_Usb", "-"));
      Logger.log("Settings", "Screensaver type: " + sharedPref.getString("Settings_screensaver_type", "-"));
      Logger.log("Settings", "Screensaver duration: " + sharedPref.getString("Settings_screensaver_duration", "-"));
      Logger.log("Settings", "Screensaver behavior: " + sharedPref.getString("Settings_screensaver_behavior", "-"));
      Logger.log("Settings", "Wake Lock: " + sharedPref.getBoolean("Settings_is_wake_lock_on", false));
      Logger.log("Settings", "Experimental Full Screen: " + sharedPref.getBoolean("Settings_beta_full_screen", false));
      Logger.log("Settings", "-");
      // The stored device id becomes the instance id, falling back to the same default text when
      // the key is absent; the null check keeps instanceId non-null after this block.
      instanceId = sharedPref.getString("Settings_device_id", "Touch Portal Instance");
      if (instanceId == null) {
        instanceId = "Touch Portal Instance";
      }
    }
    ImageLibrary.initialize(this);
    Logger.log("Startup", "Initialized image library");
    // Connection profiles
    ConnectionProfileStore.loadProfiles(this);
    Logger.log("Startup", "Initialized connection profiles");
  }
}
