/*
 * Turns a template read from a Reader into text, using the values in a template context.
 */
package galdarel.codegen.template;

import java.io.Reader;
import java.io.StringWriter;

import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.context.Context;

/**
 * Evaluates Velocity templates.
 */
public class TemplateService {
	private VelocityEngine engine = new VelocityEngine();

	public TemplateService() {
		engine.init();
	}

	public String evaluate(TemplateContext context, Reader reader) {
		StringWriter writer = new StringWriter();
		// The cast needs a context that is also a Velocity Context, such as
		// DefaultTemplateContext. The output collects in the StringWriter.
		engine.evaluate((Context) context, writer, "template", reader);
		return writer.toString();
	}
}
