/*
 * Checks that app logs are POSTed, signed, to a MockWebServer, and that uploadLog goes to Dart
 * while the channel exists but to the server once it is gone. startServer points RetrofitClient at
 * the server before DartSide starts the app, so the log posted when the channel is created is
 * captured. Every queued response is a 500, which the posting side has to absorb.
 */
package com.belvilor.gsgz.http;

import static org.junit.Assert.*;

import com.belvilor.gsgz.DartSide;
import com.belvilor.gsgz.pkrtc.PKRTCChannel;
import com.belvilor.gsgz.pkrtc.common.CommonUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    private final MockWebServer server = new MockWebServer();
    private DartSide dart;

    @Before
    public void startServer() throws Exception {
        // The server answers requests in order, so up to ten posts each get a 500 status.
        for (int i = 0; i < 10; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        server.start();
        ApiServiceImpl.getInstance();
        // Set before DartSide.start, so the log posted while the channel is created already goes
        // to this server.
        RetrofitClient.baseUrl = server.url("/").toString();
        dart = DartSide.start();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** The next posted log whose title starts with the prefix; a failing server is swallowed on the way. */
    private JSONObject awaitLog(String titlePrefix) throws Exception {
        // Skips posts with other titles. Each takeRequest waits up to 5 s, and a null result fails
        // the test with the awaited prefix.
        while (true) {
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull("no log titled " + titlePrefix, request);
            String body = request.getBody().readUtf8();
            JSONObject log = new JSONObject(body);
            if (log.getString("title").startsWith(titlePrefix)) {
                assertEquals("POST /api/v1/pub/public/app_log HTTP/1.1", request.getRequestLine());
                // The sign header must be the MD5 of the exact body text followed by the salt
                // string, so the body is read once and that same text is hashed.
                assertEquals(CommonUtil.stringToMD5(body + "YOUR_SIGN_SALT"), request.getHeader("sign"));
                return log;
            }
        }
    }

    @Test
    public void channelCreationPostsASignedLog() throws Exception {
        JSONObject log = awaitLog("PKRTCChannel---pk-rtc-");
        assertEquals("1", log.getString("platform"));
        assertTrue(log.getString("content").startsWith("PKRTCChannel"));
        for (String key : new String[]{"app_version", "device_model", "device_version", "device_info", "error_date", "random_time"}) {
            assertTrue(key, log.has(key));
        }
        dart.idle(200); // the 500 reply reaches the subscriber, which swallows it
        assertEquals("0cc175b9c0f1b6a831c399e269772661", CommonUtil.stringToMD5("a")); // keeps a leading zero
    }

    @Test
    public void uploadLogGoesToDartElseToTheServer() throws Exception {
        ApiServiceImpl.getInstance().uploadLog("t1", "c1");
        // While the channel exists, uploadLog reaches Dart as an uploadLog call carrying title and
        // content.
        JSONObject args = (JSONObject) dart.await("uploadLog", 2000).arguments;
        assertEquals("t1 c1", args.getString("title") + " " + args.getString("content"));
        // With no channel left, the same call falls back to posting the log to the server.
        PKRTCChannel.resetInstance();
        ApiServiceImpl.getInstance().uploadLog("t2", "c2");
        assertEquals("c2", awaitLog("t2").getString("content"));
    }
}
