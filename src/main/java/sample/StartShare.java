package sample;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * JavaFX window that signs another account in. A token from access_token is stored with the
 * typed name as account_1 in Account.ini, and the account window opens again to share with it.
 */
public class StartShare extends Application {
    private String ACCESS_TOKEN_URI = "https://api.weibo.com/oauth2/access_token";
    private TextField mTxtName;
    private PasswordField mTxtPassword;
    private Button btn_sign_in;
    private Button btn_cancel;
    private Parent root;

    public void start(final Stage shareStage) throws Exception {
        root = FXMLLoader.load(getClass().getResource("res/startshare.fxml"));
        shareStage.setTitle("登录其他账户");
        rootlookup();
        shareStage.setScene(new Scene(root, 640, 360));
        shareStage.show();
        btn_sign_in.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                signIn(shareStage);
            }
        });
        btn_cancel.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                showAccounts(shareStage);
            }
        });
    }

    private void rootlookup() {
        mTxtName = (TextField) root.lookup("#mTxtName");
        mTxtPassword = (PasswordField) root.lookup("#mTxtPassword");
        btn_sign_in = (Button) root.lookup("#btn_sign_in");
        btn_cancel = (Button) root.lookup("#btn_cancel");
    }

    /**
     * Posts the name and password for a token. A refused sign-in, no reply or a reply without
     * access_token, is printed, stores nothing and leaves this window open.
     */
    private void signIn(Stage shareStage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("grant_type", "password"));
        params.add(new BasicNameValuePair("username", mTxtName.getText()));
        params.add(new BasicNameValuePair("password", mTxtPassword.getText()));
        HttpResponse response = new AuthorizationAccount().httpPostFun(ACCESS_TOKEN_URI, params);
        try {
            if (null == response) {
                CloudUtil.throwException(CloudErrorCode.HTTP_REQUEST);
            }
            JsonObject jsonObject = CloudUtil.getGsonObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            if (!CloudUtil.keyExist(jsonObject, "access_token")) {
                CloudUtil.throwException(CloudErrorCode.ACQUIRE_TOKEN);
            }
            IniFile iniFile = new IniFile(new File("Account.ini"));
            iniFile.set("account_1", "name", mTxtName.getText());
            iniFile.set("account_1", "token", jsonObject.get("access_token").getAsString());
            iniFile.save();
            showAccounts(shareStage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the account window again and closes this one.
     */
    private void showAccounts(Stage shareStage) {
        try {
            new AuthorizationAccount().start(new Stage());
        } catch (Exception e) {
            e.printStackTrace();
        }
        shareStage.close();
    }
}
