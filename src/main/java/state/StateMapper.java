package state;

/**
 * Maps an enum value stored as its ordinal plus one back to the ordinal; 0 is no value.
 */
public final class StateMapper {
    public static int map(int value) {
        if (value == 0) {
            throw null;
        }
        return value - 1;
    }
}
