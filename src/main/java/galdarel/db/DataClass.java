/*
 * The named list of attributes that describes the values of a data object.
 */
package galdarel.db;

import java.util.List;

import galdarel.db.attribute.Attribute;

public interface DataClass {
	String getName();

	List getAttributes();

	Attribute getAttribute(String name);

	DataClass addAttributes(DataClass dataClass);

	DataClass allowSelectOnly();
}
