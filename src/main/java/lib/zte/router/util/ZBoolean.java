package lib.zte.router.util;

/**
 * A router boolean parameter. The router's data model spells booleans "true"/"false" (toString);
 * a few integer parameters use "1"/"0" (toIntegerString). Parsing accepts both forms.
 */
public class ZBoolean {
    public static final ZBoolean TRUE = new ZBoolean(true);
    public static final ZBoolean FALSE = new ZBoolean(false);

    private final boolean value;

    private ZBoolean(boolean value) {
        this.value = value;
    }

    public static ZBoolean valueOf(boolean value) {
        return value ? TRUE : FALSE;
    }

    /** Null counts as false. */
    public static ZBoolean valueOf(Boolean value) {
        return valueOf(value != null && value);
    }

    /** Non-zero is true. */
    public static ZBoolean valueOf(int value) {
        return valueOf(value != 0);
    }

    /** "true", "1", "enable(d)", "on" (any case) are true; anything else, null included, false. */
    public static ZBoolean valueOfStr(String text) {
        if (text == null) {
            return FALSE;
        }
        String t = text.trim().toLowerCase();
        return valueOf(t.equals("true") || t.equals("1") || t.equals("enable") || t.equals("enabled") || t.equals("on"));
    }

    public boolean getValue() {
        return value;
    }

    public String toIntegerString() {
        return value ? "1" : "0";
    }

    @Override
    public String toString() {
        return value ? "true" : "false";
    }
}
