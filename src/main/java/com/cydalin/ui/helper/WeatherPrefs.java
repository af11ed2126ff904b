/*
 * Caches the last weather data for the current family in one SharedPreferences file per family id.
 * Each setter commits its own edit synchronously. The getters return "" for text values, null for
 * the icon and 0 for the time when nothing is stored. The saved time drives isWeatherExpired,
 * which clearWeather uses to decide whether the time is reset too.
 */
package com.cydalin.ui.helper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cydalin.common.log.SpLogger;
import com.cydalin.spotmau.family.storage.FamilyStorage;
import com.cydalin.spotmau.main.App;

public class WeatherPrefs {

	public static void saveTime(long time) {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			// commit writes synchronously on the calling thread; every setter here does the same.
			prefs.edit().putLong("time", time).commit();
		}
	}
	
	public static void saveCity(String city) {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			prefs.edit().putString("city", city).commit();
		}
	}
	
	public static void saveZone(String zone) {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			prefs.edit().putString("zone", zone).commit();
		}
	}
	
	public static void saveCurrentTemp(String temp) {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			prefs.edit().putString("cur_temp", temp).commit();
		}
	}
	
	
	public static void saveWeather(String weather) {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			prefs.edit().putString("weather", weather).commit();
		}
	}

	public static void saveIconName(String iconName) {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			String icon = "w_";
			if (!TextUtils.isEmpty(iconName)) {
				// Keeps the text after the last "/", up to the last "." if any, so "icons/sunny.png"
				// becomes "w_sunny".
				int start = iconName.lastIndexOf("/") + 1;
				int dot = iconName.lastIndexOf(".");
				// When the last dot comes before the last slash, as in "a.b/rain", the whole tail
				// is kept, giving "w_rain".
				String name = iconName.substring(start, dot >= start ? dot : iconName.length());
				icon += name;
                prefs.edit().putString("icon", icon).commit();
			}else{
                // Empty input stores null, yet the log line below still prints the bare prefix
                // "w_".
                prefs.edit().putString("icon", null).commit();
            }

            SpLogger.logDebug("WeatherUtils", "#weather# icon name is " + icon);
		}
	}
	
	
	public static void clearWeather() {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("weather", null);
			editor.putString("cur_temp", null);
			editor.putString("city", null);
			editor.putString("zone", null);
			editor.putString("icon", null);
			// The time is reset only once it is older than three hours, so a clear soon after a
			// fetch keeps the timestamp while the other fields are emptied.
			if(isWeatherExpired()){
                editor.putLong("time", 0);
            }
            editor.commit();
		}
	}
	
	public static boolean isWeatherExpired(){
		boolean isExpired = false;
		long time = getTime();
		long now = System.currentTimeMillis(); 

		// The limit is 10,800,000 ms, or three hours; with no time saved, time is 0, so the data
		// always counts as expired.
		if(now - time > 3600 * 3 * 1000){
            isExpired = true;
        }

        return isExpired;
	}
	
	public static String getCurrentTemp() {
		
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			return prefs.getString("cur_temp", "");
		} else {
            return "";
        }
	}

	public static String getIconName() {
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			return prefs.getString("icon", null);
		} else {
            return null;
        }
	}

	public static long getTime() {

		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			return prefs.getLong("time", 0);
		} else {
            return 0;
        }
	}

	public static String getWeather() {

		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			return prefs.getString("weather", "");
		} else {
            return "";
        }
	}

	public static String getCity()
	{
		SharedPreferences prefs = getPrefs();
		if (null != prefs) {
			return prefs.getString("city", "");
		} else {
            return "";
        }
	}

	private static SharedPreferences getPrefs() {

		// The file name includes the family id, so switching family reads a separate file; values
		// saved under family 5 go to "weather_setting_5".
		String KEY_NAME = "weather_setting_" + FamilyStorage.getFamilyId();
		return App.getInstance().getApplication().getSharedPreferences(KEY_NAME, Activity.MODE_PRIVATE);
	}

}
