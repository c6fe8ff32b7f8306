/*
 * The application: it holds its settings and one command context, and opens the request connection
 * from the data of a saved or given connection. Connecting loads the driver, opens the JDBC
 * connection, applies its flags, and builds the metadata manager by reflection. Only then is the
 * old request connection closed and the new one stored in the context, so the context holds at
 * most one connection.
 */
package galdarel.sqlclient;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import galdarel.common.ApplicationUserException;
import galdarel.common.Utils;
import galdarel.db.ConnectionData;
import galdarel.db.jdbc.JDBCMetaDataManager;
import galdarel.desktop.SwingCommandContext;
import galdarel.sqlclient.objects.DbConnection;

/**
 * The application: its settings, the context its commands run in, and the request connection.
 */
public class SQLClient {
	private SQLClientPreferences preferences = new SQLClientPreferences();
	private SwingCommandContext commandContext = new SwingCommandContext(this);

	public SwingCommandContext getCommandContext() {
		return commandContext;
	}

	public SQLClientPreferences getPreferences() {
		return preferences;
	}

	/**
	 * Replaces the context's filters with the connection's saved patterns, compiled once here so
	 * that filtering doesn't compile them for each table.
	 */
	public void cacheDataObjectFilters(SwingCommandContext ctx, Integer connectionId) {
		List filters = new ArrayList();
		// StringTokenizer splits on whitespace, so a pattern can't contain a space. A connection
		// with no saved filters gives an empty list. A pattern that isn't valid throws
		// PatternSyntaxException, and the old filters are then left in place.
		StringTokenizer st = new StringTokenizer(preferences.getDataObjectFilters(connectionId));
		while (st.hasMoreTokens()) {
			filters.add(Pattern.compile(st.nextToken()));
		}
		ctx.setDataObjectFilters(filters);
	}

	public static DbConnection getRequestDbConnection(SwingCommandContext ctx) {
		return ctx.getRequestDbConnection();
	}

	// With save, the connection is kept among the saved connections under its name.
	public static void overrideDatabaseConnection(SwingCommandContext ctx, ConnectionData connectionData,
			boolean save) throws Exception {
		// When the connection is not saved, the id stays null, and the DbConnection carries a null
		// ID.
		Integer id = null;
		if (save) {
			id = ctx.getApplication().getPreferences().saveConnection(connectionData);
		}
		connect(ctx, connectionData, id);
	}

	public static void overrideDatabaseConnection(SwingCommandContext ctx, String connectionName) throws Exception {
		SQLClientPreferences preferences = ctx.getApplication().getPreferences();
		Integer id = preferences.findConnectionId(connectionName);
		// An unknown name is an error the user can mend, so it is reported as an
		// ApplicationUserException.
		if (id == null) {
			throw new ApplicationUserException("Unknown database connection \"" + connectionName + "\".");
		}
		connect(ctx, preferences.getConnectionData(id), id);
	}

	private static void connect(SwingCommandContext ctx, ConnectionData connectionData, Integer id) throws Exception {
		// The driver is loaded by this class's loader, so that DriverManager lets this class use it.
		ClassLoader classLoader = SQLClient.class.getClassLoader();
		// forName with initialize set runs the driver's static initializer, which is where JDBC
		// drivers register themselves with DriverManager.
		Utils.lookupClass(classLoader, connectionData.getDriverClassName());
		Connection connection = DriverManager.getConnection(connectionData.getURL(),
				connectionData.getUserName(), connectionData.getPassword());
		connection.setAutoCommit(connectionData.isAutoCommit());
		connection.setReadOnly(connectionData.isReadOnly());
		// The manager class must have a public constructor that takes a Connection. A failure here
		// throws before the old connection is closed, and the new connection is not closed either.
		JDBCMetaDataManager metaDataManager = (JDBCMetaDataManager) Utils.lookupClass(classLoader,
				connectionData.getDataObjectManagerClassName()).getConstructor(new Class[] {Connection.class})
				.newInstance(new Object[] {connection});

		DbConnection dbConnection = new DbConnection();
		dbConnection.setValue(DbConnection.ID, id);
		dbConnection.setValue(DbConnection.NAME, connectionData.getConnectionName());
		// The old connection is closed only after the new one is ready, so a failed connect leaves
		// the previous request connection in use.
		closeRequestDbConnection(ctx);
		ctx.setRequestDbConnection(dbConnection, metaDataManager);
	}

	static void closeRequestDbConnection(SwingCommandContext ctx) {
		// The metadata manager is the context's only handle on the open Connection, so a null
		// manager means there is nothing to close.
		if (ctx.getMetaDataManager() != null) {
			try {
				ctx.getMetaDataManager().getConnection().close();
			} catch (SQLException e) {
				// A failed close is only logged. The context is still cleared below, so the
				// failure doesn't block later connections.
				ctx.getLogger().warning(Utils.getMessage(e));
			}
			ctx.setRequestDbConnection(null, null);
		}
	}
}
