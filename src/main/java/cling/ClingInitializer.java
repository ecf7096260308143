package cling;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Run once before the UPnP stack starts: keeps Cling's own logging to warnings.
 */
public final class ClingInitializer {
    private static final Logger LOGGER = Logger.getLogger("org.fourthline.cling");

    public static void init() {
        LOGGER.setLevel(Level.WARNING);
    }
}
