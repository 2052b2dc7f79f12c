package com.torsavia.cordova.plugin.hk_video;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.util.Xml;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torsavia.hkvideolibrary.R;
import com.torsavia.hkvideolibrary.VideoActivity;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start. Cordova's app and web view can't run here, so this does the host's part under
 * Robolectric: Cordova's ConfigXmlParser reads the plug-in entries of plugin.xml, Cordova's
 * PluginManager runs over an AppCompatActivity and a web view that only collects the results,
 * and each line of the calls file (-Dcalls, example/calls.txt by default: the action, a space,
 * its JSON args array) goes through PluginManager.exec. A started activity is started here too,
 * with ShadowMediaPlayer standing in for the camera stream.
 * Run: mvn -B test -Dtest=CordovaHostExample [-Dcalls=FILE] [-Dhkvideo.platform=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaHostExample {

    /** Every result the web view was sent: callback id, status, message, keepCallback. */
    public final List<String> results = new ArrayList<>();
    public final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).get();
    private final PluginManager pluginManager;
    private int callbackId;

    public CordovaHostExample() throws Exception {
        CordovaWebView webView = mock(CordovaWebView.class);
        doAnswer(call -> {
            PluginResult result = call.getArgument(0);
            results.add(call.getArgument(1) + " " + PluginResult.Status.values()[result.getStatus()] + " "
                    + result.getMessage() + " " + result.getKeepCallback());
            return null;
        }).when(webView).sendPluginResult(any(), anyString());
        ConfigXmlParser config = new ConfigXmlParser();
        XmlPullParser xml = Xml.newPullParser();
        xml.setInput(new FileReader("plugin.xml"));
        config.parse(xml);
        pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(activity), config.getPluginEntries());
        pluginManager.init();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Runs one call through PluginManager.exec, waits for its results and gives the last one. */
    public String exec(String action, String args) throws InterruptedException {
        String id = "HKVideo" + ++callbackId;
        pluginManager.exec("HKVideo", action, id, args);
        settle();
        return results.get(results.size() - 1).substring(id.length() + 1);
    }

    /**
     * Runs the main looper until the plug-in's worker threads (unnamed, so "Thread-N") are done and
     * nothing waits in it, for 10 s at most.
     */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0, round = 0; quiet < 2 && round < 500; round++, Thread.sleep(20)) {
            boolean working = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(thread -> thread.getName().startsWith("Thread-"));
            quiet = working || !looper.isIdle() ? 0 : quiet + 1;
            looper.idle();
        }
    }

    @Test
    public void run() throws Exception {
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line);
            results.clear();
            int space = line.indexOf(' ');
            exec(line.substring(0, space), line.substring(space + 1));
            results.forEach(result -> System.out.println("  result " + result));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                System.out.println("  started " + intent.getComponent().getClassName() + " title="
                        + intent.getStringExtra("title") + " url=" + intent.getStringExtra("url"));
                VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
                settle();
                System.out.println("  screen title=" + ((TextView) screen.findViewById(R.id.title)).getText()
                        + " clarity=" + ((TextView) screen.findViewById(R.id.clarityChange)).getText());
                for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
                    System.out.println("  toast " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
                }
            }
        }
    }
}
