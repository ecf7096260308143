package floating;

/**
 * Where the floating view first sits on the screen; CastApp places it by ordinal.
 */
public enum Gravity {
    LEFT_CENTER, LEFT_TOP, TOP_CENTER, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM, BOTTOM_CENTER, LEFT_BOTTOM, CENTER
}
