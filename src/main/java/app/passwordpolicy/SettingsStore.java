package app.passwordpolicy;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/** Simple store for settings */
public final class SettingsStore {

  /* Names and value store */
  static Properties settings = null;

  /** Reset the store */
  public static void reset() {
    // All previous settings are dropped.
    settings = new Properties();
  }

  /** Load settings from a file.
   * Returns true if successful */
  public static boolean load(String fileName) {
    // The store is replaced before reading, so a failed load keeps only what was read before the
    // failure and loses the earlier settings rather than keeping them.
    settings = new Properties();
    boolean result = false;
    try (FileInputStream in = new FileInputStream(fileName)) {
      settings.load(in);
      result = true;
	} catch (IOException | IllegalArgumentException ex) {
	  result = false;
    }
    return result;
  }

  /** Save settings to a file.
   * Returns true if successful */
  public static boolean save(String fileName) {
    boolean result = false;
    try (FileOutputStream out = new FileOutputStream(fileName)) {
      settings.store(out, "Acme pdf-DocPro properties");
      result = true;
	} catch (IOException ex) {
	  result = false;
    }
    return result;
  }

  /** Set a setting value */
  public static void set(String name, String value) {
    // set, get and getOrDefault throw while settings is still null, that is, before reset or load
    // has been called.
    settings.setProperty(name, value);
  }

  /** Get a setting value. If it does not exist, return an empty string */
  public static String get(String name) {
    String result = settings.getProperty(name);
    // A missing name and an empty value both come back as "".
    if (result == null) return "";
    return result;
  }

  /** Get a setting with default value. If it does not exist, return default */
  public static String getOrDefault(String name, String defaultValue) {
    return settings.getProperty(name, defaultValue);
  }

}
