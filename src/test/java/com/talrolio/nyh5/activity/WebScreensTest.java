/*
 * Checks the web screens under Robolectric: MainActivity's URL choice, pull-to-refresh,
 * back-to-exit, the two intent-driven web activities and the bundled terms pages. No page is
 * really fetched; the shadow WebView records the last URL and the reload calls, which the tests
 * read back.
 */
package com.talrolio.nyh5.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrolio.nyh5.R;

import java.lang.reflect.Field;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * extras holds key/value pairs, so start(WebActivity.class, "WEB_TITLE", t, "WEB_URL", u) puts
     * two extras. An odd count throws ArrayIndexOutOfBoundsException.
     */
    private <T extends Activity> T start(Class<T> activity, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private String loadedUrl(Activity activity, int webViewId) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // An id of 0 means the bare WebView that NoheaderWebActivity sets as its content view,
        // which has no id, so the first child of the content frame is used.
        WebView webView = webViewId == 0 ? (WebView) content.getChildAt(0) : activity.findViewById(webViewId);
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void homeLoadsTargetUrlElseUrlTo() {
        MainActivity main = start(MainActivity.class, MainActivity.TARGET_URL, "https://example.com/t");
        assertEquals("https://example.com/t", loadedUrl(main, R.id.web_view));
        // Without TARGET_URL, MainActivity falls back to this fixed page.
        assertEquals("https://example.com/", loadedUrl(start(MainActivity.class), R.id.web_view));
    }

    @Test
    public void pullToRefreshReloadsAndTheSpinnerStops() throws Exception {
        MainActivity main = start(MainActivity.class, MainActivity.TARGET_URL, "https://example.com/t");
        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        WebView webView = main.findViewById(R.id.web_view);
        // A pull shows the spinner and calls the layout's refresh listener.
        refresh.setRefreshing(true);
        // The listener is private inside SwipeRefreshLayout, so reflection on the field name
        // mListener reaches it; the test breaks if that library field is renamed.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // The shadow never finishes a page, so the test calls the client's onPageFinished itself
        // to check that it stops the spinner.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://example.com/t");
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity main = start(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // true means the first back press is handled and only shows a toast.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出NYH5", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The looper clock has not moved, so this second press falls inside the window and
        // finishes the activity.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void webActivitiesLoadTheirUrlWithOrWithoutATitle() {
        WebActivity web = start(WebActivity.class, "WEB_TITLE", "用户协议", "WEB_URL", "https://example.com/u");
        // The title extra shows in WebActivity's action bar, while the test expects
        // NoheaderWebActivity to have no action bar at all.
        assertEquals("用户协议", web.getActionBar().getTitle());
        assertEquals("https://example.com/u", loadedUrl(web, 0));
        NoheaderWebActivity noheader = start(NoheaderWebActivity.class, "WEB_URL", "https://example.com/h5");
        assertNull(noheader.getActionBar());
        assertEquals("https://example.com/h5", loadedUrl(noheader, 0));
    }

    @Test
    public void termsPagesShipInTheAssetsWithTheirFields() throws Exception {
        // The \A delimiter matches only at the start of input, so next() returns the whole file as
        // one token.
        String html = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("privacy.html"), "UTF-8")
                .useDelimiter("\\A").next();
        // (?s) lets . cross line breaks, so this checks that the four class names appear in this
        // order anywhere in the page.
        assertTrue(html.matches("(?s).*class=\"cname.*class=\"cmail.*class=\"cphone.*class=\"caddr.*"));
        // open throws IOException when the asset is absent, so opening and closing it is enough to
        // prove that user.html ships.
        RuntimeEnvironment.getApplication().getAssets().open("user.html").close();
    }
}
