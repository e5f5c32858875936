/*
 * Runs a JavaFX window for choosing a stored account and posting a share to the status-share
 * endpoint whose address is held in a field. start loads the layout and reads the share XML, which
 * sets imagepath and shareMessage. It then shows the name saved under account_1 in Account.ini.
 * Pressing that name starts a background thread that runs tokenInfo and then shareUpload with the
 * saved token. shareUpload sends a form post or a multipart post with the picture, and the
 * multipart path writes the returned user name and token back to Account.ini before the
 * application exits.
 */
package sample;

import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AuthorizationAccount extends Application {
    /**
     * An empty value makes shareUpload send text only; readXml replaces it with the ImagePath
     * element's text.
     */
    private String imagepath = "";
    private String domainURL = "http://www.vendor.example/";
    /**
     * Default share text; readXml replaces it when the content file has a Message element.
     */
    private String shareMessage = "share by Acme Photo" + domainURL;
    private String SHARE_URI = "https://api.weibo.com/2/statuses/share.json";
    private String TOKEN_INFO = "https://api.weibo.com/oauth2/get_token_info";
    private String content = "";
    private static DefaultHttpClient mHttpClient = null;
    private TextField mTxtName;
    private TextField mTxtContent;
    private Button btn_cancel;
    private Button btn_other_account;
    private Element childElement;
    /**
     * Its contentFilePath decides which content file start reads; an empty string selects
     * ShareInfo.plist in the working directory.
     */
    private Parameter parameter = new Parameter();
    private String contentPath = "";
    private Text text_account1;
    private Text text_account2;
    private Text text_account3;
    private Text text_account4;
    private Text text_account5;
    private Text text_account6;
    private Text text_account7;
    private Text text_account8;
    private Text text_account9;
    private Text text_account10;
    private Parent root;

    /**
     * The layout must be loaded before rootlookup, and readXml must finish before any handler
     * runs, because the handlers read imagepath and shareMessage.
     */
    public void start(final Stage accountStage) throws Exception {
        root = FXMLLoader.load(getClass().getResource("res/auacount.fxml"));
        accountStage.setTitle("选择账户");
        rootlookup();
        accountStage.setScene(new Scene(root, 1280, 700));
        accountStage.show();
        if (parameter.contentFilePath.equals("")) {
            contentPath = "ShareInfo.plist";
        } else {
            contentPath = parameter.contentFilePath;
        }
        readXml();
        // Only the first of the ten account text nodes is filled; if account_1 has no name,
        // text_account1 is given whatever IniFile returns.
        IniFile iniFile = new IniFile(new File("Account.ini"));
        String name = (String) iniFile.get("account_1", "name");
        text_account1.setText(name);
        text_account1.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // The token is read again at press time, so a token saved by an earlier upload is
                // picked up without reopening the window.
                IniFile iniFile = new IniFile(new File("Account.ini"));
                String token = (String) iniFile.get("account_1", "token", "");
                // The requests run off the JavaFX thread, so the window answers while they wait.
                new Thread(() -> {
                    // tokenInfo's outcome does not stop the share; shareUpload runs after it on
                    // the same thread either way.
                    tokenInfo(token);
                    shareUpload(token, shareMessage, imagepath);
                }).start();
            }
        });
        btn_other_account.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {

                // The new window is built on the FX thread, and this window is hidden even when
                // opening StartShare throws.
                Platform.runLater(() -> {
                    try {
                        new StartShare().start(new Stage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    accountStage.hide();
                });
            }
        });
    }

    /**
     * Node.lookup returns null for an id missing from auacount.fxml, and start then fails when it
     * dereferences text_account1 or btn_other_account.
     */
    private void rootlookup() {
        btn_other_account = (Button) root.lookup("#btn_other_account");
        text_account1 = (Text) root.lookup("#text_account1");
        text_account2 = (Text) root.lookup("#text_account2");
        text_account3 = (Text) root.lookup("#text_account3");
        text_account4 = (Text) root.lookup("#text_account4");
        text_account5 = (Text) root.lookup("#text_account5");
        text_account6 = (Text) root.lookup("#text_account6");
        text_account7 = (Text) root.lookup("#text_account7");
        text_account8 = (Text) root.lookup("#text_account8");
        text_account9 = (Text) root.lookup("#text_account9");
        text_account10 = (Text) root.lookup("#text_account10");
    }

    /**
     * Posts the token as a form field and reads the whole reply into one string before parsing it
     * as a JSON object.
     */
    private void tokenInfo(String access_token) {
        int expire_in = 0;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", access_token));
        HttpResponse response = httpPostFun(TOKEN_INFO, params);
        if (null != response) {
            HttpEntity httpEntity = response.getEntity();
            try {
                InputStream inputStream = httpEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String result = "";
                String line = "";
                // readLine drops line breaks, which leaves the JSON text parseable.
                while (null != (line = reader.readLine())) {
                    result += line;
                }
                JsonObject jsonObject = CloudUtil.getGsonObject(result);
                // A missing or non-numeric expire_in field throws here; the catch below prints the
                // error and the method returns normally.
                expire_in = jsonObject.get("expire_in").getAsInt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses a plain form post when pic is empty and a multipart upload otherwise.
     */
    private void shareUpload(String access_token, String status, String pic) {
        if (pic.equals("") || pic == null) {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("access_token", access_token));
            params.add(new BasicNameValuePair("status", status));
            HttpResponse response = httpPostFun(SHARE_URI, params);
            showResponseResult(response);
            if (null != response) {
                int rescode = response.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK == rescode) {
                    // The text-only branch ends the application after the request whether or not
                    // the status is 200.
                    Platform.exit();
                }
            }
            Platform.exit();
        } else {
            // Wraps the single picture path in a list, because uploadSubmit takes any number of
            // files.
            List<String> list = new ArrayList<String>();
            list.add(pic);
            Map<String, String> map = new HashMap<String, String>();
            map.put("access_token", access_token);
            map.put("status", status);
            try {
                uploadSubmit(SHARE_URI, map, list, access_token);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when building or executing the request throws, so every caller must check for
     * null before reading the response.
     */
    public HttpResponse httpPostFun(String url, List<NameValuePair> nameValuePairs) {
        HttpResponse response = null;
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httpPost.setHeader("User-Agent", "PlayGroundAgent/1.0");
            // Encodes the pairs as UTF-8, so non-ASCII status text such as Chinese characters
            // survives the form encoding.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            response = CloudHttpClient.getHttpClient().execute(httpPost);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Reads the body to its end and keeps nothing from it; a null response is ignored.
     */
    private void showResponseResult(HttpResponse response) {
        if (null == response) {
            return;
        }

        HttpEntity httpEntity = response.getEntity();
        try {
            InputStream inputStream = httpEntity.getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String result = "";
            String line = "";
            while (null != (line = reader.readLine())) {
                result += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the params and every listed file as one multipart post through the shared client. It
     * returns the reply body and saves the account name when the reply has one. It also calls
     * Platform.exit.
     */
    public static String uploadSubmit(String url, Map<String, String> param, List<String> imageUrlList, String token) throws Exception {
        String[] filePath = new String[imageUrlList.size()];
        for (int k = 0, size = imageUrlList.size(); k < size; k++) {
            filePath[k] = imageUrlList.get(k);
        }
        HttpPost post = new HttpPost(url);

        // BROWSER_COMPATIBLE mode with a UTF-8 charset lets the string parts carry non-ASCII text.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName(HTTP.UTF_8));
        if (param != null && !param.isEmpty()) {
            for (Entry<String, String> entry : param.entrySet()) {
                // Null or blank values are left out, so an empty token produces no access_token
                // part.
                if (entry.getValue() != null && entry.getValue().trim().length() > 0) {
                    entity.addPart(entry.getKey(),
                            new StringBody(entry.getValue(), Charset.forName(HTTP.UTF_8)));
                }
            }
        }

        for (String p : filePath) {
            entity.addPart("pic", new FileBody(new File(p), "image/*"));
        }

        post.setEntity(entity);
        HttpResponse response = CloudHttpClient.getHttpClient().execute(post);
        int stateCode = response.getStatusLine().getStatusCode();
        StringBuffer sb = new StringBuffer();
        // The body is read only for status 200; for any other status sb stays empty.
        if (stateCode == HttpStatus.SC_OK) {
            HttpEntity result = response.getEntity();
            if (result != null) {
                InputStream is = result.getContent();

                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String tempLine;

                while ((tempLine = br.readLine()) != null) {
                    sb.append(tempLine);
                }
            }

        }
        // Aborting the request releases its connection back to the shared client after the body
        // has been read.
        post.abort();
        JsonObject jsonObject = CloudUtil.getGsonObject(String.valueOf(sb));
        // The reply must hold a user object with a name field; if that object is missing, the cast
        // or the get call throws and the exception reaches the caller.
        JsonObject js = (JsonObject) jsonObject.get("user");
        String name = js.get("name").getAsString();
        // Saving the token together with the name makes the next start show this account and share
        // with its token.
        if (name != null && !name.equals("")) {
            IniFile iniFile = new IniFile(new File("Account.ini"));
            iniFile.set("account_1", "name", name);
            iniFile.set("account_1", "token", token);
            iniFile.save();
        }
        Platform.exit();
        return sb.toString();
    }

    /**
     * Pulls ImagePath and Message from the content file; a missing file leaves both fields at
     * their defaults.
     */
    public void readXml() {
        if (fileIsExists(contentPath)) {
            File path = new File(contentPath);
            try (FileInputStream fis = new FileInputStream(path)) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                // The stream is read as UTF-8 whatever the XML declaration says.
                parser.setInput(fis, "utf-8");
                int eventType = parser.getEventType();
                String ImagePath = null;
                String Message = null;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tagName = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            // The tags are matched at any depth, and a later occurrence overwrites
                            // an earlier one.
                            if ("ImagePath".equals(tagName)) {
                                ImagePath = parser.nextText();
                                imagepath = ImagePath;
                            } else if ("Message".equals(tagName)) {
                                Message = parser.nextText();
                                // An empty Message restores the default text; otherwise domainURL
                                // is appended, so "Hello " becomes "Hello " followed by domainURL.
                                if (Message.equals("")) {
                                    shareMessage = "share by Acme Photo" + domainURL;
                                } else {
                                    shareMessage = Message + domainURL;
                                }
                            }
                            break;
                    }
                    // nextText has already moved the parser to the element's end tag, so this step
                    // moves past it.
                    eventType = parser.next();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false both when the path does not exist and when the existence check throws.
     */
    public boolean fileIsExists(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Application.launch creates an instance of this class and calls start on the FX thread.
     */
    public static void main(String[] args) {
        launch(args);
    }

}
