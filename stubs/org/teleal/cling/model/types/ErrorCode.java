// Stand-in for Cling 1.x (org.teleal.cling.model.types.ErrorCode): UPnP control error codes.
package org.teleal.cling.model.types;

/**
 * Lists only five codes, so getByCode returns null for other standard codes that Cling's enum
 * defines.
 */
public enum ErrorCode {
    INVALID_ACTION(401, "No action by that name at this service"),
    INVALID_ARGS(402, "Not enough IN arguments, too many IN arguments, or wrong argument values"),
    ACTION_FAILED(501, "Action failed during execution"),
    ARGUMENT_VALUE_INVALID(600, "The argument value is invalid"),
    NO_SUCH_OBJECT(701, "The specified object does not exist");

    private final int code;
    private final String description;

    ErrorCode(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public static ErrorCode getByCode(int code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code == code) {
                return errorCode;
            }
        }
        return null;
    }
}
