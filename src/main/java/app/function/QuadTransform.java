/*
 * Function subtype whose invoke takes four Object arguments, returning Object.
 */
package app.function;

import core.Function;

public interface QuadTransform extends Function {
    Object invoke(Object obj, Object obj2, Object obj3, Object obj4);
}
