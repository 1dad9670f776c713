/*
 * Drives Main through simulated taps, drags, menu and button clicks and sensor events, then reads
 * the result from Workspace's static lists, toasts and dialogs. Dropping an element on the add
 * button bins it, and dropping it on the hints button shows its info. The info test relies on
 * StandInServers for its Wikipedia text.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;

/** Double taps, the recycle bin and undo, element info, shake and help. */
public class TouchTest extends GameTest {
    @Test
    public void doubleTapClonesAnElementOrAddsTheFourStartingOnes() {
        startMain();
        Element air = find(Element.AIR);
        // A double tap on an element clones it: the list grows from 4 to 5 and the copy is
        // appended at index 4.
        doubleTap(air.getRect().centerX(), air.getRect().centerY());
        assertEquals(5, Workspace.elements.size());
        assertEquals(Element.AIR, Workspace.elements.get(4).getID());

        later(1000);
        // (30, 60) is expected to hit no element, so the four starting elements are added again: 5
        // + 4 = 9, while openElements stays at 4 because nothing new opened.
        doubleTap(30, 60);
        assertEquals(9, Workspace.elements.size());
        assertEquals(4, Workspace.openElements.size());
    }

    @Test
    public void recycledElementComesBackWithUndoAndSoDoesAClearedWorkspace() {
        startMain();
        Element earth = find(Element.EARTH);
        int x = earth.x, y = earth.y;
        // The add button doubles as the recycle bin when an element is dropped on its centre.
        int[] bin = buttonCenter(R.id.button_add);
        drag(earth, bin[0], bin[1]);
        assertNull(find(Element.EARTH));

        click(R.id.button_undo);
        assertEquals(earth, find(Element.EARTH));
        assertEquals(x, earth.x);
        assertEquals(y, earth.y);
        click(R.id.button_undo);
        // With the single step already undone, a second undo only shows a toast.
        assertEquals("Nothing to undo", ShadowToast.getTextOfLatestToast());

        clickMenu(Main.MENU_CLEAR);
        assertTrue(Workspace.elements.isEmpty());
        click(R.id.button_undo);
        assertEquals(4, Workspace.elements.size());
    }

    @Test
    public void elementDroppedOnTheHintsButtonShowsItsRecipesAndWikiExcerpt() throws Exception {
        startMain();
        dragOnto(find(Element.WATER), find(Element.FIRE));
        int[] info = buttonCenter(R.id.button_hints);
        drag(find(Element.ALCOHOL), info[0], info[1]);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Alcohol", shadowOf(dialog).getTitle().toString());
        assertEquals("Water + Fire = Alcohol", ((TextView) dialog.findViewById(R.id.combinations)).getText().toString());
        final WebView web = (WebView) dialog.findViewById(R.id.web);
        // The excerpt arrives later, so the test polls until the web view has been given its HTML.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The server's article has two paragraphs; only the first is expected, followed straight
        // by a link to the mobile page.
        assertTrue(page, page.contains("<p><b>Alcohol</b> is the en article about Alcohol.</p><a"));
        assertTrue(page.contains("https://en.m.wikipedia.org/wiki/Alcohol"));
    }

    @Test
    public void shakeShufflesTheElements() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Robolectric's SensorManager has no accelerometer unless one is added, and it is added
        // before Main starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startMain();
        Element air = find(Element.AIR);
        int x = air.x, y = air.y;
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        float g = SensorManager.GRAVITY_EARTH;
        // Gravity alone, 1 g on z, is a phone at rest and must not move anything.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, g}).build());
        assertTrue(x == air.x && y == air.y);
        // 3 g on x with 1 g on z gives a magnitude of √10 ≈ 3.16 g, which is expected to trigger a
        // shuffle.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {3 * g, 0, g}).build());
        assertFalse(x == air.x && y == air.y);
    }

    @Test
    @Config(qualifiers = "large")
    public void helpButtonShowsHowToPlay() {
        // Turning off the welcome screen keeps the start free of dialogs, which the assertNull
        // below relies on; commit stores it before Main starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("show_welcome_screen", false).commit();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        click(R.id.button_help);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("How to play", shadowOf(dialog).getTitle().toString());
        assertNotEquals(0, main.getString(R.string.howToPlayContent).length());
    }
}
