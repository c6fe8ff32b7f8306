package galdarel.sqlclient.ant;

import galdarel.db.attribute.DataObjectType;

/**
 * Data object type for command values.
 */
public class CommandType extends DataObjectType {
	public static final String NAME = "Command";
	
	public CommandType() {
	}

	public final String getName() {
		return NAME;
	}
	
	static Class commandClass;
	public Class getValueClass() {
		// The class is loaded by name on first use and cached in a static field; concurrent first
		// calls may each load it, which yields the same class.
		return commandClass == null ? (commandClass = loadClass("galdarel.command.Command")) : commandClass;
	}

	static Class loadClass(String className) {
		try	{
	    	return Class.forName(className);
		} catch (ClassNotFoundException e) {
			// A missing command class is treated as a linkage failure, so callers get an Error
			// rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
