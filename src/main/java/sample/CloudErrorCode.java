package sample;

/**
 * Cloud module error numbers
 *
 */
public enum CloudErrorCode {

	/**
	 * Codes come from the constructor argument, not from the ordinal.
	 */
	SUCCESS                        (0),

    UNKNOWN                        (1),

    /** access token  is invalid. */
    ACQUIRE_TOKEN                  (2),

    /** access token  has expired */
    TOKEN_EXPIRED                  (3),

    /** param is invalid */
    PARAM                          (4),

    /** upload file not found */
	FILE_NOT_FOUND                 (5),

	/** token corresponding to the wrong account */
    TOKEN_ACCOUNT_MISMATCHING      (6),

    /** http request error */
    HTTP_REQUEST                   (7),

    /** json parse error in http request. */
	JSON_PARSE                     (8),

	/** third party SDK error */
    THIRD_PARTY_SDK                (9),

    /** token null */
    TOKEN_EMPTY                 (10);


	private final int value;
	private CloudErrorCode(int value) {
	    this.value = value;
	}

	/** Get int value */
	public int getValue() {
	    return value;
	}

	/**
	 * Inverse of getValue for 0 to 10; any other number returns null, so callers must check. A new
	 * constant needs a matching case here.
	 */
	public static CloudErrorCode findByValue(int value) {
	    switch(value) {
	    case 0:
	        return SUCCESS;
	    case 1:
	        return UNKNOWN;
        case 2:
            return ACQUIRE_TOKEN;
        case 3:
            return TOKEN_EXPIRED;
        case 4:
            return PARAM;
        case 5:
            return FILE_NOT_FOUND;
        case 6:
            return TOKEN_ACCOUNT_MISMATCHING;
        case 7:
            return HTTP_REQUEST;
        case 8:
            return JSON_PARSE;
        case 9:
            return THIRD_PARTY_SDK;
        case 10:
            return TOKEN_EMPTY;
        default:
            break;
	    }
		return null;
	}
}
