/*
 * Holds the settings for one database connection: the JDBC driver and URL, the login, the class
 * that reads the connection's metadata, and the commit and read-only flags to apply when
 * connecting.
 */
package galdarel.db;

public class ConnectionData {
	private String connectionName;
	/**
	 * Names a class that is built by reflection with the open Connection as its one constructor
	 * argument.
	 */
	private String dataObjectManagerClassName;
	private String driverClassName;
	private String url;
	private String userName;
	private String password;
	/**
	 * A new connection commits each statement on its own unless this is turned off. It is
	 * read-only only when readOnly is set.
	 */
	private boolean autoCommit = true;
	private boolean readOnly;

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getDataObjectManagerClassName() {
		return dataObjectManagerClassName;
	}

	public void setDataObjectManagerClassName(String dataObjectManagerClassName) {
		this.dataObjectManagerClassName = dataObjectManagerClassName;
	}

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getURL() {
		return url;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
}
