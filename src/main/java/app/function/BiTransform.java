/*
 * Function subtype whose invoke takes two Object arguments, returning Object.
 */
package app.function;

import core.Function;

public interface BiTransform extends Function {
    Object invoke(Object obj, Object obj2);
}
