/*
 * Describes one named value: its label, type, whether it is required, its access, its optional
 * string length limit and its display hints. The setters return the attribute itself so that calls
 * can be chained after construction.
 */
package galdarel.db.attribute;

public class Attribute implements Cloneable {
	private String name;
	private String label;
	private AttributeType type;
	private boolean required;
	private AttributeAccess access;
	private StringLengthConstraints constraints;
	/**
	 * Every attribute starts out visible, and its preferred width starts at 0 until it is set.
	 */
	private boolean visible = true;
	private int preferredWidth;

	public Attribute(String name, String label, AttributeType type, boolean required) {
		// The shorter constructors pass down RW access and then no constraints, so every path ends
		// in the full constructor.
		this(name, label, type, required, AttributeAccess.RW);
	}

	public Attribute(String name, String label, AttributeType type, boolean required, AttributeAccess access) {
		this(name, label, type, required, access, null);
	}

	public Attribute(String name, String label, AttributeType type, boolean required, AttributeAccess access,
			StringLengthConstraints constraints) {
		this.name = name;
		this.label = label;
		this.type = type;
		this.required = required;
		this.access = access;
		this.constraints = constraints;
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

	public AttributeType getType() {
		return type;
	}

	public boolean isRequired() {
		return required;
	}

	public StringLengthConstraints getConstraints() {
		// This is null when no length limit was given.
		return constraints;
	}

	public boolean isVisible() {
		return visible;
	}

	// Invisible attributes are not saved as default values.
	public Attribute setVisible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public Attribute setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
		return this;
	}

	public Attribute copy() {
		try {
			// The clone is shallow, so the copy shares the type, access and constraints objects
			// with the original.
			return (Attribute) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}
}
