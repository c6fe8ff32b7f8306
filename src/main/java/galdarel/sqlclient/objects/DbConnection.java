package galdarel.sqlclient.objects;

import galdarel.db.DataClass;
import galdarel.db.DataObject;
import galdarel.db.DefaultDataClass;
import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.AttributeType;

/**
 * A database connection as the application holds it; the ID is that of the saved connection.
 */
public class DbConnection extends DataObject {
	/**
	 * Attribute names, used as the keys for this object's values.
	 */
	public static final String ID = "ID";
	public static final String NAME = "NAME";

	/**
	 * One shared class description for all connections.
	 */
	public static final DataClass DATA_CLASS = new DefaultDataClass("DbConnection", new Attribute[] {
		new Attribute(ID, "ID", AttributeType.INTEGER, false),
		new Attribute(NAME, "Name", AttributeType.STRING, true),
	});

	/**
	 * Every instance reports the same DATA_CLASS.
	 */
	public DataClass getDataClass() {
		return DATA_CLASS;
	}
}
