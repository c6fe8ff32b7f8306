/*
 * Runs a code-generation command from an Ant build, either by handing off to another Ant file or
 * by creating a command class, filling its attributes from nested param elements and running it
 * against the SQLClient application's command context. Ant builds the nested param, iterator and
 * connection elements through the create methods before execute runs. execute starts SQLClient in
 * batch mode when none is running and shuts it down afterwards. generateCode builds and configures
 * the command, iterateExecuteCommand repeats it over an iterator's values, and executeCommand
 * picks the database connection, validates, runs, and writes or prints the output.
 */
package galdarel.sqlclient.ant;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

import galdarel.command.Command;
import galdarel.common.Utils;
import galdarel.db.ConnectionData;
import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.AttributeType;
import galdarel.db.attribute.UserAttributeException;
import galdarel.desktop.SwingCommandContext;
import galdarel.sqlclient.Main;
import galdarel.sqlclient.SQLClient;
import galdarel.sqlclient.objects.DbConnection;
import galdarel.validator.DataObjectValidator;
import galdarel.validator.DefaultValidatorContext;
import galdarel.validator.ValidatorContext;

public class GenerateTask extends Task
{
   /**
    * Command names from the command attribute and from command-typed parameter values are resolved
    * against this package through Utils.getFullClassName.
    */
   private static final String DEFAULT_COMMAND_PACKAGE_NAME = "galdarel.sqlclient.commands";

   /**
    * When non-empty, execute hands the whole run to this Ant file and target, and every generate
    * setting below is ignored.
    */
   private String antFile;
   private String target;

   public final void setAntFile(String antFile)
   {
      this.antFile = antFile;
   }

   public final void setTarget(String target)
   {
      this.target = target;
   }

   /**
    * Returns true when it ran the external Ant file, which tells execute to skip code generation
    * entirely; returns false when no file is set.
    */
   private boolean executeAntTask()
      throws BuildException
   {
      // If ant_file is specified, execute the task specified in that
      // file, so there is no need to perform the generate command.
      if (!Utils.isEmpty(antFile))
      {
         // Check if SQLClient is running.
         SQLClient sqlClient = Main.getApplication();
         if (sqlClient != null)
         {
            // Clean up the running SQLClient before executing the ant
            // file; the new ant task is given this task's project.
            System.out.println("Cleaning up...");
            // A running application is cleaned up here even though this task did not start it.
            Main.cleanupApplication();
         }

         AntThreadTask task = new AntThreadTask();
         task.setAntFile(antFile);
         task.setTarget(target);
         // Sharing this task's project lets the delegated run resolve properties and references of
         // the current build.
         task.setProject(getProject());
         task.execute();
         return true;
      }
      return false;
   }

   // Code generation command name.
   private String command;

   // Directs whether to save the generated code to the specified file.
   private boolean saveToFile;

   // Directs whether to overwrite the file if already exists.
   private boolean overwriteFile;

   // Command iterator definition.
   private ParamIterator paramIterator;

   // Define the list of generate command parameters.
   private List parameters = new ArrayList();

   // Define the list of database connection parameters.
   private List dbConnectionDataList = new ArrayList();

   public final void setCommand(String command)
   {
      this.command = command;
   }

   public final void setSaveToFile(boolean saveToFile)
   {
      this.saveToFile = saveToFile;
   }

   public final void setOverwriteFile(boolean overwriteFile)
   {
      this.overwriteFile = overwriteFile;
   }

   public final ParamIterator createIterator()
   {
      // Only one iterator element is allowed; a second one fails the build with a BuildException
      // that carries no message.
      if (paramIterator != null)
      {
         throw new BuildException();
      }

      paramIterator = new ParamIterator();
      return paramIterator;
   }

   /**
    * Drives repeated runs: the command is executed once per nested param, or else once per
    * whitespace-separated token of values, each time with the iterator's attribute set to the next
    * value.
    */
   public class ParamIterator
   {
      private String name;
      private String values;
      private List parameters = null;

      public final String getName()
      {
         return name;
      }

      public final void setName(String name)
      {
         this.name = name;
      }

      public final String getValues()
      {
         return values;
      }

      public final void setValues(String values)
      {
         this.values = values;
      }

      public Parameter createParam()
      {
         if (parameters == null)
         {
            parameters = new ArrayList();
         }

         Parameter param = new Parameter();
         // The name is copied when the element is created, so a nested param targets the
         // iterator's attribute unless it sets its own name; renaming the iterator afterwards does
         // not reach params already made.
         param.setName(name);
         parameters.add(param);
         return param;
      }

      public final List getParameters()
      {
         return parameters;
      }
   }

   /**
    * Top-level params are applied to the command in the order they appear in the build file,
    * before any iteration.
    */
   public Parameter createParam()
   {
      Parameter param = new Parameter();
      parameters.add(param);
      return param;
   }

   /**
    * A name/value pair; its nested params are only read when the named attribute is command-typed,
    * where they configure that sub-command's attributes.
    */
   public class Parameter
   {
      private String name;
      private String value;
      private List parameters = null;

      public Parameter createParam()
      {
         if (parameters == null)
         {
            parameters = new ArrayList();
         }

         Parameter param = new Parameter();
         parameters.add(param);
         return param;
      }

      public final List getParameters()
      {
         return parameters;
      }

      public final String getName()
      {
         return name;
      }

      public final void setName(String name)
      {
         this.name = name;
      }

      public final String getValue()
      {
         return value;
      }

      public final void setValue(String value)
      {
         this.value = value;
      }
   }

   public DbConnectionData createConnection()
   {
      // Only one connection element is accepted, so lookupConnectionData scans at most one entry.
      if (!dbConnectionDataList.isEmpty())
      {
         throw new BuildException();
      }

      DbConnectionData dbConnectionData = new DbConnectionData();
      dbConnectionDataList.add(dbConnectionData);
      return dbConnectionData;
   }

   public class DbConnectionData
   {
      private List parameters = new ArrayList();

      public final List getParameters()
      {
         return parameters;
      }

      public Parameter createParam()
      {
         Parameter param = new Parameter();
         parameters.add(param);
         return param;
      }
   }

   /**
    * Builds ConnectionData from the first connection element whose name param matches, or from the
    * first element when connectionName is null; name, object_mgr_class_name,
    * jdbc_driver_class_name, url, user_name and password are required, and a missing one fails
    * with BuildException.
    */
   private ConnectionData lookupConnectionData(String connectionName)
      throws Exception
   {
      Iterator iter = dbConnectionDataList.iterator();
      while (iter.hasNext())
      {
         DbConnectionData dbConnectionData = (DbConnectionData)iter.next();
         // The name param is required even when no name filter is given.
         Parameter connectionNameParam = lookupParameter(
            dbConnectionData.getParameters(), "name", true);

         // A null name matches any entry; executeCommand calls this with null, so it always takes
         // the single connection element.
         if (connectionName != null)
         {
            if (!connectionName.equals(connectionNameParam.getValue()))
            {
               continue;
            }
         }

         ConnectionData connData = new ConnectionData();
         connData.setConnectionName(connectionNameParam.getValue());

         Parameter objectMgrClassNameParam = lookupParameter(
            dbConnectionData.getParameters(), "object_mgr_class_name",
            true);
         connData.setDataObjectManagerClassName(
            objectMgrClassNameParam.getValue());

         Parameter jdbcDriverClassNameParam = lookupParameter(
            dbConnectionData.getParameters(), "jdbc_driver_class_name",
            true);
         connData.setDriverClassName(jdbcDriverClassNameParam.getValue());

         Parameter urlParam = lookupParameter(
            dbConnectionData.getParameters(), "url", true);
         connData.setURL(urlParam.getValue());

         Parameter userNameParam = lookupParameter(
            dbConnectionData.getParameters(), "user_name", true);
         connData.setUserName(userNameParam.getValue());

         Parameter passwordParam = lookupParameter(
            dbConnectionData.getParameters(), "password", true);
         connData.setPassword(passwordParam.getValue());

         Parameter autoCommitParam = lookupParameter(
            dbConnectionData.getParameters(), "auto_commit", false);
         // auto_commit and read_only are optional; when absent, the corresponding setters are not
         // called, and their strings go through the shared BOOLEAN attribute type.
         if (autoCommitParam != null)
         {
            boolean autoCommit = ((Boolean)AttributeType.BOOLEAN.convert(
               autoCommitParam.getValue())).booleanValue();
            connData.setAutoCommit(autoCommit);
         }

         Parameter readOnlyParam = lookupParameter(
            dbConnectionData.getParameters(), "read_only", false);
         if (readOnlyParam != null)
         {
            boolean readOnly = ((Boolean)AttributeType.BOOLEAN.convert(
               readOnlyParam.getValue())).booleanValue();
            connData.setReadOnly(readOnly);
         }

         return connData;
      }

      // Reached only when nothing matched: with no name this means no connection element was
      // given, otherwise the name was not found and a plain Exception is raised, which execute
      // wraps.
      if (Utils.isEmpty(connectionName))
      {
         throw new BuildException("The database "
            + "\"connection\" must be specified.");
      }
      else
      {
         throw new Exception("Unknown connection name "
            + "\"" + connectionName + "\".");
      }
   }

   public final void execute()
      throws BuildException
   {
      // If ant_file is specified, execute the task specified in that
      // file, so there is no need to perform the generate command.
      if (executeAntTask())
      {
         return;
      }

      // A command made only of spaces, such as "  ", is rejected like a missing one.
      if (command == null || command.trim().equals(""))
      {
         throw new BuildException("The generate "
            + "\"command\" must be specified.");
      }

      // Batch mode is started only when no application is running; cleanup in the finally block
      // tears down only what this task started.
      boolean batchStarted = Main.getApplication() == null;
      // Started only when no application exists, because generateCode needs Main.getApplication to
      // return one.
      if (batchStarted)
      {
         // If we are running outside SQLClient, then instantiate a
         // new instance of SQLClient in batch mode.
         String[] args = new String[]{"batch"};
         Main.main(args);
      }

      try
      {
         generateCode();
      }
      catch (BuildException be)
      {
         // Rethrown unchanged so build errors keep their own message instead of the "Code
         // generation error" prefix.
         throw be;
      }
      catch (Exception e)
      {
         e.printStackTrace();
         throw new BuildException("Code generation error - "
            + Utils.getMessage(e));
      }
      finally
      {
         // Only an application this task started is shut down; one that was already running stays
         // up.
         if (batchStarted)
         {
            cleanup();
         }
      }
   }

   /**
    * Turns a param's string into an attribute value: command-typed attributes get a new command
    * instance configured from the param's nested params, and every other type is converted by the
    * attribute type.
    */
   private Object parseParameter(Parameter param, Attribute attribute)
      throws Exception
   {
      Object value;
      if (attribute.getType() instanceof CommandType)
      {
         String commandClassName = Utils.getFullClassName(
            DEFAULT_COMMAND_PACKAGE_NAME, param.getValue());
         // The class is loaded with this class's loader, and newInstance needs a public
         // no-argument constructor.
         Command command = (Command)Utils.lookupClass(
            getClass().getClassLoader(), commandClassName).newInstance();

         List subParameters = param.getParameters();
         if (subParameters != null)
         {
            Iterator iter = subParameters.iterator();
            while (iter.hasNext())
            {
               Parameter subParam = (Parameter)iter.next();
               Attribute subAttribute = command.getAttribute(
                  subParam.getName());
               // Each nested param is resolved against the sub-command's own attributes, so
               // command-typed values can nest to any depth.
               Object subValue = parseParameter(subParam, subAttribute);
               command.setValue(subParam.getName(), subValue);
            }
         }

         value = command;
      }
      else
      {
         value = attribute.getType().convert(param.getValue());
      }
      return value;
   }

   /**
    * Returns the first param with the given name; when none matches, returns null or, if required,
    * fails the build.
    */
   private Parameter lookupParameter(List parameters,
      String parameterName, boolean required)
   {
      Iterator iter = parameters.iterator();
      while (iter.hasNext())
      {
         Parameter parameter = (Parameter)iter.next();
         if (parameter.getName().equals(parameterName))
         {
            return parameter;
         }
      }

      if (required)
      {
         throw new BuildException("Unknown parameter name "
            + "\"" + parameterName + "\".");
      }

      return null;
   }

   private final void generateCode()
      throws Exception
   {
      // Instantiate generate command.
      Command generateCmd;
      try
      {
         String commandClassName = Utils.getFullClassName(
            DEFAULT_COMMAND_PACKAGE_NAME, command);
         generateCmd = (Command)Utils.lookupClass(
            getClass().getClassLoader(), commandClassName).newInstance();
      }
      catch (Exception e)
      {
         // Any failure to find or create the class is reported as an invalid command, and the
         // underlying message is dropped.
         throw new BuildException("Invalid generate "
            + "command \"" + command + "\".");
      }

      // Update generate command parameters.
      Iterator iter = parameters.iterator();
      while (iter.hasNext())
      {
         Parameter param = (Parameter)iter.next();
         try
         {
            Attribute attribute = generateCmd.getAttribute(param.getName());
            Object value = parseParameter(param, attribute);
            generateCmd.setValue(param.getName(), value);
         }
         catch (Exception e)
         {
            // Wrapping with the param name tells the build author which element was at fault.
            throw new BuildException("Invalid generate "
               + "command parameter \"" + param.getName() + "\""
               + " - " + e.getMessage());
         }
      }

      SQLClient sqlClient = Main.getApplication();
      // The application exists here because execute either found one running or started batch
      // mode.
      SwingCommandContext ctx = sqlClient.getCommandContext();

      // With an iterator, the command configured above serves as a template for every run.
      if (paramIterator != null)
      {
         iterateExecuteCommand(ctx, generateCmd);
      }
      else
      {
         executeCommand(ctx, generateCmd);
      }
   }

   private void iterateExecuteCommand(SwingCommandContext ctx,
      Command generateCmd)
      throws Exception
   {
      // This one attribute, looked up by the iterator's name, converts every value, even for a
      // nested param that sets a different name.
      Attribute attribute = generateCmd.getAttribute(paramIterator.getName());
      // Nested params take precedence over values; the list stays null until at least one param is
      // created.
      if (paramIterator.getParameters() != null)
      {
         Iterator iter = paramIterator.getParameters().iterator();
         while (iter.hasNext())
         {
            Parameter param = (Parameter)iter.next();

            try
            {
               Object value = parseParameter(param, attribute);
               generateCmd.setValue(param.getName(), value);
            }
            catch (Exception e)
            {
               throw new BuildException("Invalid generate command iterator "
                  + "parameter \"" + param.getName() + "\" - "
                  + e.getMessage());
            }

            // Each run gets a copy because executeCommand sets db_connection_name, connection_data
            // and return_code on its argument; the template stays unchanged, so every run repeats
            // the connection lookup.
            executeCommand(ctx, (Command)generateCmd.copy());
         }
      }
      else if (paramIterator.getValues() != null)
      {
         // The default delimiters split on whitespace, so values="ORDERS CUSTOMERS" gives two
         // runs, with the attribute set to ORDERS and then CUSTOMERS.
         StringTokenizer st = new StringTokenizer(paramIterator.getValues());
         while (st.hasMoreTokens())
         {
            String token = st.nextToken();

            try
            {
               Object value = attribute.getType().convert(token);
               generateCmd.setValue(paramIterator.getName(), value);
            }
            catch (Exception e)
            {
               throw new BuildException("Invalid generate command iterator "
                  + "value \"" + token + "\" - " + e.getMessage());
            }

            executeCommand(ctx, (Command)generateCmd.copy());
         }
      }
      else
      {
         throw new BuildException("Generate command iterator requires either "
            + "\"values\" or \"parameter\" elements to be specified.");
      }
   }

   /**
    * Selects the database connection, validates, runs the command, then writes the result to
    * file_path or prints it to standard output.
    */
   private final void executeCommand(SwingCommandContext ctx,
      Command generateCmd)
      throws Exception
   {
      // If no "db_connection_name" is given, use the database connection
      // defined by the nested connection element.
      String dbConnectionName = generateCmd.getString(
         "db_connection_name");
      // Without a named connection, the nested connection element supplies the connection data,
      // and it is also stored on the command under db_connection_name and connection_data.
      if (Utils.isEmpty(dbConnectionName))
      {
         ConnectionData connectionData = lookupConnectionData(null);
         generateCmd.setValue("db_connection_name",
            connectionData.getConnectionName());
         generateCmd.setValue("connection_data", connectionData);
         SQLClient.overrideDatabaseConnection(ctx, connectionData, true);
         // The "*default*" marker records that the connection came from the build file, so the
         // switch by name below is skipped.
         dbConnectionName = "*default*";
      }

      // Validate the generate command before execute.
      validate(generateCmd, ctx);

      // Make sure the proper database connection is set.
      if (!"*default*".equals(dbConnectionName))
      {
         DbConnection dbConnection = SQLClient.getRequestDbConnection(ctx);
         // The connection is only switched when none is current or it has another NAME, so data
         // object filters are not re-cached for a connection already in use.
         if (dbConnection == null
            || !dbConnectionName.equals(dbConnection.getString("NAME")))
         {
            SQLClient.overrideDatabaseConnection(ctx, dbConnectionName);
            SQLClient sqlClient = Main.getApplication();
            // Fetched again after the override, since the earlier reference was null or belonged
            // to the previous connection.
            dbConnection = SQLClient.getRequestDbConnection(ctx);
            sqlClient.cacheDataObjectFilters(ctx,
               dbConnection.getInteger("ID"));
         }
      }

      generateCmd.setValue("return_code", new Boolean(true));

      // Execute the generate command.
      String generatedCode = (String)generateCmd.execute(ctx);
      // A null result means nothing is written or printed.
      if (generatedCode != null)
      {
         if (saveToFile)
         {
            File file = (File)generateCmd.getValue("file_path");
            // With saveToFile set but no file_path, the generated code is dropped without any
            // message.
            if (file != null)
            {
               // Existing files are kept unless overwriteFile is set; new files are always
               // written.
               if (!overwriteFile && file.exists())
               {
                  System.out.print("Skipping existing: ");
               }
               else
               {
                  if (file.exists())
                  {
                     System.out.print("Overwriting: ");
                  }
                  else
                  {
                     System.out.print("Generating: ");
                  }

                  AntUtils.writeTextFile(file, generatedCode);
               }

               // Completes the status line, for example "Generating: " followed by the file name,
               // and it prints for skipped files too.
               System.out.println(file.getName());
            }
         }
         else
         {
            System.out.println(generatedCode);
         }
      }
   }

   /**
    * Runs the command's validator with a context wrapping ctx and fails the build when any error
    * is recorded.
    */
   private void validate(Command generateCmd, SwingCommandContext ctx)
      throws Exception
   {
      ValidatorContext validatorContext = new DefaultValidatorContext(ctx);
      DataObjectValidator validator = DataObjectValidator.getValidator(
         generateCmd);

      validator.validate(validatorContext);
      if (validatorContext.hasErrors())
      {
         List errors = validatorContext.getErrors();
         System.out.println("Encountered " + errors.size() + " error(s).");

         // Only the first error is reported in the exception, while the total count is printed
         // first; a UserAttributeException adds its attribute name in brackets inside the quoted
         // message.
         Exception error = (Exception)errors.get(0);
         StringBuffer sb = new StringBuffer();
         sb.append("Validation failed - ");
         sb.append("\"");
         sb.append(Utils.getMessage(error));

         if (error instanceof UserAttributeException)
         {
            UserAttributeException uae = (UserAttributeException)error;
            sb.append(" [");
            sb.append(uae.getAttrName());
            sb.append("]");
         }

         sb.append("\"");
         throw new BuildException(sb.toString());
      }
   }

   /**
    * Called only from execute's finally block, and only when this task started batch mode.
    */
   private final void cleanup()
   {
      Main.cleanupApplication();
   }
}
