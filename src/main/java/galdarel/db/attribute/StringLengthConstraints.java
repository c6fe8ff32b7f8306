/*
 * Holds the most characters a string attribute may have.
 */
package galdarel.db.attribute;

public class StringLengthConstraints {
	private int maxLength;

	public StringLengthConstraints(int maxLength) {
		this.maxLength = maxLength;
	}

	public int getMaxLength() {
		return maxLength;
	}
}
