/*
 * The base of the application's commands. It reaches the settings and the metadata manager through
 * the command context, and removes tables that the cached filters exclude.
 */
package galdarel.sqlclient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import galdarel.command.Command;
import galdarel.db.jdbc.JDBCMetaDataManager;
import galdarel.db.metadata.TableData;
import galdarel.desktop.SwingCommandContext;

public abstract class AbstractSQLClientCommand extends Command {
	public AbstractSQLClientCommand(String name) {
		super(name);
	}

	protected SQLClientPreferences getPreferences(SwingCommandContext ctx) {
		return ctx.getApplication().getPreferences();
	}

	// the metadata manager of the request connection
	protected JDBCMetaDataManager getMetaDataManager(SwingCommandContext ctx) {
		return ctx.getMetaDataManager();
	}

	// the tables whose names match none of the cached data object filters
	public static List filterDataObjects(SwingCommandContext ctx, List tables) {
		List filtered = new ArrayList();
		Iterator iter = tables.iterator();
		while (iter.hasNext()) {
			TableData table = (TableData) iter.next();
			boolean matches = false;
			Iterator filters = ctx.getDataObjectFilters().iterator();
			// The loop stops at the first filter that matches. An empty filter list keeps every
			// table.
			while (filters.hasNext() && !matches) {
				// matches() needs the whole table name to fit the pattern. For example, the filter
				// "TMP" drops the table TMP but keeps TMP_1.
				matches = ((Pattern) filters.next()).matcher(table.getName()).matches();
			}
			if (!matches) {
				filtered.add(table);
			}
		}
		return filtered;
	}
}
