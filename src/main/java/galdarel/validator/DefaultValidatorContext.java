/*
 * Holds the error list for one validation run, along with the command context it was made for.
 */
package galdarel.validator;

import java.util.ArrayList;
import java.util.List;

import galdarel.command.CommandContext;

public class DefaultValidatorContext implements ValidatorContext {
	private CommandContext commandContext;
	/**
	 * getErrors hands out this list itself, so validators add errors straight into it.
	 */
	private List errors = new ArrayList();

	public DefaultValidatorContext(CommandContext commandContext) {
		this.commandContext = commandContext;
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	public List getErrors() {
		return errors;
	}
}
