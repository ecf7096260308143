/*
 * Function subtype whose invoke takes no arguments and returns Object.
 */
package app.function;

import core.Function;

public interface Supplier extends Function {
    Object invoke();
}
