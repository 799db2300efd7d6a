// Stand-alone stand-in for the portal host: the preferences of one portlet for one user, in memory.
package com.obviro.nva.standalone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.portlet.PortletPreferences;

/**
 * Portlet preferences kept in memory by the stand-alone portal. A value set is seen at once; store
 * has nothing more to write. No key is read-only.
 */
public class StandAlonePreferences implements PortletPreferences {

	/**
	 * Plain portlet threads can read and write without a lock. This map takes no null value, which
	 * is why a null value removes the key instead.
	 */
	private final Map<String, String[]> values = new ConcurrentHashMap<String, String[]>();

	public boolean isReadOnly(String key) {
		return false;
	}

	public String getValue(String key, String def) {
		String[] v = values.get(key);
		return v != null && v.length > 0 && v[0] != null ? v[0] : def;
	}

	public String[] getValues(String key, String[] def) {
		String[] v = values.get(key);
		// The caller gets a copy, so changing the returned array leaves the stored values as they
		// are.
		return v != null ? v.clone() : def;
	}

	/** A null value removes the key, as if reset. */
	public void setValue(String key, String value) {
		setValues(key, value != null ? new String[] { value } : null);
	}

	/** A null array removes the key, as if reset. */
	public void setValues(String key, String[] v) {
		if (v == null) {
			values.remove(key);
		} else {
			// A copy is stored, so later changes to the caller's array do not show here.
			values.put(key, v.clone());
		}
	}

	public Enumeration<String> getNames() {
		// This is a snapshot of the names, so keys set or reset while enumerating do not change
		// it.
		return Collections.enumeration(new ArrayList<String>(values.keySet()));
	}

	public Map<String, String[]> getMap() {
		return Collections.unmodifiableMap(new HashMap<String, String[]>(values));
	}

	public void reset(String key) {
		values.remove(key);
	}

	public void store() {
		// every value is kept as soon as it is set
	}
}
