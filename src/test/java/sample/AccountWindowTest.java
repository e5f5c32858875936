package sample;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.Test;

/** The account window, and signing another account in from it. */
class AccountWindowTest extends TestSupport {
    @Test
    void showsTheStoredAccount() throws Exception {
        Files.writeString(Path.of("Account.ini"), "[account_1]\nname=测试账户\ntoken=abc\n");
        Stage stage = openAccountWindow();
        assertEquals("选择账户", stage.getTitle());
        assertEquals(1280, stage.getScene().getWidth());
        assertEquals(700, stage.getScene().getHeight());
        assertEquals("测试账户", ((Text) view(stage, "text_account1")).getText());
        assertTrue(view(stage, "btn_other_account").isVisible());
    }

    @Test
    void opensWithoutAccountIni() throws Exception {
        new File("Account.ini").delete();
        Stage stage = openAccountWindow();
        assertTrue(stage.isShowing());
        assertFalse(new File("Account.ini").exists());
    }

    @Test
    void signsInAnotherAccount() throws Exception {
        new File("Account.ini").delete();
        Stage accounts = openAccountWindow();
        press(accounts, "btn_other_account");
        Stage signIn = onFx(() -> window("登录其他账户"));
        assertFalse(accounts.isShowing());

        onFx(() -> {
            ((TextField) view(signIn, "mTxtName")).setText("新账户");
            return null;
        });
        press(signIn, "btn_sign_in");
        assertFalse(new File("Account.ini").exists());
        assertTrue(signIn.isShowing());

        onFx(() -> {
            ((PasswordField) view(signIn, "mTxtPassword")).setText("secret");
            return null;
        });
        press(signIn, "btn_sign_in");
        IniFile iniFile = new IniFile(new File("Account.ini"));
        assertEquals("新账户", iniFile.get("account_1", "name"));
        HttpResponse info = new AuthorizationAccount().httpPostFun("https://api.weibo.com/oauth2/get_token_info",
                List.of(new BasicNameValuePair("access_token", (String) iniFile.get("account_1", "token"))));
        EntityUtils.consume(info.getEntity());
        assertEquals(200, info.getStatusLine().getStatusCode());
        assertFalse(signIn.isShowing());
        Stage again = onFx(() -> window("选择账户"));
        assertTrue(again.isShowing());
        assertEquals("新账户", ((Text) view(again, "text_account1")).getText());
    }

    @Test
    void cancelGoesBackToTheAccountWindow() throws Exception {
        Stage accounts = openAccountWindow();
        press(accounts, "btn_other_account");
        Stage signIn = onFx(() -> window("登录其他账户"));
        press(signIn, "btn_cancel");
        assertFalse(signIn.isShowing());
        assertTrue(window("选择账户").isShowing());
    }
}
