/*
 * Base class for the game's Robolectric tests. Before each test it starts the StandInServers once
 * per JVM and clears the static workspace state that would otherwise carry over. startMain builds
 * Main through resume and records main and workspace for the helpers. The touch helpers send
 * MotionEvents to the workspace and redraw after each one, and later and waitFor advance the main
 * looper's clock.
 */
package me.oblafen.android.alchemy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Starts the stand-in servers, resets the game's static state and drives Main as a player would. */
@RunWith(GameTest.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GameTest {
    /** Leaves org.apache.http to httpclient: android-all holds a few old classes of that package. */
    public static class Runner extends RobolectricTestRunner {
        /**
         * The constructor only passes the test class on to Robolectric.
         */
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Keeps org.apache.http out of Robolectric's instrumentation, so the httpclient
            // classes load in place of the older ones bundled with android-all.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("org.apache.http.").build();
        }
    }

    /**
     * controller, main and workspace are null until startMain sets them.
     */
    protected ActivityController<Main> controller;
    protected Main main;
    protected Workspace workspace;

    @Before
    public void resetGame() throws Exception {
        // one server per JVM, outside Robolectric's class loaders
        ClassLoader.getSystemClassLoader().loadClass("standin.StandInServers").getMethod("start").invoke(null);
        Workspace.elements.clear();
        Workspace.openElements.clear();
        Workspace.knownCombinations.clear();
        Workspace.clearQueue();
        Workspace.wasInitialAdd = false;
        // Zero sizes make the next layout count as a size change.
        Workspace.oldWidth = Workspace.oldHeight = 0;
        Element.appearance = Element.APP_ICON_48;
    }

    protected Main startMain() {
        // setup takes Main through create, start and resume and makes it visible.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        workspace = (Workspace) main.findViewById(R.id.workspace);
        // Runs the tasks that startup posted, so the workspace is laid out before the first draw.
        shadowOf(Looper.getMainLooper()).idle();
        draw();
        return main;
    }

    /** Draws the workspace as the screen would, and returns the texts it drew. */
    protected List<String> draw() {
        final List<String> texts = new ArrayList<String>();
        // A Canvas subclass records every drawText call while still drawing into a bitmap the
        // workspace's size.
        Canvas canvas = new Canvas(Bitmap.createBitmap(workspace.getWidth(), workspace.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        workspace.draw(canvas);
        return texts;
    }

    protected void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0.
        workspace.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Redrawing after each event lets the workspace apply what the event changed, as the
        // screen would.
        draw();
    }

    protected void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Two taps 100 ms apart: a double tap. */
    protected void doubleTap(int x, int y) {
        tap(x, y);
        // 100 ms is short enough for the workspace to take the two taps as one double tap.
        later(100);
        tap(x, y);
    }

    /** Picks up the element at its centre and drops it at (x, y). */
    protected void drag(Element el, int x, int y) {
        int fromX = el.getRect().centerX(), fromY = el.getRect().centerY();
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        // A single move to the target precedes the release. The second wait afterwards keeps the
        // next touch separate.
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        later(1000);
    }

    protected void dragOnto(Element el, Element target) {
        drag(el, target.getRect().centerX(), target.getRect().centerY());
    }

    /** The centre of a button, in the workspace's coordinates. */
    protected int[] buttonCenter(int id) {
        View button = main.findViewById(id);
        int[] at = new int[2], origin = new int[2];
        button.getLocationOnScreen(at);
        workspace.getLocationOnScreen(origin);
        // Screen positions are made relative to the workspace. For example, a button at (300, 900)
        // sized 80×40, over a workspace at (0, 100), gives (340, 820).
        return new int[] {at[0] - origin[0] + button.getWidth() / 2, at[1] - origin[1] + button.getHeight() / 2};
    }

    protected void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickMenu(int id) {
        shadowOf(main).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Element find(int id) {
        // Returns the first element with that id, or null when none is on the workspace.
        for (Element el : Workspace.elements)
            if (el.getID() == id)
                return el;
        return null;
    }

    /** Lets time pass on the main looper, so that a second touch is no double tap. */
    protected void later(long millis) {
        // idleFor moves the looper's clock forward, which SystemClock.uptimeMillis in touch also
        // reads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until a background task has posted what the condition waits for. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 400 times, 25 ms apart (about 10 seconds), running posted tasks each time,
        // and then asserts the condition.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
