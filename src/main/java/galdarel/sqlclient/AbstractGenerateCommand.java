package galdarel.sqlclient;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import galdarel.codegen.CodeGenUtils;
import galdarel.codegen.template.TemplateContext;
import galdarel.codegen.template.TemplateService;
import galdarel.command.CommandContext;
import galdarel.command.Parameter;
import galdarel.db.ConnectionData;
import galdarel.db.DataClass;
import galdarel.db.DefaultDataClass;
import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.AttributeType;
import galdarel.db.attribute.DataObjectType;
import galdarel.db.jdbc.JDBCMetaDataManager;
import galdarel.db.metadata.TableData;
import galdarel.desktop.SwingCommandContext;

/**
 * Base of the commands that generate code from templates. Besides its attributes, a command holds
 * "connection_data" (ConnectionData), "return_code" (Boolean) and "file_path" (File).
 */
public abstract class AbstractGenerateCommand extends AbstractSQLClientCommand {
	/**
	 * No parameter is required. connection_data, return_code and file_path are held as values
	 * without attributes.
	 */
	private static final Attribute[] attrs = {
		new Parameter("db_connection_name", "DB Connection Name", AttributeType.STRING, false),
		new Parameter("table_name", "Table Name", AttributeType.STRING, false),
		new Parameter("project_name", "Project Name", AttributeType.STRING, false),
		new Parameter("author_name", "Author Name", AttributeType.STRING, false),
		new Parameter("header_text", "Header Text", AttributeType.STRING, false),
		new Parameter("file_name", "File Name", AttributeType.STRING, false),
	};

	/**
	 * Static and shared: calling addAttributes on it would add attributes for every command that
	 * uses it.
	 */
	public static final DataClass DATA_CLASS = new DefaultDataClass("AbstractGenerateCommand", attrs);

	public AbstractGenerateCommand(String name) {
		super(name);
	}

	public String getTableName() {
		return getString("table_name");
	}

	public String getProjectName() {
		return getString("project_name");
	}

	public String getAuthorName() {
		return getString("author_name");
	}

	public String getHeaderText() {
		return getString("header_text");
	}

	public ConnectionData getConnectionData() {
		return (ConnectionData) getValue("connection_data");
	}

	// The visible attributes' values are saved in the settings by data class name.
	protected void saveDefaultValues(CommandContext commandContext) {
		SQLClientPreferences preferences = getPreferences((SwingCommandContext) commandContext);
		Iterator iter = getDataClass().getAttributes().iterator();
		while (iter.hasNext()) {
			// The attribute is looked up through getAttribute, so overrides on this object, such
			// as hiding an attribute, take effect.
			Attribute attribute = getAttribute(((Attribute) iter.next()).getName());
			Object value = getValue(attribute.getName());
			// Data object values are skipped, since only their toString text would be kept.
			if (attribute.isVisible() && value != null && !(attribute.getType() instanceof DataObjectType)) {
				// The data class "X" and the attribute "table_name" give the key "X.table_name".
				preferences.setProperty(getDataClass().getName() + "." + attribute.getName(), value.toString());
			}
		}
		// Every property is written, including the connection entries.
		preferences.save();
	}

	protected void restoreDefaultValues(CommandContext commandContext) {
		SQLClientPreferences preferences = getPreferences((SwingCommandContext) commandContext);
		Iterator iter = getDataClass().getAttributes().iterator();
		while (iter.hasNext()) {
			Attribute attribute = getAttribute(((Attribute) iter.next()).getName());
			String value = preferences.getProperty(getDataClass().getName() + "." + attribute.getName());
			// Only visible attributes with a saved value are set. The others keep their current
			// values.
			if (attribute.isVisible() && value != null) {
				// The saved text is parsed: "true" becomes Boolean.TRUE and "12" becomes 12. A bad
				// integer throws NumberFormatException.
				setValue(attribute.getName(), attribute.getType().convert(value));
			}
		}
	}

	/**
	 * Adds the tables that the given ones reference by foreign key, again and again, and with
	 * includeDependentTables the tables that reference them, and orders them so that a table comes
	 * after the tables it references.
	 */
	protected List findRelatedTables(JDBCMetaDataManager metaDataManager, List tables,
			Boolean includeDependentTables) throws Exception {
		List names = new ArrayList();
		Iterator iter = tables.iterator();
		while (iter.hasNext()) {
			names.add(((TableData) iter.next()).getName());
		}
		// the given tables and their dependents are searched for dependents
		Set dependentsSearched = new HashSet(names);
		Map references = new HashMap();
		// An index loop, because names grows inside it and the added names must be processed too.
		// addNewNames keeps each name once, so the loop ends.
		for (int ind = 0; ind < names.size(); ind++) {
			String name = (String) names.get(ind);
			List referenced = metaDataManager.getReferencedTableNames(name);
			references.put(name, referenced);
			addNewNames(names, referenced);
			// includeDependentTables must not be null. Dependents of tables that were only found
			// as referenced are not searched; otherwise tables that merely share a parent would be
			// pulled in.
			if (includeDependentTables.booleanValue() && dependentsSearched.contains(name)) {
				List dependents = metaDataManager.getDependentTableNames(name);
				dependentsSearched.addAll(dependents);
				addNewNames(names, dependents);
			}
		}

		List sorted = new ArrayList();
		Set visited = new HashSet();
		for (int ind = 0; ind < names.size(); ind++) {
			// Every name got a references entry in the first loop. Given ORDERS, which references
			// CUSTOMER, the result is CUSTOMER, ORDERS.
			sortTable((String) names.get(ind), references, visited, sorted);
		}
		// The result holds new TableData objects, not the ones given.
		return sorted;
	}

	private static void addNewNames(List names, List newNames) {
		Iterator iter = newNames.iterator();
		while (iter.hasNext()) {
			Object name = iter.next();
			// First-seen order is kept, and the sort uses it for tables that do not depend on each
			// other.
			if (!names.contains(name)) {
				names.add(name);
			}
		}
	}

	// a table after the tables it references; a table met again on a cycle is taken as it stands
	private static void sortTable(String name, Map references, Set visited, List sorted) {
		// add returns false for a name already started, which stops cycles. If A and B reference
		// each other, sorting from A gives B, A. A table that references itself is also handled.
		if (visited.add(name)) {
			Iterator iter = ((List) references.get(name)).iterator();
			while (iter.hasNext()) {
				sortTable((String) iter.next(), references, visited, sorted);
			}
			sorted.add(new TableData(name));
		}
	}

	// A file name set by the user wins over the given one.
	protected void setFilePath(SwingCommandContext ctx, String folderName, String fileName) {
		// An empty file_name does not override the given name.
		if (!isValueEmpty("file_name")) {
			fileName = getString("file_name");
		}
		setValue("file_path", new File(folderName, fileName));
	}

	protected void setFilePathForClass(SwingCommandContext ctx, String folderName, String packageName,
			String className) {
		// The package "a.b", the folder "src" and the class "Foo" give src/a/b/Foo.java, unless
		// file_name is set.
		setFilePath(ctx, new File(folderName, packageName.replace('.', File.separatorChar)).getPath(),
				className + ".java");
	}

	public File getFilePath() {
		return (File) getValue("file_path");
	}

	protected TemplateService createTemplateService(SwingCommandContext ctx) {
		// A new service means Velocity is initialized again for each generation.
		return new TemplateService();
	}

	// The template file as given, else the resource of that name beside the command's class.
	protected String evaluateTemplate(SwingCommandContext ctx, TemplateService ts, TemplateContext context,
			File templateFile) throws Exception {
		// The file is read if it exists; otherwise only its name is looked up as a resource in the
		// command class's package. A missing resource leaves in null, which fails when the reader
		// is built.
		InputStream in = templateFile.exists() ? new FileInputStream(templateFile)
				: getClass().getResourceAsStream(templateFile.getName());
		// Templates are read as UTF-8, whatever the platform default is.
		Reader reader = new InputStreamReader(in, "UTF-8");
		try {
			return evaluateTemplate(ctx, ts, context, reader);
		} finally {
			// Closing the reader also closes the stream under it.
			reader.close();
		}
	}

	protected String evaluateTemplate(SwingCommandContext ctx, TemplateService ts, TemplateContext context,
			Reader reader) throws Exception {
		return ts.evaluate(context, reader);
	}

	protected CodeGenUtils getCodeGenHelper(SwingCommandContext ctx) {
		return new CodeGenUtils();
	}

	// Batch mode has no window: the code is returned when "return_code" is set, else printed.
	protected Object displayGeneratedCode(SwingCommandContext ctx, String type, String fileName, String title,
			String code) {
		// Boolean.TRUE.equals treats a missing return_code as false.
		if (Boolean.TRUE.equals(getBoolean("return_code"))) {
			return code;
		}
		System.out.println(code);
		// NO_RESULT is null.
		return NO_RESULT;
	}
}
