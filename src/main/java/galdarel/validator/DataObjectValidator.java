/*
 * Validates one data object: for each attribute its class declares, it adds a
 * UserAttributeException to the context's error list when a required value is empty or a value's
 * text is over its maximum length. Errors are only appended, never cleared, so callers check the
 * context's hasErrors afterwards.
 */
package galdarel.validator;

import java.util.Iterator;

import galdarel.db.DataObject;
import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.StringLengthConstraints;
import galdarel.db.attribute.UserAttributeException;

/**
 * Checks that the required attributes of a data object have values and that no value is longer
 * than its constraints allow.
 */
public class DataObjectValidator {
	private DataObject dataObject;

	private DataObjectValidator(DataObject dataObject) {
		this.dataObject = dataObject;
	}

	public static DataObjectValidator getValidator(DataObject dataObject) {
		return new DataObjectValidator(dataObject);
	}

	public void validate(ValidatorContext validatorContext) {
		Iterator iter = dataObject.getDataClass().getAttributes().iterator();
		while (iter.hasNext()) {
			// The attribute is looked up again on the object by the class attribute's name, and
			// its required flag and constraints are what get checked.
			Attribute attribute = dataObject.getAttribute(((Attribute) iter.next()).getName());
			String name = attribute.getName();
			StringLengthConstraints constraints = attribute.getConstraints();
			// The else-if gives each attribute at most one error, and an empty value never reaches
			// the length check.
			if (attribute.isRequired() && dataObject.isValueEmpty(name)) {
				validatorContext.getErrors().add(
						new UserAttributeException(attribute.getLabel() + " is required", name));
			}
			else if (constraints != null && !dataObject.isValueEmpty(name)
					&& dataObject.getValue(name).toString().length() > constraints.getMaxLength()) {
				// For a Name attribute with a maximum of 10 and a 12-character value, the message
				// is "Name is longer than 10 characters".
				validatorContext.getErrors().add(new UserAttributeException(attribute.getLabel()
						+ " is longer than " + constraints.getMaxLength() + " characters", name));
			}
		}
	}
}
