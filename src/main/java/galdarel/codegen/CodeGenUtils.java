package galdarel.codegen;

/**
 * Turns class names into variable names for generated code.
 */
public class CodeGenUtils {
	// a variable name from a class name: "ShopApp" gives "shopApp"
	public static String toIdentifier(String className) {
		// The name must not be empty: charAt(0) throws on an empty string.
		return Character.toLowerCase(className.charAt(0)) + className.substring(1);
	}
}
