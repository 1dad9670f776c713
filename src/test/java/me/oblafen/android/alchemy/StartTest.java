/*
 * Starts Main and checks its opening state: 4 of 380 elements open, each of the four placed at
 * positive coordinates, and the buttons and ad views visible. It then draws the whole window into
 * a bitmap saved as a PNG.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

/** The start command: Main opens and its screen is written to target/screen.png. */
public class StartTest extends GameTest {
    @Test
    public void mainOpensWithTheFourStartingElements() throws Exception {
        startMain();
        assertTrue(draw().contains("Elements open: 4/380"));
        assertEquals(4, Workspace.elements.size());
        for (Element el : Workspace.elements)
            assertTrue(el.x > 0 && el.y > 0);
        for (int id : new int[] {R.id.button_add, R.id.button_hints, R.id.button_undo, R.id.ad, R.id.ads_container})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The screen.png system property can point the file elsewhere; it is overwritten on every
        // run.
        try (OutputStream out = new FileOutputStream(System.getProperty("screen.png", "target/screen.png"))) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(bitmap);
    }
}
