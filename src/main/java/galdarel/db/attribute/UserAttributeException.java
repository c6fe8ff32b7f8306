/*
 * A user-fixable error that names the attribute it is about.
 */
package galdarel.db.attribute;

import galdarel.common.ApplicationUserException;

public class UserAttributeException extends ApplicationUserException {
	private String attrName;

	public UserAttributeException(String message, String attrName) {
		super(message);
		this.attrName = attrName;
	}

	public String getAttrName() {
		return attrName;
	}
}
