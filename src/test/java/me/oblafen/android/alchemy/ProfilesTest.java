/*
 * Tests of profiles through Main's profiles menu, and of saving on leaving. press clicks a button
 * on the latest alert dialog and returns whatever dialog is latest after the looper runs, which
 * may be a new one. Profile names are read back from the "Main" preferences, where they are stored
 * separated by newlines.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Profiles, and progress kept when the game is left and started again. */
public class ProfilesTest extends GameTest {
    private AlertDialog press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void newProfile(String name) {
        clickMenu(Main.MENU_PROFILES);
        // The positive button of the profiles list opens the new-profile dialog.
        AlertDialog dialog = press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) dialog.findViewById(0x7a69)).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
        draw();
    }

    private String profileNames() {
        // "Default" is returned when no profile list has been stored yet.
        return main.getSharedPreferences("Main", Context.MODE_PRIVATE).getString("profiles0", "Default");
    }

    @Test
    public void newSelectAndDeleteProfiles() {
        startMain();
        dragOnto(find(Element.WATER), find(Element.FIRE));
        // A blank name is refused and the list stays unchanged.
        newProfile("  ");
        assertEquals("Default", profileNames());

        newProfile("Second");
        assertEquals("Default\nSecond", profileNames());
        // A new profile starts fresh: 4 open elements, and Water back on the workspace.
        assertEquals("Profile Second loaded", ShadowToast.getTextOfLatestToast());
        assertEquals(4, Workspace.openElements.size());
        assertNotNull(find(Element.WATER));

        clickMenu(Main.MENU_PROFILES);
        // Choosing item 0 and pressing the negative button loads Default, where Water was already
        // combined: 5 open.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        press(DialogInterface.BUTTON_NEGATIVE);
        draw();
        assertEquals(5, Workspace.openElements.size());
        assertNull(find(Element.WATER));

        clickMenu(Main.MENU_PROFILES);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Neutral asks to delete Second, and the positive button of the following dialog confirms
        // it.
        press(DialogInterface.BUTTON_NEUTRAL);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Default", profileNames());
    }

    @Test
    public void progressIsSavedOnLeavingAndRestoredOnStart() throws Exception {
        startMain();
        dragOnto(find(Element.WATER), find(Element.FIRE));
        Element alcohol = find(Element.ALCOHOL);
        // Pausing saves the workspace, and destroy ends this Main.
        controller.pause().stop().destroy();

        // resetGame clears the static lists, so whatever appears next must come from storage: 5
        // open elements and 3 on the workspace (Air, Earth, Alcohol) at the same position.
        resetGame();
        startMain();
        assertEquals(5, Workspace.openElements.size());
        assertEquals(3, Workspace.elements.size());
        assertEquals(alcohol.x, find(Element.ALCOHOL).x);
        assertEquals(alcohol.y, find(Element.ALCOHOL).y);
    }
}
