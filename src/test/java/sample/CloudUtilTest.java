package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The helpers in CloudUtil, CloudErrorCode and CloudException. */
class CloudUtilTest {
    @Test
    void buildHttpGetParamEncodesValuesInOrder() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("a", "1");
        params.put("b", "x y&");
        assertEquals("?a=1&b=x+y%26", CloudUtil.buildHttpGetParam(params));
        assertEquals("", CloudUtil.buildHttpGetParam(new LinkedHashMap<String, String>()));
    }

    @Test
    void getMediaTypeIgnoresCase() {
        assertEquals("image/jpeg", CloudUtil.getMediaType("JPG"));
        assertEquals("image/tiff", CloudUtil.getMediaType("tif"));
        assertEquals("", CloudUtil.getMediaType("gif"));
    }

    @Test
    void gsonObjectAndKeyChecks() {
        JsonObject jsonObject = CloudUtil.getGsonObject("{\"user\":{\"name\":\"n\"}}");
        assertTrue(CloudUtil.keyExist(jsonObject, "user"));
        assertFalse(CloudUtil.keyExist(jsonObject, "name"));
        assertFalse(CloudUtil.keyExist(null, "user"));
        assertThrows(IllegalStateException.class, () -> CloudUtil.getGsonObject(""));
        assertThrows(IllegalStateException.class, () -> CloudUtil.getGsonObject("[1]"));
        assertThrows(JsonSyntaxException.class, () -> CloudUtil.getGsonObject("{\"a\":"));
        assertTrue(CloudUtil.stringNonEmpty("a"));
        assertFalse(CloudUtil.stringNonEmpty(""));
        assertFalse(CloudUtil.stringNonEmpty(null));
    }

    @Test
    void deleteFolderRecursiveDeletesNestedFiles() throws Exception {
        File folder = Files.createTempDirectory("cloud").toFile();
        new File(folder, "sub").mkdir();
        Files.writeString(new File(folder, "sub/file.txt").toPath(), "x");
        assertTrue(CloudUtil.deleteFolderRecursive(folder));
        assertFalse(folder.exists());
        assertFalse(CloudUtil.deleteFolderRecursive(folder));
    }

    @Test
    void errorCodesAndExceptions() {
        for (CloudErrorCode code : CloudErrorCode.values()) {
            assertSame(code, CloudErrorCode.findByValue(code.getValue()));
        }
        assertNull(CloudErrorCode.findByValue(11));
        CloudException e = assertThrows(CloudException.class,
                () -> CloudUtil.throwException(CloudErrorCode.TOKEN_EXPIRED));
        assertSame(CloudErrorCode.TOKEN_EXPIRED, e.getErrorCode());
        assertEquals(3, e.getErrorCode().getValue());
    }
}
