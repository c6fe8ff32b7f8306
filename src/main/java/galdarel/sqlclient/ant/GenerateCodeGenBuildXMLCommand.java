/*
 * Builds an Ant build XML file that runs a chosen code generation command over a set of database
 * tables. execute resolves the target command and then picks tables from one of three sources: the
 * hidden table name, a comma-separated list, or a metadata query by catalog, schema and pattern.
 * It can expand those tables with related ones, fills a Velocity template context and evaluates
 * CodeGenBuildXMLTemplate.vm. The output path is set before evaluation, so the shown result
 * carries that file name.
 */
package galdarel.sqlclient.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import galdarel.codegen.template.DefaultTemplateContext;
import galdarel.codegen.template.TemplateContext;
import galdarel.codegen.template.TemplateService;
import galdarel.command.CommandContext;
import galdarel.command.Parameter;
import galdarel.common.Utils;
import galdarel.db.DataClass;
import galdarel.db.DefaultDataClass;
import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.AttributeAccess;
import galdarel.db.attribute.AttributeType;
import galdarel.db.jdbc.JDBCMetaDataManager;
import galdarel.db.metadata.TableData;
import galdarel.desktop.SwingCommandContext;
import galdarel.sqlclient.AbstractGenerateCommand;
import galdarel.sqlclient.AbstractSQLClientCommand;
import galdarel.sqlclient.SQLClientPreferences;

/**
 * Generate XML build file for ant build tool for code generation. 
 */
public class GenerateCodeGenBuildXMLCommand extends AbstractGenerateCommand {
	/**
	 * Attribute keys that execute reads through getString and getBoolean; the list key holds
	 * comma-separated table names.
	 */
	public static final String DB_CATALOG_NAME = "db_catalog_name";
	public static final String DB_SCHEMA_NAME = "db_schema_name";
	public static final String DB_TABLE_NAME_PATTERN = "db_table_name_pattern";
	public static final String DB_TABLE_NAME_LIST = "db_table_name_list";
	public static final String PERFORM_TOPOLOGICAL_SORT = "perform_topological_sort";
	public static final String INCLUDE_DEPENDENT_TABLES = "include_dependent_tables";
	public static final String TARGET_COMMAND = "target_command";

	/**
	 * Parameters added to the inherited ones; the target command uses CommandType, so its value is
	 * a Command rather than text.
	 */
	private static final Attribute[] attrs = {
		// inherits other attributes
		new Parameter(DB_CATALOG_NAME, "DB Catalog Name", AttributeType.STRING, false, AttributeAccess.RW),
		new Parameter(DB_SCHEMA_NAME, "DB Schema Name", AttributeType.STRING, false, AttributeAccess.RW),
		new Parameter(DB_TABLE_NAME_PATTERN, "DB Table Name Pattern", AttributeType.STRING, false, AttributeAccess.RW),
		new Parameter(DB_TABLE_NAME_LIST, "DB Table Name List", AttributeType.STRING, false, AttributeAccess.RW),
		new Parameter(PERFORM_TOPOLOGICAL_SORT, "Perform Topological Sort", AttributeType.BOOLEAN, false, AttributeAccess.RW),
		new Parameter(INCLUDE_DEPENDENT_TABLES, "Include Dependent Tables", AttributeType.BOOLEAN, false, AttributeAccess.RW),
		new Parameter(TARGET_COMMAND, "Target Command", new CommandType(), true, AttributeAccess.RW),
	};

	/**
	 * Parameter table returned by getDataClass: the attributes above plus those of
	 * AbstractGenerateCommand.DATA_CLASS.
	 */
	public static final DataClass DATA_CLASS = new DefaultDataClass(
			"GenerateCodeGenBuildXMLCommand", attrs)
			.addAttributes(AbstractGenerateCommand.DATA_CLASS)
			.allowSelectOnly();

	public GenerateCodeGenBuildXMLCommand() {
        super("Generate Ant Build XML File"); //$NON-NLS-1$
        // do not allow to save the table name for code generation
        override(getAttribute("table_name").copy().setVisible(false));
	}

	public final DataClass getDataClass() {
		return DATA_CLASS;
	}

	/**
	 * Resolves the tables, fills the template context and shows the generated XML; the context
	 * must be a SwingCommandContext, or the first cast fails.
	 */
	public final Object execute(CommandContext commandContext) throws Exception {
        SwingCommandContext ctx = (SwingCommandContext) commandContext;
        SQLClientPreferences preferences = getPreferences(ctx);
        saveDefaultValues(ctx);

        String tableName = getTableName();
        String projectName = getProjectName();
        String authorName = getAuthorName();
        // The chosen command must be an AbstractGenerateCommand, or this cast fails; its class
        // name and name feed the template and the output file name.
        AbstractGenerateCommand command = 
			(AbstractGenerateCommand) getValue(TARGET_COMMAND);
        String commandClassName = command.getClass().getName();
        String commandName = command.getName();
		List tables = null;
		// Table sources are tried in order: the hidden single table name, then the name list, then
		// the metadata query further down.
		if (!Utils.isEmpty(tableName))	{
			tables = new ArrayList();
			tables.add(new TableData(tableName));
		}
		else if (!isValueEmpty(DB_TABLE_NAME_LIST))	{
			tables = new ArrayList();
			String tableNameList = getString(DB_TABLE_NAME_LIST);
	        // Splits on commas and trims each name, e.g. "orders, items" gives orders and items;
	        // StringTokenizer skips empty tokens, so "a,,b" yields two tables.
	        StringTokenizer st = new StringTokenizer(tableNameList, ",");
	        while (st.hasMoreTokens())	{
	           	tables.add(new TableData(st.nextToken().trim()));
	        }
		}
		
		JDBCMetaDataManager metaDataManager = getMetaDataManager(ctx);

		boolean topologicalSortAllowed = true;
	 	// Reached when neither a name nor a list was given, or when the list held only commas.
	 	if (tables == null || tables.isEmpty())	{
	 		String catalog = getString(DB_CATALOG_NAME);
	 		String schema = getString(DB_SCHEMA_NAME);
	 		String tableNamePattern = getString(DB_TABLE_NAME_PATTERN);
	  		String[] types = new String[]{"TABLE"};
	 		// Only objects of type TABLE are requested; the catalog, schema and pattern values go
	 		// to the query as given, null included.
	 		tables = metaDataManager.getTables(catalog, schema, tableNamePattern, types);
	 		// Subclass tables are filtered out only when no pattern was given; an explicit pattern
	 		// keeps every match.
	 		if (tableNamePattern == null)	{
		 		// filter out sub-class tables
		 		tables = AbstractSQLClientCommand.filterDataObjects(ctx, tables);
	 		}
	 		// With no matches, a single table named dummy_table_name keeps the template's table
	 		// list non-empty, and sorting is skipped for it.
	 		if (tables.isEmpty())	{
	 			topologicalSortAllowed = false;
	 			tables = new ArrayList();
	 			tables.add(new TableData("dummy_table_name"));
	 			System.out.println("Warning: No matching tables found for given table pattern \"" + tableNamePattern + "\".");
	 		}
	 	}
	 	// Runs for tables from every source except that fallback; dependent tables default to off
	 	// when the value is null.
	 	if (topologicalSortAllowed)	{
	 		Boolean performTopologicalSort = getBoolean(PERFORM_TOPOLOGICAL_SORT);
	 		Boolean includeDependentTables = getBoolean(INCLUDE_DEPENDENT_TABLES);
	 		// default for this is TRUE
			if (performTopologicalSort == null)	{
				performTopologicalSort = new Boolean(true);
			}
			if (performTopologicalSort.booleanValue())	{
				if (includeDependentTables == null)	{
					includeDependentTables = new Boolean(false);
				}
		 		// findRelatedTables replaces the list, so the template sees the sorted and
		 		// possibly enlarged set.
		 		tables = findRelatedTables(metaDataManager, tables, includeDependentTables);
			}
		}
		
		// Sets the output path before evaluation, e.g. a target command named GenerateDAO gives
		// GenerateDAO.build.xml in the ant folder; the display call at the end reads this name
		// back through getFilePath.
		setFilePath(ctx, "ant", commandName + ".build.xml");
		TemplateService ts = createTemplateService(ctx);
		TemplateContext templateContext = new DefaultTemplateContext();
        // velocity variables
        templateContext.put("projectName", projectName);
        templateContext.put("authorName", authorName);
        templateContext.put("headerText", getHeaderText());
        // The key here is installedDir, while the skeleton project command puts the same
        // preference under installDir.
        templateContext.put("installedDir", preferences.getApplicationInstalledDir());
        templateContext.put("dbConnectionName",
        		getString("db_connection_name"));
        templateContext.put("connectionData", getConnectionData());

        templateContext.put("commandClassName", commandClassName);
        templateContext.put("commandName", commandName);
        // Both the command object and its class name are exposed, so the template can read the
        // target's own values as well as name its class.
        templateContext.put("command", command);
        templateContext.put("tables", tables);
        templateContext.put("date", new Date());
        templateContext.put("codeGen", getCodeGenHelper(ctx));
        // Velocity treats $ as the start of a reference, so templates can emit a literal dollar
        // through this variable, e.g. ${dollar}{basedir} for an Ant property.
        templateContext.put("dollar", "$");

        // locate template file
        File templateFile = new File("CodeGenBuildXMLTemplate.vm");
        String generatedCode = evaluateTemplate(ctx, ts, 
        		templateContext, templateFile);
        // Returns whatever displayGeneratedCode gives for the XML text, titled with the file name
        // set earlier.
        return displayGeneratedCode(ctx, "xml", getFilePath().getName(), 
        		"[Build XML]", generatedCode);
	}

	// *************************************************************
    // Support methods
    // *************************************************************

	protected final void saveDefaultValues(CommandContext commandContext) {
		// Narrows the context to SwingCommandContext before delegating; any other context type
		// fails the cast.
		SwingCommandContext ctx = (SwingCommandContext) commandContext;
		super.saveDefaultValues(ctx);
	}

	/**
	 * Same narrowing as saveDefaultValues before delegating to the superclass.
	 */
	protected final void restoreDefaultValues(CommandContext commandContext) {
		SwingCommandContext ctx = (SwingCommandContext) commandContext;
		super.restoreDefaultValues(ctx);
	}
}
