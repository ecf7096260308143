/*
 * Declares no members of its own, so subclasses get only what ActionNames provides.
 */
package app.collections;

import common.ActionNames;

public abstract class AbstractIterableBase extends ActionNames {
}
