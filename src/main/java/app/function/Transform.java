/*
 * Function subtype whose invoke takes one Object argument, returning Object.
 */
package app.function;

import core.Function;

public interface Transform extends Function {
    Object invoke(Object obj);
}
