package sample;

/**
 * Cloud module exception
 */
public class CloudException extends Exception {

    /** error code */
    private CloudErrorCode mErrorCode;

    /**
     * Constructor
     */
    public CloudException() {
    }


    /**
     * Constructor
     * @param errCode error code
     */
    public CloudException(CloudErrorCode errCode) {
        // errCode may be null; the no-argument constructor also leaves the code null.
        mErrorCode = errCode;
    }

    /**
     * get error code
     * @return error code of cloud module
     */
    public CloudErrorCode getErrorCode() {
        return mErrorCode;
    }
}
