/*
 * Holds a data class's attributes in a growable list that is searched by name.
 */
package galdarel.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import galdarel.db.attribute.Attribute;

public class DefaultDataClass implements DataClass {
	private String name;
	private List attributes;
	private boolean selectOnly;

	public DefaultDataClass(String name, Attribute[] attributes) {
		this.name = name;
		// The array is copied into an ArrayList because the list from Arrays.asList has a fixed
		// size and addAll on it would fail.
		this.attributes = new ArrayList(Arrays.asList(attributes));
	}

	public String getName() {
		return name;
	}

	/**
	 * The list returned is the one the class holds, so changes to it change the class.
	 */
	public List getAttributes() {
		return attributes;
	}

	/**
	 * This is a linear search. If two attributes share a name, the first one wins, and null is
	 * returned when none matches.
	 */
	public Attribute getAttribute(String name) {
		Iterator iter = attributes.iterator();
		while (iter.hasNext()) {
			Attribute attribute = (Attribute) iter.next();
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	// appends the inherited attributes
	public DataClass addAttributes(DataClass dataClass) {
		attributes.addAll(dataClass.getAttributes());
		return this;
	}

	// marks the class as read-only
	public DataClass allowSelectOnly() {
		selectOnly = true;
		return this;
	}
}
