/*
 * Pins how FrameworkWrapper's typed lookups read a property map. Parsable text is returned as its
 * value, while a missing key or text that does not parse gives the caller's default.
 */
package com.hg.coreframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.HashMap;

import org.junit.Test;

public class FrameworkWrapperTest
{
	@Test
	public void lookupsParseTheValueOrFallBackToTheDefault()
	{
		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("level", "12");
		properties.put("scale", "abc");
		properties.put("music", "yes");
		properties.put("seed", "12.5");

		assertEquals(12, FrameworkWrapper.getIntegerProperty("level", properties, 3));
		assertEquals(3, FrameworkWrapper.getIntegerProperty("missing", properties, 3));
		assertEquals(1.5f, FrameworkWrapper.getFloatProperty("scale", properties, 1.5f), 0f);
		// "12.5" is not a whole number, so the long lookup falls back to 7.
		assertEquals(7L, FrameworkWrapper.getLongProperty("seed", properties, 7L));
		// Any text but "true" is false, not the default.
		assertFalse(FrameworkWrapper.getBooleanProperty("music", properties, true));
		assertEquals("fallback", FrameworkWrapper.getStringProperty("missing", properties, "fallback"));
	}
}
