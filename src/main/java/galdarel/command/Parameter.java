/*
 * A command input, described the same way as a data attribute so that commands can be data
 * objects.
 */
package galdarel.command;

import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.AttributeAccess;
import galdarel.db.attribute.AttributeType;
import galdarel.db.attribute.StringLengthConstraints;

/**
 * A command attribute.
 */
public class Parameter extends Attribute {
	/**
	 * The access defaults to RW and the string length constraints to none, through the matching
	 * Attribute constructors.
	 */
	public Parameter(String name, String label, AttributeType type, boolean required) {
		super(name, label, type, required);
	}

	public Parameter(String name, String label, AttributeType type, boolean required, AttributeAccess access) {
		super(name, label, type, required, access);
	}

	public Parameter(String name, String label, AttributeType type, boolean required, AttributeAccess access,
			StringLengthConstraints constraints) {
		super(name, label, type, required, access, constraints);
	}
}
