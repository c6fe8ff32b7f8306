/*
 * Runs targets of the example build file and of a test build file in Ant, capturing what they
 * print, to check generated files, error messages, table selection and saved preferences. Each run
 * builds a fresh Project unless a test reuses one to keep user properties. Tests read and delete
 * files under the working folder and change saved preferences, so they share state on disk.
 */
package galdarel.sqlclient.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.apache.tools.ant.util.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import galdarel.sqlclient.Main;
import galdarel.sqlclient.SQLClient;
import galdarel.sqlclient.SQLClientPreferences;

/**
 * Runs the example's and generate-test.xml's targets in Ant, in the working folder target.
 */
public class GenerateTaskTest {
	/**
	 * Both paths are relative to the working folder, and so is every file the tests read or
	 * delete.
	 */
	private static final String EXAMPLE = "../example/build.xml";
	private static final String TEST = "test-classes/generate-test.xml";

	private static Project project(String buildFile) {
		Project project = new Project();
		project.init();
		// as Ant has it; Maven's "basedir" system property would stand in its place
		project.setBasedir(new File(buildFile).getAbsoluteFile().getParent());
		ProjectHelper.configureProject(project, new File(buildFile));
		return project;
	}

	// runs the target and returns what it printed
	private static String run(Project project, String target) {
		PrintStream out = System.out;
		// The stream autoflushes, so everything the target printed is in the buffer once the
		// target returns.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			project.executeTarget(target);
		} finally {
			// Restoring in finally keeps a failing target from leaving System.out redirected for
			// later tests.
			System.setOut(out);
		}
		return printed.toString();
	}

	private static String run(String buildFile, String target) {
		return run(project(buildFile), target);
	}

	private static String failure(String target) {
		try {
			run(TEST, target);
		} catch (BuildException e) {
			return e.getMessage();
		}
		// fail throws an AssertionError, so the return below is never reached.
		fail(target + " did not fail");
		return null;
	}

	// the tables of a written code-generation build file, in order
	private static List tables(String buildFile) {
		List tables = new ArrayList();
		// Only params whose first attribute is value match: for example, a `<param
		// value="CUSTOMER"/>` tag yields CUSTOMER, while `<param name="name" value="filtered"/>`
		// yields nothing.
		Matcher matcher = Pattern.compile("<param value=\"(\\w+)\"/>").matcher(buildFile);
		while (matcher.find()) {
			tables.add(matcher.group(1));
		}
		return tables;
	}

	private static String read(String fileName) throws Exception {
		// Read as UTF-8, the encoding writeTextFile uses.
		return new String(Files.readAllBytes(new File(fileName).toPath()), "UTF-8");
	}

	@BeforeClass
	public static void saveExampleConnection() {
		// Runs once before every test; its output is discarded.
		run(EXAMPLE, "skeleton");
	}

	@Test
	public void skeletonProject() throws Exception {
		// Deleting first means the check on its start below looks at a file this run wrote.
		FileUtils.delete(new File("skeleton/build.xml"));
		String printed = run(EXAMPLE, "skeleton");
		// The template name holds a placeholder, which is evaluated to the application class name
		// ShopApp.
		assertTrue(printed.contains("Eval: $@applicationClassName@.java.vm -> ShopApp.java"));
		assertTrue(printed.contains("Copy: README.txt"));
		String app = read("skeleton/src/com/example/shop/ShopApp.java");
		assertTrue(app.startsWith("package com.example.shop;"));
		assertTrue(app.contains("ShopApp shopApp = new ShopApp();"));
		assertTrue(read("skeleton/src/com/example/shop/model/Entity.java").startsWith("package com.example.shop.model;"));
		assertTrue(read("skeleton/build.xml").startsWith("<project name=\"Shop\""));
		// The README is copied unchanged from the example skeleton.
		assertEquals(read("../example/skeleton/README.txt"), read("skeleton/README.txt"));
	}

	@Test
	public void skeletonMistakes() {
		assertEquals("Validation failed - \"Application Class Name is required [application_class_name]\"",
				failure("missing-class-name"));
		assertEquals("Code generation error - Invalid template directory: no_such_dir",
				failure("invalid-template-directory"));
	}

	@Test
	public void taskErrorPaths() {
		assertEquals("The generate \"command\" must be specified.", failure("no-command"));
		assertEquals("Invalid generate command \"NoSuchCommand\".", failure("unknown-command"));
		assertTrue(failure("unknown-parameter").startsWith("Invalid generate command parameter \"no_such\""));
		assertEquals("The database \"connection\" must be specified.", failure("no-connection"));
		assertEquals("Code generation error - Unknown database connection \"no_such\".",
				failure("unknown-connection"));
		assertTrue(failure("empty-iterator").startsWith("Generate command iterator requires"));
	}

	@Test
	public void codeGenBuildFileRunsTargetCommandPerTable() throws Exception {
		run(EXAMPLE, "codegen");
		String buildFile = read("ant/Generate Skeleton Project.build.xml");
		// Table names are expected in this exact order, not just as a set.
		assertEquals(Arrays.asList(new String[] {"CUSTOMER", "ORDERS", "PRODUCT", "ORDER_ITEM"}), tables(buildFile));
		// Deleted so the existence check afterwards shows the generated build file wrote it again.
		FileUtils.delete(new File("skeleton/build.xml"));
		String printed = run(EXAMPLE, "run");
		// Splitting around each occurrence gives one more piece than occurrences while text
		// follows the last one, so four pieces past the first mean one evaluation per table.
		assertEquals(4, printed.split("Eval: build.xml.vm").length - 1);
		assertTrue(new File("skeleton/build.xml").exists());
	}

	@Test
	public void relatedTables() {
		assertEquals(Arrays.asList(new String[] {"CUSTOMER", "ORDERS"}), tables(run(TEST, "child")));
		assertEquals(Arrays.asList(new String[] {"CUSTOMER", "ORDERS", "PRODUCT", "ORDER_ITEM"}),
				tables(run(TEST, "child-with-dependents")));
	}

	@Test
	public void runningApplicationIsKept() {
		// Starts an application in batch mode before the target runs.
		Main.main(new String[] {"batch"});
		SQLClient application = Main.getApplication();
		try {
			run(TEST, "child");
			// Identity, not equality: the task must use the running instance rather than make its
			// own.
			assertTrue(Main.getApplication() == application);
		} finally {
			// Cleaned up in finally so later tests do not see this application.
			Main.cleanupApplication();
		}
	}

	@Test
	public void noMatchingTable() {
		String printed = run(TEST, "no-match");
		assertTrue(printed.contains("Warning: No matching tables found for given table pattern \"NO_SUCH%\"."));
		// With no matching table, one placeholder table name is still written.
		assertEquals(Arrays.asList(new String[] {"dummy_table_name"}), tables(printed));
	}

	@Test
	public void savedConnectionWithFilters() {
		assertTrue(run(TEST, "save-connection").contains("<param name=\"name\" value=\"filtered\"/>"));
		SQLClientPreferences preferences = new SQLClientPreferences();
		preferences.setProperty("connection." + preferences.findConnectionId("filtered") + ".filters",
				"ORDER_.* PRODUCT");
		// Saved so the next Ant run reads the filters from the stored preferences.
		preferences.save();
		assertEquals(Arrays.asList(new String[] {"CUSTOMER", "ORDERS"}), tables(run(TEST, "filtered")));
	}

	@Test
	public void iterator() {
		String printed = run(TEST, "iterator-values");
		assertEquals(Arrays.asList(new String[] {"PRODUCT", "CUSTOMER"}), tables(printed));
		// Two project elements mean one build file per iterator value.
		assertEquals(2, printed.split("<project ").length - 1);
		assertEquals(Arrays.asList(new String[] {"CUSTOMER", "ORDERS", "PRODUCT"}), tables(run(TEST, "iterator-params")));
	}

	@Test
	public void outputModes() throws Exception {
		// Deleted so the first run reports Generating; the same project is reused so the user
		// properties set below carry over.
		FileUtils.delete(new File("ant/modes.build.xml"));
		Project project = project(TEST);
		project.setUserProperty("save", "true");
		assertTrue(run(project, "save-connection").startsWith("Generating: modes.build.xml"));
		assertTrue(read("ant/modes.build.xml").contains("<param name=\"url\""));
		// A second run with save alone skips the file it has just written.
		assertTrue(run(project, "save-connection").startsWith("Skipping existing: modes.build.xml"));
		project.setUserProperty("overwrite", "true");
		assertTrue(run(project, "save-connection").startsWith("Overwriting: modes.build.xml"));
	}

	@Test
	public void savedDefaults() {
		run(TEST, "defaults");
		SQLClientPreferences preferences = new SQLClientPreferences();
		assertEquals("Defaults", preferences.getProperty("GenerateCodeGenBuildXMLCommand.project_name"));
		// The table name is not kept among the saved defaults, while the project name is.
		assertNull(preferences.getProperty("GenerateCodeGenBuildXMLCommand.table_name"));
	}
}
