/*
 * The key-value store a template is evaluated against.
 */
package galdarel.codegen.template;

public interface TemplateContext {
	Object put(String key, Object value);

	Object get(String key);
}
