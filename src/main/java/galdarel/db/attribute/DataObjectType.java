package galdarel.db.attribute;

/**
 * Type of attributes whose values are data objects; subclasses name the value class.
 */
public abstract class DataObjectType extends AttributeType {
	/**
	 * saveDefaultValues skips attributes of this type.
	 */
	public DataObjectType() {
	}
}
