/*
 * A named action that keeps its inputs as data object values and runs against a command context.
 */
package galdarel.command;

import galdarel.db.DataObject;

public abstract class Command extends DataObject {
	/**
	 * Returned by execute when a command has nothing to hand back.
	 */
	public static final Object NO_RESULT = null;

	private String name;

	public Command(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract Object execute(CommandContext commandContext) throws Exception;
}
