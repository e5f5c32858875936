package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Sharing a picture with the stored account, and an empty Message: the share goes as multipart,
 * and on success the name that the server answers is stored and the program exits.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SharePictureTest extends TestSupport {
    private static final Path ACCOUNT = Path.of("Account.ini");

    @BeforeAll
    static void writeShareInfo() throws Exception {
        File picture = new File("picture.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        Files.writeString(Path.of("ShareInfo.plist"), "<plist><ImagePath>" + picture.getAbsolutePath()
                + "</ImagePath><Message></Message></plist>");
    }

    @Test
    @Order(1)
    void refusedTokenLeavesAccountIniAndTheWindow() throws Exception {
        Files.writeString(ACCOUNT, "[account_1]\nname=旧账户\ntoken=never-issued\n");
        Stage stage = openAccountWindow();
        share(stage);
        assertFalse(standInLog().contains("share "));
        assertEquals("[account_1]\nname=旧账户\ntoken=never-issued\n", Files.readString(ACCOUNT));
        assertTrue(stage.isShowing());
    }

    @Test
    @Order(2)
    void sharesThePictureAndStoresTheAnsweredName() throws Exception {
        String token = signIn("图片账户");
        Files.writeString(ACCOUNT, "[account_1]\nname=旧账户\ntoken=" + token + "\n");
        Stage stage = openAccountWindow();
        share(stage);
        String log = standInLog();
        assertTrue(log.contains("share 1 by 图片账户: share by Acme Photohttp://www.vendor.example/ [picture picture.jpg, "
                + new File("picture.jpg").length() + " bytes"), log);
        IniFile iniFile = new IniFile(ACCOUNT.toFile());
        assertEquals("图片账户", iniFile.get("account_1", "name"));
        assertEquals(token, iniFile.get("account_1", "token"));
        assertTrue(exited());
    }
}
