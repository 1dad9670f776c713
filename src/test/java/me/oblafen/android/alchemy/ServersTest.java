/*
 * Tests of the features that talk to servers. Each test starts Main or another screen, triggers a
 * request that runs in the background, and polls with waitFor until the main looper shows the
 * reply. Server behaviour is steered through system properties, which each test clears in a
 * finally block so that later tests see the defaults.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import us.velvazo.ads.MobileDevAdView;

/** Against the stand-in servers: hints, suggestions, the update check and the ads. */
public class ServersTest extends GameTest {
    private static boolean toasted(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Hints is built from the intent Main recorded. The count text stays empty until the server
     * replies, so waitFor holds until it appears.
     */
    private Hints openHints() throws Exception {
        startMain();
        click(R.id.button_hints);
        Intent intent = shadowOf(main).getNextStartedActivity();
        final Hints hints = Robolectric.buildActivity(Hints.class, intent).setup().get();
        waitFor(() -> ((TextView) hints.findViewById(R.id.hints_count)).getText().length() > 0);
        return hints;
    }

    @Test
    public void hintsAreCountedGotListedAndCleared() throws Exception {
        final Hints hints = openHints();
        final TextView count = (TextView) hints.findViewById(R.id.hints_count);
        final int before = Integer.parseInt(count.getText().toString());
        assertEquals(View.VISIBLE, hints.findViewById(R.id.get_a_hint).getVisibility());

        hints.findViewById(R.id.get_a_hint).performClick();
        final ListView list = (ListView) hints.findViewById(R.id.hints_list);
        // Waits until one hint is listed and the count has dropped by exactly one.
        waitFor(() -> list.getCount() == 1 && count.getText().toString().equals("" + (before - 1)));
        String hint = (String) list.getItemAtPosition(0);
        // Before anything is combined, a hint names two of the four starting elements and hides
        // the result.
        assertTrue(hint, hint.matches("(Air|Earth|Fire|Water) \\+ (Air|Earth|Fire|Water) = \\?"));
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        // The hint is also shown as a toast and kept in the Hints preferences under "hints".
        assertEquals(hint, hints.getPreferences(Context.MODE_PRIVATE).getString("hints", ""));

        hints.findViewById(R.id.how_to_get_hints).performClick();
        TextView url = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.url);
        assertEquals("Alchemy store", url.getText().toString());
        // A long press on the available hints shows a dialog whose message starts with Main's
        // device id.
        hints.findViewById(R.id.available_hints).performLongClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
            .startsWith("IID: " + Main.getIMEI() + "\nAID: "));

        // The first menu item clears hints after its confirmation dialog, emptying both the list
        // and the stored text.
        shadowOf(hints).clickMenuItem(android.view.Menu.FIRST);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getCount());
        assertEquals("", hints.getPreferences(Context.MODE_PRIVATE).getString("hints", "x"));
    }

    @Test
    public void hintRefusedByTheServerShowsAnError() throws Exception {
        // With the property set to 0, the hint count reads 0, the get-a-hint button is hidden, and
        // a hint request ends in an error toast.
        System.setProperty("standin.hints", "0");
        try {
            Hints hints = openHints();
            assertEquals("0", ((TextView) hints.findViewById(R.id.hints_count)).getText().toString());
            assertEquals(View.GONE, hints.findViewById(R.id.get_a_hint).getVisibility());
            hints.findViewById(R.id.get_a_hint).performClick();
            waitFor(() -> toasted("Error: Invalid server response"));
        } finally {
            System.clearProperty("standin.hints");
        }
    }

    @Test
    public void suggestionIsThankedOnlyWhenTheServerSaysOk() throws Exception {
        startMain();
        clickMenu(Main.MENU_SUGGEST);
        Suggestion suggestion = Robolectric.buildActivity(Suggestion.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((TextView) suggestion.findViewById(R.id.src1)).setText("Fire");
        ((TextView) suggestion.findViewById(R.id.src2)).setText("Ice");
        // A suggestion without a result is answered INCOMPLETE and shown as an error; once the
        // result is filled in, it is thanked.
        suggestion.findViewById(R.id.send).performClick();
        waitFor(() -> toasted("Error: unknown msg: INCOMPLETE"));
        ((TextView) suggestion.findViewById(R.id.dst)).setText("Water");
        suggestion.findViewById(R.id.send).performClick();
        waitFor(() -> toasted("Thank you for your suggestion!"));
    }

    private int notificationsAfterUpdateCheck(String latestVersion) throws Exception {
        // updateChecked is private and static, so it is reset by reflection; otherwise only the
        // first Main in the JVM would check. The test then waits for it to turn true.
        final Field checked = UpdateChecker.class.getDeclaredField("updateChecked");
        checked.setAccessible(true);
        checked.set(null, false);
        System.setProperty("standin.latestVersion", latestVersion);
        try {
            startMain();
            waitFor(() -> (Boolean) checked.get(null));
        } finally {
            System.clearProperty("standin.latestVersion");
        }
        NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(notifications).size();
    }

    @Test
    public void newerVersionOnTheServerIsNotified() throws Exception {
        // A latest version of 31 is newer than the installed one and posts a single notification.
        assertEquals(1, notificationsAfterUpdateCheck("31"));
        Notification notification =
            shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("A new version is available. Tap here to upgrade.", notification.tickerText.toString());
        assertEquals("https://downloads.example/alchemy.apk", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void sameVersionOnTheServerIsNotNotified() throws Exception {
        // Version 30 matches the installed version, so no notification is posted.
        assertEquals(0, notificationsAfterUpdateCheck("30"));
    }

    @Test
    public void adsAreFetchedAndSized() throws Exception {
        // Window focus is given so that the ad view can start loading.
        main = Robolectric.buildActivity(Main.class).setup().windowFocusChanged(true).get();
        WebView web = findWebView(main.findViewById(R.id.ad));
        // Waits up to 200 rounds of 20 ms sleep plus 100 ms of looper time for the ad page to be
        // requested.
        for (int i = 0; i < 200 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            Thread.sleep(20);
            later(100);
        }
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://ads.example/ad?a=alchemy&rnd="));
        // the page finishes, and no script answers the check for an error page: the ad shows all the same
        MobileDevAdView ad = (MobileDevAdView) main.findViewById(R.id.ad);
        // The page events are fired by hand; finishing the page switches the flipper to child 1,
        // the ad itself.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(1, ad.getDisplayedChild());

        AdView adView = (AdView) ((android.view.ViewGroup) main.findViewById(R.id.ads_container)).getChildAt(0);
        AdSize size = adView.getAdSize();
        // AdSizeCalculator picks one of two sizes, and each size has its matching unit id.
        assertTrue(size == AdSize.BANNER || size == AdSize.SMART_BANNER);
        assertEquals(size == AdSize.BANNER ? "YOUR_AD_UNIT_ID_BANNER" : "YOUR_AD_UNIT_ID_SMART_BANNER", adView.getAdUnitId());
    }

    /**
     * Depth-first search of the view tree; returns null when no WebView is found.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
