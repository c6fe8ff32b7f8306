/*
 * A template context that stores its values in a Velocity context.
 */
package galdarel.codegen.template;

import org.apache.velocity.VelocityContext;

public class DefaultTemplateContext extends VelocityContext implements TemplateContext {
}
