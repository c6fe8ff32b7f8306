/*
 * A closed set of access modes. The private constructor means RW is the only instance.
 */
package galdarel.db.attribute;

public final class AttributeAccess {
	public static final AttributeAccess RW = new AttributeAccess();

	private AttributeAccess() {
	}
}
