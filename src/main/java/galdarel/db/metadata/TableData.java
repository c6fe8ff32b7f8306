/*
 * Identifies a database table by its name.
 */
package galdarel.db.metadata;

public class TableData {
	private String name;

	public TableData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
