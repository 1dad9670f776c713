/*
 * Tests of Grid1, the add-elements screen. openGrid clicks the add button in Main and builds Grid1
 * from the intent Main started. The tests then filter, sort, tap and long-press items through the
 * grid's adapter and listeners, and check what reaches Main's workspace once Grid1 finishes.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The add elements screen, opened with the add button. */
public class Grid1Test extends GameTest {
    private Grid1 grid1;
    private GridView grid;

    private void openGrid() {
        // Robolectric does not start the next activity by itself, so Grid1 is built from the
        // intent Main recorded.
        click(R.id.button_add);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Grid1.class.getName(), intent.getComponent().getClassName());
        grid1 = Robolectric.buildActivity(Grid1.class, intent).setup().get();
        grid = (GridView) grid1.findViewById(R.id.myGrid);
    }

    private String title(int position) {
        // The adapter's item id is the element id, which gives the title.
        return Element.getTitle((int) grid.getAdapter().getItemId(position));
    }

    private View item(int position) {
        // A fresh view each time, since no convertView is passed.
        return grid.getAdapter().getView(position, null, grid);
    }

    private void backToMain() {
        // Choosing elements finishes Grid1; idling then lets Main apply what was chosen.
        assertTrue(grid1.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        draw();
    }

    @Test
    public void filterSortTapAndMultiSelectAddElements() {
        startMain();
        openGrid();
        assertEquals("Air", title(0));
        ((EditText) grid1.findViewById(R.id.filter)).setText("AT");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Water", title(0));
        ((EditText) grid1.findViewById(R.id.filter)).setText("");
        // Sort toggles: one click puts Fire first, and a second click restores the alphabetical
        // order with Air first.
        grid1.findViewById(R.id.sort).performClick();
        assertEquals("Fire", title(0));
        grid1.findViewById(R.id.sort).performClick();
        assertEquals("Air", title(0));

        // Tapping position 1, Earth, adds it at once: 5 elements, with Earth last at index 4.
        grid.performItemClick(item(1), 1, grid.getAdapter().getItemId(1));
        backToMain();
        assertEquals(5, Workspace.elements.size());
        assertEquals(Element.EARTH, Workspace.elements.get(4).getID());

        openGrid();
        // Long-pressing positions 0 and 2 marks Air and Fire, and their check images show.
        for (int position : new int[] {0, 2}) {
            View v = item(position);
            grid.getOnItemLongClickListener().onItemLongClick(grid, v, position, grid.getAdapter().getItemId(position));
            assertEquals(View.VISIBLE, v.findViewById(R.id.checkbox_img).getVisibility());
        }
        View water = item(3);
        grid.getOnItemLongClickListener().onItemLongClick(grid, water, 3, grid.getAdapter().getItemId(3));
        // The tap on the marked Water unmarks it, so Add brings only Air and Fire: 5 + 2 = 7.
        grid.performItemClick(water, 3, grid.getAdapter().getItemId(3));
        grid1.findViewById(R.id.add).performClick();
        backToMain();
        assertEquals(7, Workspace.elements.size());
        assertNotNull(find(Element.FIRE));

        // the list of the other version: a checked row, built again, stays checked
        ElementAdapter adapter = new ElementAdapter(main, new Object[] {Element.FIRE});
        adapter.getView(0, null, null).findViewById(R.id.checkbox).performClick();
        assertTrue(((CheckBox) adapter.getView(0, null, null).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void addAllSkipsTerminalElementsAndATerminalOneShowsItsDialog() {
        startMain();
        // Einstein is opened directly and sorts second, after Air.
        Workspace.openElements.add(Element.ALBERT_EINSTEIN);
        openGrid();
        assertEquals("Albert Einstein", title(1));
        assertEquals(View.VISIBLE, item(1).findViewById(R.id.terminal_mark).getVisibility());
        // Tapping an element that makes nothing more shows a dialog instead of adding it.
        grid.performItemClick(item(1), 1, grid.getAdapter().getItemId(1));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Albert Einstein", shadowOf(dialog).getTitle().toString());
        assertEquals("This element makes nothing more.", shadowOf(dialog).getMessage().toString());

        // Add all brings the four starting elements back and skips Einstein: 4 + 4 = 8.
        grid1.findViewById(R.id.add_all).performClick();
        backToMain();
        assertEquals(8, Workspace.elements.size());
        assertEquals(null, find(Element.ALBERT_EINSTEIN));
    }
}
