package sample;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Static helpers and plain holder classes. Every String field starts as "" rather than null.
 */
public class CloudUtil {
    /**
     * @brief get directory info
     */
    public static class DirectoryInfo {
        /** directory's name */
        public String directoryName = "";
        /** directory's path */
        public String directoryPath = "";
    }

    // Contact info
    public static class ContactInfo {
        // dispname
        public String dispName = "";
        // useremail
        public String mailAddress = "";
    }

    public static class EntryInfo {
        public String dPath = "";
        public String dContentType = "";
        public String dName = "";
    }

    /**
     * @brief user info of the cloud storage account
     */
    public static class CloudUserInfo {
        /** account email */
        public String email = "";
        /** account id */
        public String id = "";
        /** access token for accessing cloud server */
        public String token = "";
        /** password of account */
        public String password = "";
    }

    public static class SharePointSite {
        public String dispName = "";
        public String siteUrl = "";
        public String siteId = "";
        public boolean isSub = false;
    }

    public static class fileProperty {
        public String fileId = "";
        public String etgId = "";
    }

    public static class SharePointParam {
        public String siteHost = "";
        public int port = 0;
        public boolean isSSL = false;
        public SharePointType serverType = SharePointType.SHAREPOINT_2010;
    }

    public static enum SharePointType {
        SHAREPOINT_2010, SHAREPOINT_2013,
    }

    public static class SharePointLibrary {
        public String mName = "";
        public String mPath = "";
        public String guid = "";
        public int Type = 0;
    }

    public static class noteBook {
        public String noteName = "";
        public String noteId = "";
    }

    public static class secTion {
        public String sectionName = "";
        public String sectionId = "";
    }

    public static class page {
        public String pageName = "";
        public String pageId = "";
    }

    /**
     * @brief group the params to ? and param style
     * @param[in] params parameters string
     * @return string group by unique separator('&')
     */
    public static String buildHttpGetParam(Map<String, String> params) {
        // Keys are appended as they are, and values are URL-encoded. For example, {a=1, b=x y}
        // gives "?a=1&b=x+y", in the map's iteration order.
        StringBuilder sb = new StringBuilder();
        sb.append('?');
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                sb.append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // Removes the trailing '&'. With an empty map this removes the '?' instead, returning "".
        sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

    /**
     * @brief choose MediaType by the image's extension
     * @param[in] ext the extension of the image
     * @return MediaType of the given image
     */
    public static String getMediaType(String ext) {
        // Takes the extension without the dot and matches it case-insensitively, so "JPG" gives
        // "image/jpeg". An unknown extension returns "".
        String mediaType = "";
        if (0 == ext.compareToIgnoreCase("pdf")) {
            mediaType = "application/pdf";
        } else if (0 == ext.compareToIgnoreCase("jpg")) {
            mediaType = "image/jpeg";
        } else if (0 == ext.compareToIgnoreCase("jpeg")) {
            mediaType = "image/jpeg";
        } else if (0 == ext.compareToIgnoreCase("png")) {
            mediaType = "image/png";
        } else if (0 == ext.compareToIgnoreCase("tif")) {
            mediaType = "image/tiff";
        } else if (0 == ext.compareToIgnoreCase("tiff")) {
            mediaType = "image/tiff";
        }
        return mediaType;
    }

    /**
     * throw exception according to the error code
     *
     * @param[in] errorCode it indicates the exact exception type
     */
    public static void throwException(CloudErrorCode errorCode) throws CloudException {
        // Always throws. The compiler does not know this, so callers may still need a return or
        // throw after the call.
        throw new CloudException(errorCode);
    }

    /**
     * get JsonObject from gson
     *
     * @param[in] resContent source json string
     * @return JsonObject
     */
    public static JsonObject getGsonObject(String resContent) {
        // Malformed text throws JsonSyntaxException. A top level that is not an object, such as an
        // array or empty input, makes getAsJsonObject throw IllegalStateException.
        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(resContent);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        return jsonObject;
    }

    /**
     * if key is in jsonObject return true,else return false
     *
     * @param[in] jsonObject target jsonObject
     * @param[in] key key string
     * @return true or false
     */
    public static boolean keyExist(JsonObject jsonObject, String key) {
        // A null object gives false instead of throwing.
        boolean res = ((null != jsonObject) && jsonObject.has(key));
        return res;
    }

    /**
     * if a string is not null or empty return true,else return false
     *
     * @param[in] s source string
     * @return true or false
     */
    public static boolean stringNonEmpty(String s) {
        return (null != s && 0 != s.length());
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored, and only the final delete of f decides the return value. When listFiles returns
     * null, nothing is deleted and the result is false.
     */
    public static boolean deleteFolderRecursive(File f) {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files == null) {
                return false;
            }

            for (File c : files) {
                deleteFolderRecursive(c);
            }
        }
        return f.delete();
    }

}
