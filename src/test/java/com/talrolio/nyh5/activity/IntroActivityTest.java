/*
 * Drives IntroActivity under Robolectric through consent, the terms links and start-config
 * routing. Tests set the app's meta-data, chiefly SERVER_URL, in the shadow package manager,
 * launch the activity and click views in the latest dialog. They then use route to wait for the
 * background config request and to advance the main looper past the delayed hand-off. Consent is
 * read back from the PIVACY_SP preferences and the home page from Config, while a MockWebServer or
 * a separately run config server supplies the encrypted replies.
 */
package com.talrolio.nyh5.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.talrolio.nyh5.R;
import com.talrolio.nyh5.net.ConverterAesJsonFactory;
import com.talrolio.nyh5.utils.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {
    /**
     * The URL MainActivity is expected to receive when no start config is stored; it equals the
     * page MainActivity loads without TARGET_URL.
     */
    private static final String HOME = "https://example.com/";
    /**
     * As a JUnit rule the server starts before each test and shuts down after it; it only sees
     * requests when a test points SERVER_URL at its port.
     */
    @Rule
    public MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointServerAtAClosedLoopbackPort() {
        // Port 1 on loopback has nothing listening, so any test that does not set its own server
        // gets a failed config request and the default home page.
        meta("SERVER_URL", "http://127.0.0.1:1");
    }

    /**
     * Edits the meta-data bundle inside Robolectric's package info, which
     * Utility.getMetaDataFromApp reads on its next call. This needs the package info to already
     * carry a meta-data bundle.
     */
    private void meta(String key, String value) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    private IntroActivity launch() {
        return start().get();
    }

    private ActivityController<IntroActivity> start() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starting with the package's launch intent matches a home-screen start, and setup runs
        // create, start, post-create, resume and visible in order.
        return Robolectric.buildActivity(IntroActivity.class, launcher).setup();
    }

    private Dialog click(int id) {
        // Uses the most recently shown dialog, which is the privacy dialog in these tests, and
        // returns it so the caller can check whether it closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        return dialog;
    }

    /** Waits up to 2 s for a start config, then lets gotoMain's 4 s pass. */
    private Intent route(IntroActivity intro) throws InterruptedException {
        // The config request finishes off the main thread, so this polls Config in 50 ms steps; 40
        // steps gives the 2 s cap, and the loop stops early once a home page is stored.
        for (int i = 0; i < 40 && Config.getInstance(app).getHomePage().isEmpty(); i++) {
            Thread.sleep(50);
        }
        // idleFor moves the main looper's clock forward and runs every task posted for that span,
        // including the delayed hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(intro.isFinishing());
        // Returns null when nothing was started, and getNextStartedActivity also removes the
        // intent it returns from the queue.
        return shadowOf(intro).getNextStartedActivity();
    }

    private void assertOpens(Intent intent, Class<?> activity, String key, String url) {
        // Compares the target class by name and one string extra, so the intent must name an
        // explicit component.
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra(key));
    }

    @Test
    public void firstLaunchShowsTheDialogNamingTheApp() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Neither back nor a tap outside may dismiss the dialog, so the user has to answer it.
        assertFalse(shadowOf(dialog).isCancelable() || shadowOf(dialog).isCancelableOnTouchOutside());
        TextView notes = dialog.findViewById(R.id.user_privacy_notes);
        assertTrue(notes.getText().toString().contains("NYH5"));
    }

    @Test
    public void agreeStoresConsentAndRoutesToTheHomePage() throws Exception {
        IntroActivity intro = launch();
        assertFalse(click(R.id.agree).isShowing());
        // The default true means this check only passes when the app has explicitly stored false
        // under the key, which is how consent is recorded.
        assertFalse(app.getSharedPreferences("PIVACY_SP", 0).getBoolean("PIVACY_SP_KEY", true));
        // SERVER_URL still points at the closed port here, so routing falls back to HOME.
        assertOpens(route(intro), MainActivity.class, MainActivity.TARGET_URL, HOME);
    }

    @Test
    public void refuseFinishesAndStoresNothing() {
        IntroActivity intro = launch();
        assertFalse(click(R.id.refuse).isShowing());
        assertTrue(intro.isFinishing());
        // contains, not getBoolean, proves refusal wrote no value at all, so the next launch shows
        // the dialog again.
        assertFalse(app.getSharedPreferences("PIVACY_SP", 0).contains("PIVACY_SP_KEY"));
        launch();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void termsLinksOpenWebActivity() {
        IntroActivity intro = launch();
        click(R.id.user_agree);
        Intent user = shadowOf(intro).getNextStartedActivity();
        // The terms link builds an asset page URL whose query fields come from meta-data; the
        // dialog stays open, so the second click finds it again.
        assertOpens(user, WebActivity.class, "WEB_URL", "file:///android_asset/user.html?cname=SampleCo");
        assertEquals("用户协议", user.getStringExtra("WEB_TITLE"));
        click(R.id.user_agree_privacy);
        Intent privacy = shadowOf(intro).getNextStartedActivity();
        assertOpens(privacy, WebActivity.class, "WEB_URL", "file:///android_asset/privacy.html?cname=SampleCo"
                + "&cmail=privacy@example.com&cphone=010-00000000&caddr=Beijing");
        assertEquals("用户隐私声明", privacy.getStringExtra("WEB_TITLE"));

        // With both meta-data values blanked, each link still opens WebActivity and WEB_URL
        // becomes blank too, which shows the URL follows those values.
        meta("USER_KEY", "");
        meta("PRIVACY_KEY", "");
        click(R.id.user_agree);
        assertOpens(shadowOf(intro).getNextStartedActivity(), WebActivity.class, "WEB_URL", "");
        click(R.id.user_agree_privacy);
        assertOpens(shadowOf(intro).getNextStartedActivity(), WebActivity.class, "WEB_URL", "");
    }

    @Test
    public void laterLaunchRoutesWithoutTheDialog() throws Exception {
        launch();
        click(R.id.agree);
        // Clearing the recorded dialog lets assertNull show that the second launch opened none.
        ShadowDialog.reset();
        IntroActivity intro = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertOpens(route(intro), MainActivity.class, MainActivity.TARGET_URL, HOME);

        // Empties the queue of started intents so leftovers from the earlier launches cannot be
        // read as coming from the third one.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<IntroActivity> left = start();
        // Leaving the intro before the delay runs must cancel the hand-off: after back and
        // destroy, 4 s of idling starts nothing.
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
    }

    private String answer(String type, String url, boolean success) throws Exception {
        String json = "{\"success\":" + success + ",\"data\":{\"type\":\"" + type + "\",\"url\":\"" + url + "\"}}";
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(ConverterAesJsonFactory.AES_KEY.getBytes(), "AES"));
        return serve(Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.NO_WRAP));
    }

    /**
     * Each queued response answers one request in order, and the returned URL has no path; the
     * path asserted below shows that the app adds the API prefix to this base.
     */
    private String serve(String body) {
        server.enqueue(new MockResponse().setBody(body));
        return "http://127.0.0.1:" + server.getPort();
    }

    @Test
    public void startConfigFromTheServerSetsTheHomePage() throws Exception {
        // Type "0" with a success reply routes to MainActivity with the served URL instead of
        // HOME.
        meta("SERVER_URL", answer("0", HOME + "cfg", true));
        IntroActivity intro = launch();
        click(R.id.agree);
        assertEquals("/api/noauth/common/getStartConfig?channel=sample_appkey&flavor=official&versionCode=1",
                server.takeRequest().getPath());
        assertOpens(route(intro), MainActivity.class, MainActivity.TARGET_URL, HOME + "cfg");
    }

    @Test
    public void failedStartConfigStoresNothing() throws Exception {
        // Consent is stored beforehand, so each launch skips the dialog and routes at once.
        app.getSharedPreferences("PIVACY_SP", 0).edit().putBoolean("PIVACY_SP_KEY", false).commit();
        // The three mock replies, namely success false, an empty url and a body that is not the
        // encrypted form, are queued up front and taken in launch order; the closed port comes
        // last.
        String[] servers = {answer("1", HOME + "x", false), answer("1", "", true), serve("not encrypted"),
                "http://127.0.0.1:1"};
        for (String url : servers) {
            meta("SERVER_URL", url);
            assertOpens(route(launch()), MainActivity.class, MainActivity.TARGET_URL, HOME);
        }
        // Three requests show that the closed-port launch never reached the mock, and that each
        // failed reply still fell back to HOME.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void configServerStandInAnswersFromItsDataFile() throws Exception {
        // Runs the config server as a single-file Java program; port 0 lets the OS choose a port.
        // Both paths are relative to the test's working directory.
        Process stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/ConfigServer.java", "0", "stubs/start-config.txt").start();
        try {
            // The first line the server prints holds its URL, so everything from "http" on becomes
            // SERVER_URL.
            String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            meta("SERVER_URL", line.substring(line.indexOf("http")));
            IntroActivity intro = launch();
            click(R.id.agree);
            // The data file's entry for this channel and flavor sends the app to
            // NoheaderWebActivity instead of MainActivity.
            assertOpens(route(intro), NoheaderWebActivity.class, "WEB_URL", HOME + "h5");
        } finally {
            // Destroying the process in finally stops the server even when an assertion fails.
            stub.destroy();
        }
    }
}
