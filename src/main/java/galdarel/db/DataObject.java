/*
 * Values are kept by name in a map. Attribute lookups check the object's own overrides before they
 * fall back to its data class, so one object can change an attribute without touching the class
 * that other objects share.
 */
package galdarel.db;

import java.util.HashMap;
import java.util.Map;

import galdarel.db.attribute.Attribute;

/**
 * Named values described by a data class. Values can also be held under names that have no
 * attribute.
 */
public abstract class DataObject implements Cloneable {
	private Map values = new HashMap();
	private Map overriddenAttributes = new HashMap();

	public abstract DataClass getDataClass();

	public Attribute getAttribute(String name) {
		// An override put in under the same name replaces the class's attribute for this object
		// only.
		Attribute attribute = (Attribute) overriddenAttributes.get(name);
		return attribute != null ? attribute : getDataClass().getAttribute(name);
	}

	public void override(Attribute attribute) {
		overriddenAttributes.put(attribute.getName(), attribute);
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public void setValue(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		// Throws ClassCastException if the value under the name is not a String. The same holds
		// for the Boolean and Integer getters.
		return (String) getValue(name);
	}

	public Boolean getBoolean(String name) {
		return (Boolean) getValue(name);
	}

	public Integer getInteger(String name) {
		return (Integer) getValue(name);
	}

	public boolean isValueEmpty(String name) {
		Object value = getValue(name);
		// Both a missing value and "" count as empty.
		return value == null || "".equals(value);
	}

	public void clearValue(String name) {
		values.remove(name);
	}

	// The copy has its own values.
	public DataObject copy() {
		try {
			DataObject copy = (DataObject) clone();
			// The clone is shallow, so without a new map the copy and the original would write
			// into one value map.
			copy.values = new HashMap(values);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
