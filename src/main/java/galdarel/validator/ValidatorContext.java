/*
 * What a validator reports into: a live error list and whether it holds any.
 */
package galdarel.validator;

import java.util.List;

public interface ValidatorContext {
	boolean hasErrors();

	List getErrors();
}
