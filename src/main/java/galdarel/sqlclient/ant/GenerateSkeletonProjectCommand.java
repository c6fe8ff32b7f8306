/*
 * Generates a project skeleton by walking a template directory: files ending in .vm are evaluated
 * with Velocity and written out, other files are copied, and subdirectories are walked
 * recursively. File and directory names may embed $@name@ references, which evaluateFileName turns
 * into template expressions. determineFile maps each template to a destination under a folder
 * named after the template directory. Below the build source folder, subfolders become packages
 * under the base package and .java files are placed by class. The template context is shared
 * state: execute fills it first, and determineFile both reads it and adds packageName and
 * className before each file is evaluated.
 */
package galdarel.sqlclient.ant;

import java.io.File;
import java.io.StringReader;
import java.util.Date;

import galdarel.codegen.CodeGenUtils;
import galdarel.codegen.template.DefaultTemplateContext;
import galdarel.codegen.template.TemplateContext;
import galdarel.codegen.template.TemplateService;
import galdarel.command.Command;
import galdarel.command.CommandContext;
import galdarel.command.Parameter;
import galdarel.common.ApplicationUserException;
import galdarel.common.Utils;
import galdarel.db.DataClass;
import galdarel.db.DefaultDataClass;
import galdarel.db.attribute.Attribute;
import galdarel.db.attribute.AttributeAccess;
import galdarel.db.attribute.AttributeType;
import galdarel.db.attribute.StringLengthConstraints;
import galdarel.desktop.SwingCommandContext;
import galdarel.sqlclient.AbstractGenerateCommand;
import galdarel.sqlclient.SQLClientPreferences;

/**
 * Generate skeleton project with mapping class for base code generation.
 * 
 */
public class GenerateSkeletonProjectCommand extends AbstractGenerateCommand {
	public static final String TEMPLATE_DIRECTORY = "template_directory";
	public static final String APPLICATION_NAME = "application_name";
	public static final String APPLICATION_CLASS_NAME = "application_class_name";
	public static final String APPLICATION_VAR_NAME = "application_var_name";
	public static final String BASE_PACKAGE_NAME = "base_package_name";
	public static final String BUILD_SRC_DIR_NAME = "build_src_dir_name";

	private static final Attribute[] attrs = {
		// inherits other attributes
		new Parameter(TEMPLATE_DIRECTORY, "Template Directory", AttributeType.DIR_NAME, true),
		new Parameter(APPLICATION_NAME, "Application Name", AttributeType.STRING, true),
		new Parameter(APPLICATION_CLASS_NAME, "Application Class Name", AttributeType.STRING, true, AttributeAccess.RW, new StringLengthConstraints(40)),
		new Parameter(BASE_PACKAGE_NAME, "Base Package Name", AttributeType.STRING, false, AttributeAccess.RW, new StringLengthConstraints(80)).setPreferredWidth(60),
		new Parameter(BUILD_SRC_DIR_NAME, "Build Source Directory Name", AttributeType.STRING, false),
	};

	/**
	 * Parameter table returned by getDataClass: the attributes above plus those of
	 * AbstractGenerateCommand.DATA_CLASS.
	 */
	public static final DataClass DATA_CLASS = new DefaultDataClass(
			"GenerateSkeletonProjectCommand", attrs)
			.addAttributes(AbstractGenerateCommand.DATA_CLASS)
			.allowSelectOnly();

	public GenerateSkeletonProjectCommand() {
        super("Generate Skeleton Project"); //$NON-NLS-1$

        // do not allow to save the table name for code generation
        override(getAttribute("table_name").copy().setVisible(false));
	}

	public final DataClass getDataClass() {
		return DATA_CLASS;
	}

	/**
	 * Fills the template context, checks the template directory, then handles each top-level
	 * entry; all output is written to files.
	 */
	public final Object execute(CommandContext commandContext) throws Exception {
        SwingCommandContext ctx = (SwingCommandContext) commandContext;
        SQLClientPreferences preferences = getPreferences(ctx);

        String projectName = getProjectName();
        String authorName = getAuthorName();
        File templateDir = new File(getString(TEMPLATE_DIRECTORY));
        String applicationName = getString(APPLICATION_NAME);
        String applicationClassName = getString(APPLICATION_CLASS_NAME);
        String applicationVarName = getString(APPLICATION_VAR_NAME);
        String basePackageName = getString(BASE_PACKAGE_NAME);
        String buildSrcDirName = getString(BUILD_SRC_DIR_NAME);

        // An empty variable name is derived from the class name by CodeGenUtils.toIdentifier.
        if (Utils.isEmpty(applicationVarName))	{
        	applicationVarName = CodeGenUtils.toIdentifier(applicationClassName);
        }
        // An empty build source folder name defaults to src, which later decides where package
        // placement starts.
        if (Utils.isEmpty(buildSrcDirName))	{
        	buildSrcDirName = "src";
        }

        // initialize template context
        TemplateService ts = createTemplateService(ctx);
        TemplateContext templateContext = new DefaultTemplateContext();
        // velocity variables
        templateContext.put("projectName", projectName);
        templateContext.put("authorName", authorName);
        templateContext.put("headerText", getHeaderText());
        // The key here is installDir, while the build XML command uses installedDir for the same
        // preference.
        templateContext.put("installDir", preferences.getApplicationInstalledDir());

        // determineFile reads templateDir and buildSrcDirName back from this context, so both must
        // be put before any file is handled.
        templateContext.put("templateDir", templateDir);
        templateContext.put("applicationName", applicationName);
        templateContext.put("applicationClassName", applicationClassName);
        templateContext.put("applicationVarName", applicationVarName);
        templateContext.put("basePackageName", basePackageName);
        templateContext.put("buildSrcDirName", buildSrcDirName);
        templateContext.put("date", new Date());

        templateContext.put("codeGen", getCodeGenHelper(ctx));

        // Checked only after the context is filled; a path that exists but is a plain file passes
        // here, listFiles then returns null, and the next check reports it as empty.
        if (!templateDir.exists())	{
            throw new ApplicationUserException("Invalid template directory: " + templateDir);
        }

        File[] templateFiles = templateDir.listFiles();
        if (templateFiles == null || templateFiles.length <= 0)	{
            throw new ApplicationUserException("Empty template directory: " + templateDir);
        }

        // listFiles gives no fixed order, so the order of console messages and writes may differ
        // between runs.
        for (int ind = 0; ind < templateFiles.length; ind++)	{
        	File templateFile = templateFiles[ind];
            if (templateFile.isDirectory())	{
            	// The directory name is evaluated first, so an embedded reference can resolve to
            	// the build source folder name; the match ignores case.
            	String dirName = evaluateFileName(ctx, ts, 
            			templateContext, templateFile.getName());
            	if (dirName.equalsIgnoreCase(buildSrcDirName))	{
            		// sub-dirs of the build source directory map to
            		// packages below the base package
            		generateCode(ctx, ts, templateContext, templateFile, 
            				"", buildSrcDirName);
            	}
            	else	{
            		// Any other directory becomes a relative path with no root folder, so its
            		// output lands under the template directory's name plus that path.
            		generateCode(ctx, ts, templateContext, templateFile, 
            				dirName, null);
            	}
            }
            else if ("vm".equals(Utils.getFileNameExtension(templateFile.getName())))	{
                // determine file
            	File file = determineFile(ctx, ts, templateContext, 
            			templateFile, "", null);
                // Top-level .vm files get an empty relative path and no root folder, so they land
                // directly in the folder named after the template directory.
                System.out.println("Eval: " + templateFile.getName() + " -> " 
                		+ file.getName());
                // Evaluated after determineFile, so the packageName and className it put in the
                // context are visible to this template.
                String generatedCode = evaluateTemplate(ctx, ts,
                		templateContext, templateFile);
                // write generated code to file
                AntUtils.writeTextFile(file, generatedCode);
        	}
        	else	{
        		// other file type
        	    // determine file
            	File file = determineFile(ctx, ts, templateContext, 
            			templateFile, "", null);
                System.out.println("Copy: " + file.getName());
            	// AntUtils.copyFile takes the destination first and the template file second.
            	AntUtils.copyFile(file, templateFile);
        	}
        }
        // Returns Command.NO_RESULT, since all output has already been written to files.
        return Command.NO_RESULT;
	}

	/**
	 * Walks one template subdirectory recursively; relativePath is the dotted path below the top
	 * level, e.g. model.dao, and rootFolderName is the build source folder name or null, passed
	 * unchanged to every level.
	 */
	private void generateCode(SwingCommandContext ctx, TemplateService ts,
    		TemplateContext templateContext,
    		File dir, String relativePath,
    		String rootFolderName) throws Exception
    {
        File[] templateFiles = dir.listFiles();
        // An empty template directory still yields an output directory: determineFile with no
        // template file gives the folder path itself, which mkdirs creates if missing.
        if (templateFiles == null || templateFiles.length <= 0)	{
        	System.out.println("Empty sub-directory: " + dir.getName());
        	File destDir = determineFile(ctx, ts, templateContext,
        			null, relativePath, rootFolderName);
        	if (!destDir.exists())	{
        		System.out.println("Create empty dir: " + destDir.getName());
        		destDir.mkdirs();
        	}
        }
        else	{
	        for (int ind = 0; ind < templateFiles.length; ind++)	{
	        	File templateFile = templateFiles[ind];
	            if (templateFile.isDirectory())	{
	            	String dirName = evaluateFileName(ctx, ts, 
	            			templateContext, templateFile.getName());
	            	// Child names are joined with dots, e.g. model plus dao gives model.dao;
	            	// directly under the build source folder relativePath is empty, so the first
	            	// level stays a bare name.
	            	if (!Utils.isEmpty(relativePath))	{
	            		dirName = relativePath + "." + dirName;
	            	}
	                // recurse into sub-directory
	            	generateCode(ctx, ts, templateContext, templateFile, 
	            			dirName, rootFolderName);
	            }
	            else if ("vm".equals(Utils.getFileNameExtension(templateFile.getName())))	{
	    	        // determine file
	            	File file = determineFile(ctx, ts, templateContext, 
	            			templateFile, relativePath, rootFolderName);
	                // Nested files pass their relativePath and rootFolderName, so package
	                // placement applies to them.
	                System.out.println("Eval: " + templateFile.getName() + " -> " 
	                		+ file.getName());
	                String generatedCode = evaluateTemplate(ctx, ts,
	                		templateContext, templateFile);
	                // write generated code to file
	                AntUtils.writeTextFile(file, generatedCode);
	        	}
	        	else	{
	        		// other file type
	        	    // determine file
	            	File file = determineFile(ctx, ts, templateContext, 
	            			templateFile, relativePath, rootFolderName);
	                System.out.println("Copy: " + file.getName());
	            	AntUtils.copyFile(file, templateFile);
	        	}
	        }
        }
    }

	/**
	 * Computes the destination for one template file, or for a directory when templateFile is
	 * null, sets it as the command's file path and returns getFilePath.
	 */
	private File determineFile(
			SwingCommandContext ctx, TemplateService ts,
    		TemplateContext templateContext,
    		File templateFile,
    		String relativePath,
    		String rootFolderName
    		) throws Exception
	{
		clearValue("file_name");
		String basePackageName = getString(BASE_PACKAGE_NAME);
		// A missing base package counts as empty, so the package then starts at the relative path
		// alone.
		if (basePackageName == null)	{
			basePackageName = "";
		}
		String buildSrcDirName = (String) templateContext.get("buildSrcDirName");
		File templateDir = (File) templateContext.get("templateDir");
		// Only the template directory's last name is used, e.g. /home/t/skel gives skel; the root
		// folder is then appended, e.g. skel/src.
		StringBuffer folderName = new StringBuffer(templateDir.getName());
		if (!Utils.isEmpty(rootFolderName))	{
			folderName.append(File.separatorChar);
			folderName.append(rootFolderName);
		}
		String fileName = "";
		if (templateFile != null)	{
			// file type - determine file name
	    	fileName = templateFile.getName();
	    	// Drops the .vm suffix before evaluation, e.g. $@applicationClassName@.java.vm becomes
	    	// $@applicationClassName@.java.
	    	if (fileName.endsWith(".vm"))	{
	    		fileName = fileName.substring(0, fileName.length() - 3);
	    	}
	    	fileName = evaluateFileName(ctx, ts, templateContext, fileName);
		}

        // A null rootFolderName never matches, so only files below the build source folder get
        // package placement.
        if (buildSrcDirName.equalsIgnoreCase(rootFolderName))	{
        	// Joins base package and relative path, e.g. com.acme and dao give com.acme.dao; with
        	// no base package the result is just dao.
        	StringBuffer sb = new StringBuffer(basePackageName);
        	if (!Utils.isEmpty(relativePath))	{
        		sb.append(sb.length() > 0 ? "." : "");
        		sb.append(relativePath);
        	}
			String packageName = sb.toString();
			// packageName is updated for each file here, but className only for .java files, so a
			// later non-Java template still sees the previous className.
			templateContext.put("packageName", packageName);
			if (fileName.endsWith(".java"))	{
		    	// Strips .java, e.g. Customer.java gives Customer, which setFilePathForClass then
		    	// places by package.
		    	String shortClassName = fileName.substring(0, fileName.length()-5);
				templateContext.put("className", shortClassName);
	            setFilePathForClass(ctx, folderName.toString(), packageName, shortClassName);
			}
			else	{
	            // Non-Java files under the source folder get the package as folders, e.g.
	            // skel/src/com/acme/dao.
	            if (!Utils.isEmpty(packageName))	{
	            	folderName.append(File.separatorChar);
		            folderName.append(packageName.replace('.', File.separatorChar));
	            }
	            setFilePath(ctx, folderName.toString(), fileName);
			}
        }
        else	{
            // Outside the source folder the dotted relative path becomes folders, e.g. conf.local
            // gives skel/conf/local; a dot inside an evaluated name nests a folder too.
            if (!Utils.isEmpty(relativePath))	{
            	folderName.append(File.separatorChar);
                folderName.append(relativePath.replace('.', File.separatorChar));
            }
            setFilePath(ctx, folderName.toString(), fileName);
        }
        return getFilePath();
	}

	// evaluate file name that contains a template and 
	// is enclosed by $@ and @
	private String evaluateFileName(SwingCommandContext ctx, TemplateService ts,
    		TemplateContext templateContext, String fileName) throws Exception	{
		if (fileName.indexOf("$@") != -1)	{
			// The $ is escaped because replaceAll would read it as a group reference in the
			// replacement text.
			fileName = fileName.replaceAll("\\$@", "\\$\\{");
			fileName = fileName.replace('@', '}');
			// evaluate file name
			fileName = evaluateTemplate(ctx, ts, templateContext, 
					new StringReader(fileName));
		}
		return fileName;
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

	protected final void restoreDefaultValues(CommandContext commandContext) {
		SwingCommandContext ctx = (SwingCommandContext) commandContext;
		super.restoreDefaultValues(ctx);
	}
}
