/*
 * A type names a value class and converts raw values, such as text from the settings, into that
 * class.
 */
package galdarel.db.attribute;

public abstract class AttributeType {
	public static final AttributeType STRING = new BasicType("String", String.class);
	public static final AttributeType BOOLEAN = new BasicType("Boolean", Boolean.class);
	public static final AttributeType INTEGER = new BasicType("Integer", Integer.class);
	/**
	 * Directory names are kept as plain strings.
	 */
	public static final AttributeType DIR_NAME = new BasicType("Directory Name", String.class);

	public abstract String getName();

	public abstract Class getValueClass();

	// Values of the value class are kept; text is parsed for booleans and integers.
	public Object convert(Object value) {
		// Null passes through unchanged. So does a value that is already of the target class; for
		// example, an Integer given to INTEGER is returned as it is.
		if (value == null || getValueClass().isInstance(value)) {
			return value;
		}
		if (getValueClass() == Boolean.class) {
			// Boolean.valueOf gives true only for "true" in any case, after trimming. So " TRUE "
			// gives true, while "yes" or "1" gives false.
			return Boolean.valueOf(value.toString().trim());
		}
		if (getValueClass() == Integer.class) {
			// The text " 42 " is trimmed and gives 42. Text that is not a number, such as "abc",
			// throws NumberFormatException.
			return Integer.valueOf(value.toString().trim());
		}
		if (getValueClass() == String.class) {
			return value.toString();
		}
		throw new IllegalArgumentException("Cannot convert \"" + value + "\" to " + getName());
	}

	private static class BasicType extends AttributeType {
		private String name;
		private Class valueClass;

		BasicType(String name, Class valueClass) {
			this.name = name;
			this.valueClass = valueClass;
		}

		public String getName() {
			return name;
		}

		public Class getValueClass() {
			return valueClass;
		}
	}
}
