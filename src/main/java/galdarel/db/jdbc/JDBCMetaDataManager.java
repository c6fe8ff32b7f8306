package galdarel.db.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import galdarel.db.metadata.TableData;

/**
 * Reads the metadata of one open JDBC connection.
 */
public class JDBCMetaDataManager {
	private Connection connection;

	public JDBCMetaDataManager(Connection connection) {
		this.connection = connection;
	}

	public Connection getConnection() {
		return connection;
	}

	public List getTables(String catalog, String schema, String tableNamePattern, String[] types) throws SQLException {
		List tables = new ArrayList();
		// A null catalog or schema does not narrow the search. The pattern takes the SQL wildcards
		// % and _.
		ResultSet rs = connection.getMetaData().getTables(catalog, schema, tableNamePattern, types);
		try {
			while (rs.next()) {
				tables.add(new TableData(rs.getString("TABLE_NAME")));
			}
		} finally {
			// The result set is closed even when reading fails.
			rs.close();
		}
		return tables;
	}

	// the names of the tables that the table references by foreign key
	public List getReferencedTableNames(String tableName) throws SQLException {
		// With a null catalog and schema, tables of the same name in several schemas have their
		// keys merged.
		return readTableNames(connection.getMetaData().getImportedKeys(null, null, tableName), "PKTABLE_NAME");
	}

	// the names of the tables that reference the table by foreign key
	public List getDependentTableNames(String tableName) throws SQLException {
		return readTableNames(connection.getMetaData().getExportedKeys(null, null, tableName), "FKTABLE_NAME");
	}

	private List readTableNames(ResultSet rs, String columnName) throws SQLException {
		List names = new ArrayList();
		try {
			while (rs.next()) {
				String name = rs.getString(columnName);
				// A table linked by several keys or key columns is listed once.
				if (!names.contains(name)) {
					names.add(name);
				}
			}
		} finally {
			rs.close();
		}
		return names;
	}
}
