/*
 * Changes settings in Preferences as a player would and checks their effect in Main. openSettings
 * opens Preferences from Main's menu and keeps its controller in settings, and check flips one
 * checkbox and drains the main looper. Each test then closes or recreates Preferences before it
 * looks at Main.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each setting, changed in Preferences, takes effect when the player is back in Main. */
public class SettingsTest extends GameTest {
    private ActivityController<Preferences> settings;

    private Preferences openSettings() {
        startMain();
        clickMenu(Main.MENU_SETTINGS);
        // Builds Preferences from the intent Main started for the menu item; setup() takes it
        // through create, start and resume.
        settings = Robolectric.buildActivity(Preferences.class, shadowOf(main).getNextStartedActivity()).setup();
        return settings.get();
    }

    private void check(Preferences preferences, String key, boolean on) {
        ((CheckBoxPreference) preferences.findPreference(key)).setChecked(on);
        // Runs whatever the change posted to the main thread, such as a confirmation dialog,
        // before the test looks again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void everySettingTakesEffectBackInMain() throws Exception {
        Preferences preferences = openSettings();
        for (String key : new String[] {"timer", "combine_only_new", "tap_to_combine", "fullscreen", "keep_screen_on"})
            check(preferences, key, true);
        for (String key : new String[] {"vibration", "grid", "undo_button", "shuffle_shake"})
            check(preferences, key, false);
        ((ListPreference) preferences.findPreference("language")).setValue("pt_BR");
        Preference appearance = preferences.findPreference("element_appearance");
        // Calls the click listener as a tap would; after one click Element.appearance is expected
        // to be APP_ICON_32.
        appearance.getOnPreferenceClickListener().onPreferenceClick(appearance);
        settings.pause().stop().destroy();

        // Main is paused and resumed, as when the player comes back, before any setting is
        // checked.
        controller.pause().resume();
        // 3725 is 3600 + 120 + 5, so the clock should read 1 hour, 2 minutes and 5 seconds, drawn
        // as 1:02:05.
        workspace.resumeTimer(3725);
        assertTrue(draw().contains("1:02:05"));
        assertFalse(workspace.mVibrate);
        assertTrue(Workspace.combineOnlyNew && Workspace.tapToCombine);
        // gridEnabled sits on the ElementsPlacer held in Workspace's private placer field, so it
        // is read through reflection.
        Field placer = Workspace.class.getDeclaredField("placer");
        placer.setAccessible(true);
        assertFalse(((ElementsPlacer) placer.get(workspace)).gridEnabled);
        int flags = main.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(View.GONE, main.findViewById(R.id.button_undo).getVisibility());
        // No accelerometer listener left registered means shuffling on shake is off.
        assertTrue(shadowOf((SensorManager) main.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        assertEquals(Element.APP_ICON_32, Element.appearance);
        // Under the new appearance, Air's rectangle is expected to be exactly Element.MIN_BOUNDS
        // wide.
        assertEquals(Element.MIN_BOUNDS, find(Element.AIR).getRect().width());
    }

    @Test
    public void wipeAsksFirstAndYesForgetsAllProgress() {
        Preferences preferences = openSettings();
        // Water on fire opens a fifth element, so a wipe would show as the count of open elements
        // dropping from 5.
        dragOnto(find(Element.WATER), find(Element.FIRE));
        check(preferences, "wipe", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBoxPreference) preferences.findPreference("wipe")).isChecked());
        assertEquals(5, Workspace.openElements.size());

        // turned while it asks: the new screen makes the question again, as the platform does when it
        // restores a managed dialog (Robolectric keeps those itself), and No still answers it
        check(preferences, "wipe", true);
        preferences = settings.recreate().get();
        // Id 0 is expected to build the wipe question again, which is shown here by hand.
        dialog = (AlertDialog) preferences.onCreateDialog(0);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((CheckBoxPreference) preferences.findPreference("wipe")).isChecked());
        assertEquals(5, Workspace.openElements.size());

        check(preferences, "wipe", true);
        // Yes is expected to close Preferences and empty the open, known and placed elements
        // alike.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preferences.isFinishing());
        assertTrue(Workspace.openElements.isEmpty() && Workspace.knownCombinations.isEmpty() && Workspace.elements.isEmpty());
    }

    @Test
    public void hideAdsIsRefusedByTheStoreAndShowsTheRemoveAdsDialog() throws Exception {
        final Preferences preferences = openSettings();
        // The store's key check always answers refused (see StandInServers), so the option cannot
        // stay on.
        check(preferences, "hide_ads", true);
        // The refusal arrives later, so the test waits until the remove-ads dialog, known by its
        // text2 view, is shown.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.text2) != null);
        assertFalse(((CheckBoxPreference) preferences.findPreference("hide_ads")).isChecked());
        settings.pause().stop().destroy();
        controller.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ads_container).getVisibility());
    }
}
