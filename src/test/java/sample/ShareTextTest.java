package sample;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Sharing without a picture, and the Message from ShareInfo.plist: the share goes as a form, then
 * the program exits.
 */
class ShareTextTest extends TestSupport {
    @Test
    void sharesTheMessageWithTheStoredAccount() throws Exception {
        String token = signIn("文本账户");
        Files.writeString(Path.of("Account.ini"), "[account_1]\nname=文本账户\ntoken=" + token + "\n");
        Files.writeString(Path.of("ShareInfo.plist"), "<plist><Message>你好</Message></plist>");
        Stage stage = openAccountWindow();
        share(stage);
        String log = standInLog();
        assertTrue(log.contains("share 1 by 文本账户: 你好http://www.vendor.example/\n"), log);
        assertFalse(log.contains("[picture"), log);
        assertTrue(exited());
    }
}
