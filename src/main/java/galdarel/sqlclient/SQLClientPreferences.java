package galdarel.sqlclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import galdarel.db.ConnectionData;

/**
 * The application's settings, kept in sqlclient.properties in the installed folder: the saved
 * connections as connection.ID.NAME (NAME as in the connection element, IDs counting from 1, and
 * "filters" for the data object filters, regular expressions on table names split by whitespace),
 * and the commands' saved default values as DATACLASS.ATTRIBUTE.
 */
public class SQLClientPreferences extends Properties {
	private File file;

	public SQLClientPreferences() {
		try {
			// The file sits beside the jar, or beside the classes folder. toURI keeps escaped
			// characters such as spaces from breaking the path.
			File installedDir = new File(SQLClientPreferences.class.getProtectionDomain().getCodeSource()
					.getLocation().toURI()).getParentFile();
			file = new File(installedDir, "sqlclient.properties");
			// A missing file means empty settings; the file is created on the first save.
			if (file.exists()) {
				FileInputStream in = new FileInputStream(file);
				try {
					load(in);
				} finally {
					in.close();
				}
			}
		} catch (Exception e) {
			// Wrapped unchecked, so constructing SQLClient fails with it.
			throw new RuntimeException(e);
		}
	}

	// the folder that holds the application's classes folder or jar
	public File getApplicationInstalledDir() {
		return file.getParentFile();
	}

	public void save() {
		try {
			// Overwrites the whole file with every property held in memory.
			FileOutputStream out = new FileOutputStream(file);
			try {
				store(out, "SQLClient settings");
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	// the ID saved under the name, or the first free one
	private int lookupConnectionId(String connectionName) {
		// IDs must have no gaps, because the scan stops at the first unused ID. With "a" at 1 and
		// "b" at 2, "b" gives 2 and "c" gives 3.
		int id = 1;
		while (getProperty("connection." + id + ".name") != null
				&& !getProperty("connection." + id + ".name").equals(connectionName)) {
			id++;
		}
		return id;
	}

	public Integer findConnectionId(String connectionName) {
		int id = lookupConnectionId(connectionName);
		// Null when the scan stopped at a free ID.
		return getProperty("connection." + id + ".name") == null ? null : new Integer(id);
	}

	public Integer saveConnection(ConnectionData connectionData) {
		// A name that is already saved is overwritten in place; a new name takes the next free ID.
		int id = lookupConnectionId(connectionData.getConnectionName());
		String prefix = "connection." + id + ".";
		// Properties rejects null values, so every field must be set or this throws
		// NullPointerException.
		setProperty(prefix + "name", connectionData.getConnectionName());
		setProperty(prefix + "object_mgr_class_name", connectionData.getDataObjectManagerClassName());
		setProperty(prefix + "jdbc_driver_class_name", connectionData.getDriverClassName());
		setProperty(prefix + "url", connectionData.getURL());
		setProperty(prefix + "user_name", connectionData.getUserName());
		setProperty(prefix + "password", connectionData.getPassword());
		setProperty(prefix + "auto_commit", String.valueOf(connectionData.isAutoCommit()));
		setProperty(prefix + "read_only", String.valueOf(connectionData.isReadOnly()));
		save();
		return new Integer(id);
	}

	public ConnectionData getConnectionData(Integer id) {
		String prefix = "connection." + id + ".";
		ConnectionData connectionData = new ConnectionData();
		connectionData.setConnectionName(getProperty(prefix + "name"));
		connectionData.setDataObjectManagerClassName(getProperty(prefix + "object_mgr_class_name"));
		connectionData.setDriverClassName(getProperty(prefix + "jdbc_driver_class_name"));
		connectionData.setURL(getProperty(prefix + "url"));
		connectionData.setUserName(getProperty(prefix + "user_name"));
		connectionData.setPassword(getProperty(prefix + "password"));
		// A missing auto_commit reads as true, matching the default in ConnectionData. A missing
		// read_only reads as false.
		connectionData.setAutoCommit(Boolean.valueOf(getProperty(prefix + "auto_commit", "true")).booleanValue());
		connectionData.setReadOnly(Boolean.valueOf(getProperty(prefix + "read_only")).booleanValue());
		return connectionData;
	}

	public String getDataObjectFilters(Integer id) {
		// saveConnection never writes this key, so the filters survive when a connection is saved
		// again under the same name.
		return getProperty("connection." + id + ".filters", "");
	}
}
