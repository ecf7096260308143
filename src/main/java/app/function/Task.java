/*
 * Extends core.Function with an empty body, giving a separate type name.
 */
package app.function;

import core.Function;

public interface Task extends Function {
}
