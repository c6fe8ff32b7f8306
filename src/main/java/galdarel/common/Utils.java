package galdarel.common;

public class Utils {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getFileNameExtension(String fileName) {
		int index = fileName.lastIndexOf('.');
		// Returns null when there is no dot. "a.b.java" gives "java", and "name." gives an empty
		// string.
		return index < 0 ? null : fileName.substring(index + 1);
	}

	// A name with a dot is taken as a full class name; a short one is looked up in the package.
	public static String getFullClassName(String packageName, String name) {
		return name.indexOf('.') < 0 ? packageName + "." + name : name;
	}

	public static Class lookupClass(ClassLoader classLoader, String className) throws ClassNotFoundException {
		// The class is initialized, which runs its static blocks; a JDBC driver registers itself
		// there.
		return Class.forName(className, true, classLoader);
	}

	public static String getMessage(Throwable t) {
		return t.getMessage() != null ? t.getMessage() : t.getClass().getName();
	}
}
