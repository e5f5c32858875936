package sample;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Runs the program for the tests that extend it: JavaFX, the api.weibo.com stand-in in stubs/ (its
 * output goes to standin.log in the working folder), and code on the JavaFX thread. Each test class
 * has its own JVM.
 */
abstract class TestSupport {
    private static Process standIn;

    @BeforeAll
    static void startToolkitAndStandIn() throws Exception {
        Platform.startup(() -> { });
        standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WeiboStandIn.java")
                .directory(new File(System.getProperty("basedir"))).redirectErrorStream(true)
                .redirectOutput(new File("standin.log")).start();
        for (int i = 0; i < 600 && standIn.isAlive(); i++) {
            if (standInLog().contains("listening")) {
                return;
            }
            Thread.sleep(100);
        }
        throw new IOException("the stand-in did not start: " + standInLog());
    }

    @AfterAll
    static void stopStandIn() {
        standIn.destroy();
    }

    static String standInLog() throws IOException {
        return Files.readString(Path.of("standin.log"), StandardCharsets.UTF_8);
    }

    /** Signs name in at the stand-in, through the program's own HTTP client, and returns the token. */
    static String signIn(String name) throws Exception {
        HttpResponse response = new AuthorizationAccount().httpPostFun("https://api.weibo.com/oauth2/access_token",
                List.of(new BasicNameValuePair("grant_type", "password"), new BasicNameValuePair("username", name),
                        new BasicNameValuePair("password", "secret")));
        return CloudUtil.getGsonObject(EntityUtils.toString(response.getEntity(), "UTF-8"))
                .get("access_token").getAsString();
    }

    /** Runs call on the JavaFX thread and waits for its result. */
    static <T> T onFx(Callable<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<T>();
        Platform.runLater(() -> {
            try {
                result.complete(call.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /** Waits up to ten seconds for the program to exit: for JavaFX's thread to end. */
    static boolean exited() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (Thread.getAllStackTraces().keySet().stream()
                    .noneMatch(t -> t.getName().equals("JavaFX Application Thread"))) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Starts the program's account window on a new stage. */
    static Stage openAccountWindow() throws Exception {
        return onFx(() -> {
            Stage stage = new Stage();
            new AuthorizationAccount().start(stage);
            return stage;
        });
    }

    /** The last showing window with this title, or null. */
    static Stage window(String title) {
        Stage last = null;
        for (Window window : Window.getWindows()) {
            if (window instanceof Stage && title.equals(((Stage) window).getTitle())) {
                last = (Stage) window;
            }
        }
        return last;
    }

    static <T extends Node> T view(Stage stage, String id) {
        return (T) stage.getScene().getRoot().lookup("#" + id);
    }

    /** Runs the MOUSE_PRESSED handler of a view, as a press does, and waits for it. */
    static void press(Stage stage, String id) throws Exception {
        onFx(() -> {
            Node node = view(stage, id);
            node.getOnMousePressed().handle((MouseEvent) null);
            return null;
        });
    }

    /** Presses the first account entry and waits up to ten seconds for the share that it starts. */
    static void share(Stage stage) throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        press(stage, "text_account1");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(10000);
            }
        }
    }
}
