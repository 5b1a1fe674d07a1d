/*
 * Typed lookups over a string map of engine properties: each getter reads the raw text through
 * getStringProperty and parses it, returning the caller's default when the key is absent or the
 * text does not parse.
 */
package com.hg.coreframework;

import java.util.HashMap;

public class FrameworkWrapper
{
	public static boolean getBooleanProperty(String key, HashMap<String, String> enginePropertiesMap, boolean defaultValue)
	{
		// A null default lets a missing key be told apart from a present value.
		String stringValue = getStringProperty(key, enginePropertiesMap, null);
		if (stringValue == null)
		{
			// config not found
			return defaultValue;
		}
		else
		{
			boolean result = defaultValue;
			try
			{
				// parseBoolean yields true only for "true" in any letter case; any other present
				// text gives false, not the default.
				result = Boolean.parseBoolean(stringValue);
			}
			catch (NumberFormatException e)
			{
				// nothing to do
			}
			return result;
		}
		
	}
	
	public static float getFloatProperty(String key, HashMap<String, String> enginePropertiesMap, float defaultValue)
	{
		String stringValue = getStringProperty(key, enginePropertiesMap, null);
		if (stringValue == null)
		{
			// config not found
			return defaultValue;
		}
		else
		{
			float result = defaultValue;
			try
			{
				result = Float.parseFloat(stringValue);
			}
			catch (NumberFormatException e)
			{
				// nothing to do
			}
			return result;
		}

	}
	public static int getIntegerProperty(String key, HashMap<String, String> enginePropertiesMap, int defaultValue)
	{
		String stringValue = getStringProperty(key, enginePropertiesMap, null);
		if (stringValue == null)
		{
			// config not found
			return defaultValue;
		}
		else
		{
			int result = defaultValue;
			try
			{
				// Text that does not parse, such as "12abc" or "3.5", keeps the default.
				result = Integer.parseInt(stringValue);
			}
			catch (NumberFormatException e)
			{
				// nothing to do
			}
			return result;
		}
	}
	
	public static long getLongProperty(String key, HashMap<String, String> enginePropertiesMap, long defaultValue)
	{
		String stringValue = getStringProperty(key, enginePropertiesMap, null);
		if (stringValue == null)
		{
			// config not found
			return defaultValue;
		}
		else
		{
			long result = defaultValue;
			try
			{
				result = Long.parseLong(stringValue);
			}
			catch (NumberFormatException e)
			{
				// nothing to do
			}
			return result;
		}
	}
	
	public static String getStringProperty(String key, HashMap<String, String> enginePropertiesMap, String defaultValue)
	{
		// A key mapped to null is treated the same as a missing key; the map itself must not be
		// null.
		String result = enginePropertiesMap.get(key);
		if (result != null)
		{
			return result;
		}
		else
		{
			return defaultValue;
		}
	}
}
