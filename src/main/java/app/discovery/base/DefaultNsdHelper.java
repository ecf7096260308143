package app.discovery.base;

/**
 * Adds no members; all behaviour comes from NsdHelperBase.
 */
public class DefaultNsdHelper extends NsdHelperBase {
}
