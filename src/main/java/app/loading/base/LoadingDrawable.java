/*
 * Abstract subclass of AnimatedDrawableBase that adds no members.
 */
package app.loading.base;

public abstract class LoadingDrawable extends AnimatedDrawableBase {
}
