package sample;

/**
 * Where the share content comes from. An empty contentFilePath makes AuthorizationAccount read
 * ShareInfo.plist in the working directory.
 */
public class Parameter {
    /** path of the share content file, "" for the default */
    public String contentFilePath = "";
}
