package com.torsavia.cordova.plugin.hk_video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.torsavia.hkvideolibrary.data.TempData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.mockito.Mockito;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class HKVideoTest {

    /**
     * These are bare members with no braces, so a test can append a "key" member or swap one value
     * with String.replace before login wraps them.
     */
    static final String USER = "\"macAddr\":\"00:1A:2B:3C:4D:5E\",\"userName\":\"admin\","
            + "\"password\":\"Admin12345\",\"servAddr\":\"localhost:8082\"";
    /**
     * Read once when the class loads, so it still names the starting file after platformWith has
     * changed the property.
     */
    static final String PLATFORM = System.getProperty("hkvideo.platform");

    final CordovaHostExample host = new CordovaHostExample();

    /**
     * Needed only to declare throws Exception: the host field's initializer can throw it, and an
     * implicit constructor could not declare that.
     */
    public HKVideoTest() throws Exception {
    }

    @After
    public void samplePlatform() {
        System.setProperty("hkvideo.platform", PLATFORM);
    }

    /** Points the platform SDK's stand-in at a copy of the sample platform with one change. */
    static void platformWith(String from, String to) throws Exception {
        Path file = Files.createTempFile("platform", ".json");
        // String.replace changes nothing when from is absent, so from must match the sample text
        // exactly, spacing included, or the test runs on the unchanged platform.
        Files.writeString(file, Files.readString(Paths.get(PLATFORM)).replace(from, to));
        System.setProperty("hkvideo.platform", file.toString());
    }

    String login(String action, String user) throws Exception {
        return host.exec(action, "[{" + user + "}]");
    }

    @Test
    public void videoLoginKeepsTheCallbackOpenWith200() throws Exception {
        // results holds every answer since this host was built: first NO_RESULT, then OK "200",
        // and both keep the callback open.
        assertEquals("OK \"200\" true", login("videoLogin", USER));
        assertEquals("HKVideo1 NO_RESULT \"No result\" true", host.results.get(0));
    }

    @Test
    public void videoLoginReportsEachFailure() throws Exception {
        // Each call empties or changes one field of USER. An empty user name, password, server
        // address and MAC address are expected as 501 to 504, in that order.
        assertEquals("ERROR \"501\" true", login("videoLogin", USER.replace("\"admin\"", "\"\"")));
        assertEquals("ERROR \"502\" true", login("videoLogin", USER.replace("Admin12345", "")));
        assertEquals("ERROR \"503\" true", login("videoLogin", USER.replace("localhost:8082", "")));
        assertEquals("ERROR \"504\" true", login("videoLogin", USER.replace("00:1A:2B:3C:4D:5E", "")));
        assertEquals("ERROR \"N1002\" true", login("videoLogin", USER.replace("Admin12345", "wrong")));
        assertEquals("ERROR \"N1001\" true", login("videoLogin", USER.replace("8082", "9999")));
        assertEquals("ERROR \"20043\" true", login("videoLogin", USER.replace("\"admin\"", "\"locked\"")));
        assertEquals("ERROR \"error\" false", login("videoLogin", USER.replace("\"userName\"", "\"name\"")));
    }

    @Test
    public void videoLoginTakesTheOldPathOnAnOldPlatform() throws Exception {
        platformWith("\"newPlatform\": true", "\"newPlatform\": false");
        assertEquals("OK \"200\" true", login("videoLogin", USER));
        assertEquals("ERROR \"20043\" true", login("videoLogin", USER.replace("\"admin\"", "\"locked\"")));
    }

    @Test
    public void videoListGivesTheCamerasOfTheFirstUnit() throws Exception {
        login("videoLogin", USER);
        String list = host.exec("videoList", "[]");
        // The message is the list's JSON sent as a string, so its quotes arrive escaped as \" and
        // are written \\\" in this source.
        assertTrue(list, list.startsWith("OK \"{\\\"code\\\":300200,\\\"dec\\\":\\\"获取监控点列表成功\\\",\\\"cameraInfos\\\":[{\\\"id\\\":\\\"101\\\",\\\"name\\\":\\\"Gate_01\\\""));
        // The regex matches a backslash, a quote and id. Three cameras split the text into four
        // pieces, hence the minus one.
        assertEquals(3, list.split("\\\\\"id").length - 1);
    }

    @Test
    public void videoListFailsBeforeLoginAndOnAnEmptyUnitList() throws Exception {
        // Clears any login left in TempData by an earlier test, so the not-logged-in code is
        // reached.
        TempData.getIns().setLoginData(null);
        assertTrue(host.exec("videoList", "[]").startsWith("ERROR \"{\\\"code\\\":300000,"));
        platformWith("\"parentID\": \"0\"", "\"parentID\": \"9\"");
        login("videoLogin", USER);
        assertTrue(host.exec("videoList", "[]").startsWith("ERROR \"{\\\"code\\\":300102,"));
    }

    @Test
    public void centreLoginNeedsItsKeyAndListsTheUnitNamedByIt() throws Exception {
        assertEquals("ERROR \"404\" true", login("videoLoginFormCenter", USER + ",\"key\":\"\""));
        assertEquals("OK \"200\" true", login("videoLoginFormCenter", USER + ",\"key\":\"MineB\""));
        String list = host.exec("videoList", "[]");
        assertTrue(list, list.startsWith("OK ") && list.contains("Shaft_B_01") && !list.contains("Shaft_A_01"));
        login("videoLoginFormCenter", USER + ",\"key\":\"MineC\"");
        assertTrue(host.exec("videoList", "[]").startsWith("ERROR \"{\\\"code\\\":300302,"));
    }

    @Test
    public void patrolLoginKeepsTheCamerasOfItsKey() throws Exception {
        assertEquals("OK \"200\" true", login("videoLoginPatrol", USER + ",\"key\":\"Gate\""));
        String list = host.exec("videoList", "[]");
        assertTrue(list, list.contains("Gate_01") && list.contains("Gate_02") && !list.contains("Belt"));
        login("videoLoginPatrol", USER + ",\"key\":\"Shaft\"");
        assertTrue(host.exec("videoList", "[]").startsWith("ERROR \"{\\\"code\\\":300202,"));
    }

    @Test
    public void videoStartAnswersAndStartsThePlayer() throws Exception {
        login("videoLogin", USER);
        assertEquals("OK \"isClick\" true", host.exec("videoStart", "[{\"title\":\"Gate\",\"cameraId\":\"102\"}]"));
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.torsavia.hkvideolibrary.VideoActivity", intent.getComponent().getClassName());
        assertEquals("Gate", intent.getStringExtra("title"));
        assertTrue(intent.getStringExtra("url").startsWith("rtsp://localhost:7302/live/102?streamtype=0&transcode=0&token="));
        assertEquals("ERROR \"Expected one non-empty string argument.\" false",
                host.exec("videoStart", "[{\"title\":\"Gate\"}]"));
        // A list still pending when videoStart is called reaches the callback that videoStart keeps.
        ReflectionHelpers.<PluginManager>getField(host, "pluginManager").exec("HKVideo", "videoList", "pending", "[]");
        // The pending videoList was exec'd without settle, so its worker may still be running;
        // this call's settle lets it finish. results is not cleared between calls, so the next
        // check also sees the list's answer.
        host.exec("videoStart", "[{\"title\":\"Gate\",\"cameraId\":\"101\"}]");
        assertTrue(host.results.stream().anyMatch(result -> result.contains("300200")));
    }

    @Test
    public void anUnknownActionIsInvalid() throws Exception {
        assertEquals("INVALID_ACTION \"Invalid action\" false", host.exec("videoStop", "[]"));
    }

    @Test
    public void customCallbackContextSendsToTheSameCallbackWithTheKeepFlag() {
        CordovaWebView webView = mock(CordovaWebView.class);
        HKVideo.CustomCallbackContext copy =
                HKVideo.CustomCallbackContext.newInstance(new CallbackContext("cb7", webView));
        assertEquals(webView, ReflectionHelpers.getField(copy, "webView"));
        copy.success("more", true);
        copy.error("last", false);
        ArgumentCaptor<PluginResult> sent = ArgumentCaptor.forClass(PluginResult.class);
        verify(webView, Mockito.times(2)).sendPluginResult(sent.capture(), Mockito.eq("cb7"));
        // success with true keeps the callback open. The error's message arrives JSON-quoted, and
        // its false closes the callback.
        assertTrue(sent.getAllValues().get(0).getKeepCallback());
        assertEquals("\"last\"", sent.getAllValues().get(1).getMessage());
        assertEquals(false, sent.getAllValues().get(1).getKeepCallback());
    }
}
