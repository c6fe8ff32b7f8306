package galdarel.sqlclient;

public class Main {
	private static SQLClient application;

	// Batch mode, the one mode there is, opens no window: commands run in the application's context.
	public static void main(String[] args) {
		application = new SQLClient();
	}

	public static SQLClient getApplication() {
		return application;
	}

	public static void cleanupApplication() {
		if (application != null) {
			// The request connection is closed before the application is dropped, so the JDBC
			// connection is not left open.
			SQLClient.closeRequestDbConnection(application.getCommandContext());
			application = null;
		}
	}
}
