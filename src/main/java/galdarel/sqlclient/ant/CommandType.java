/*
 * Registers Command as a data object type named Command, so that attributes can hold Command
 * values.
 */
package galdarel.sqlclient.ant;

import galdarel.command.Command;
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
	
	public Class getValueClass() {
		return Command.class;
	}
}
