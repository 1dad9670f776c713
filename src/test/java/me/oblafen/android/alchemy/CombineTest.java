/*
 * Robolectric tests that start Main with its four starting elements, drive drags and taps through
 * GameTest's helpers, and then check Workspace's static lists, the latest toast and the text
 * drawn. A test that changes a preference writes it to the default shared preferences before
 * startMain, because Main reads those preferences on resume.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Combining elements, by dragging and by tapping, and the rules that refuse a combination. */
public class CombineTest extends GameTest {
    @Test
    public void elementDroppedOnAnotherGivesTheRecipesResults() {
        // Water + Fire consumes both and opens Alcohol, so the count drawn goes from 4 to 5 open
        // elements.
        startMain();
        dragOnto(find(Element.WATER), find(Element.FIRE));
        assertEquals("Water + Fire = Alcohol", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(Element.ALCOHOL));
        assertNull(find(Element.WATER));
        assertNull(find(Element.FIRE));
        assertTrue(draw().contains("Elements open: 5/380"));
    }

    @Test
    public void pairWithNoRecipeOrTooLittleOverlapStays() {
        startMain();
        Element fire = find(Element.FIRE), air = find(Element.AIR);
        // Fire + Fire makes nothing
        doubleTap(fire.getRect().centerX(), fire.getRect().centerY());
        // Waiting a second keeps the following drag from being read as part of the double tap.
        later(1000);
        // The double tap appends a copy of Fire, which is therefore the last element.
        Element clone = Workspace.elements.get(Workspace.elements.size() - 1);
        dragOnto(clone, fire);
        // 4 starting elements plus the copy make 5, so nothing was combined.
        assertEquals(5, Workspace.elements.size());
        // Air + Fire makes Energy, but only when they overlap by 40% or more
        drag(air, fire.getRect().left - fire.getRect().width() / 4, fire.getRect().centerY());
        assertNotNull(find(Element.AIR));
        // Still the four starting elements open.
        assertEquals(4, Workspace.openElements.size());
    }

    @Test
    public void combineOnlyNewRefusesAUsedRecipeWhoseResultsAreOpen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("combine_only_new", true).commit();
        startMain();
        dragOnto(find(Element.WATER), find(Element.FIRE));
        // Undo brings back Water and Fire, 4 elements, but the recipe stays known and Alcohol
        // stays open.
        click(R.id.button_undo);
        assertNull(find(Element.ALCOHOL));
        assertEquals(4, Workspace.elements.size());
        // With combine_only_new set, the same recipe is now refused and Water stays on the
        // workspace.
        dragOnto(find(Element.WATER), find(Element.FIRE));
        assertNull(find(Element.ALCOHOL));
        assertNotNull(find(Element.WATER));
    }

    @Test
    public void pairWithSeveralResultsGivesThemAll() {
        startMain();
        // Ash is opened and queued at (60, 60); the draw that follows places it on the workspace.
        Workspace.openElements.add(Element.ASH);
        Workspace.enqueueElement(Element.ASH, 60, 60);
        draw();
        Element ash = find(Element.ASH);
        doubleTap(ash.getRect().centerX(), ash.getRect().centerY());
        later(1000);
        dragOnto(Workspace.elements.get(Workspace.elements.size() - 1), ash);
        assertEquals("Ash + Ash = Dust + Dust", ShadowToast.getTextOfLatestToast());
        // The 4 starting elements plus two Dust make 6, with both Ash consumed.
        assertEquals(6, Workspace.elements.size());
        assertNull(find(Element.ASH));
    }

    @Test
    public void manyAddedElementsGoIntoAGridOrToTheSides() throws Exception {
        // Runs once with the grid and once without; resetGame is called by hand because @Before
        // ran only for the first pass.
        for (boolean grid : new boolean[] {true, false}) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("grid", grid).commit();
            resetGame();
            startMain();
            for (int id : new int[] {Element.ASH, Element.DUST, Element.LAVA, Element.STEAM, Element.SEA, Element.SWAMP,
                    Element.WIND, Element.ENERGY, Element.PRESSURE})
                Workspace.openElements.add(id);
            // Clearing the workspace first means add-all alone fills it: 4 starting plus 9 opened
            // elements make 13.
            Workspace.elements.clear();
            clickMenu(Main.MENU_ADD_ALL);
            draw();
            assertEquals(13, Workspace.elements.size());
            Set<Integer> rows = new HashSet<Integer>();
            int w = workspace.getWidth(), h = workspace.getHeight();
            for (Element el : Workspace.elements) {
                rows.add(el.y);
                if (!grid)
                    assertFalse(el.x < w * 0.75 && el.x > w * 0.25 && el.y > h * 0.3 && el.y < h * 0.65);
            }
            // The grid packs the 13 elements into fewer than 6 distinct rows; free placement
            // spreads them over more.
            assertEquals(grid, rows.size() < 6);
        }
    }

    @Test
    public void tapToCombineJoinsTwoTappedElements() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("tap_to_combine", true).commit();
        startMain();
        Element air = find(Element.AIR), earth = find(Element.EARTH);
        // With tap to combine on, tapping Air and then Earth, a second apart, joins them into
        // Dust.
        tap(air.getRect().centerX(), air.getRect().centerY());
        later(1000);
        tap(earth.getRect().centerX(), earth.getRect().centerY());
        assertNotNull(find(Element.DUST));
        assertFalse(Workspace.elements.contains(air));
    }
}
