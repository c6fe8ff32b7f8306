package galdarel.desktop;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import galdarel.command.CommandContext;
import galdarel.db.jdbc.JDBCMetaDataManager;
import galdarel.sqlclient.SQLClient;
import galdarel.sqlclient.objects.DbConnection;

/**
 * The context commands run in: the application, its request connection with the metadata manager
 * of that connection, and the cached data object filters (patterns on table names).
 */
public class SwingCommandContext implements CommandContext {
	private SQLClient application;
	private DbConnection requestDbConnection;
	private JDBCMetaDataManager metaDataManager;
	/**
	 * Starts empty, so no table is filtered out until filters are cached.
	 */
	private List dataObjectFilters = new ArrayList();

	public SwingCommandContext(SQLClient application) {
		this.application = application;
	}

	public SQLClient getApplication() {
		return application;
	}

	public DbConnection getRequestDbConnection() {
		return requestDbConnection;
	}

	public JDBCMetaDataManager getMetaDataManager() {
		return metaDataManager;
	}

	/**
	 * The connection and its metadata manager are set together, and closeRequestDbConnection
	 * clears both.
	 */
	public void setRequestDbConnection(DbConnection requestDbConnection, JDBCMetaDataManager metaDataManager) {
		this.requestDbConnection = requestDbConnection;
		this.metaDataManager = metaDataManager;
	}

	public List getDataObjectFilters() {
		return dataObjectFilters;
	}

	public void setDataObjectFilters(List dataObjectFilters) {
		this.dataObjectFilters = dataObjectFilters;
	}

	public Logger getLogger() {
		// The same named logger comes back on every call.
		return Logger.getLogger("galdarel.sqlclient");
	}
}
