/*
 * Implements the playing field of an element-combining game as a custom view: it draws the
 * elements, a discovered-count header and an optional timer, and turns touches into drags,
 * double-taps, combinations, deletions and info requests. Board state lives in static collections
 * (elements on screen, ids opened so far, hashes of combinations already made, and a queue of ids
 * waiting to be added), so it is shared by all instances and outlives a single view. A touch picks
 * up an element and moves it. On release the element is combined with an element it overlaps
 * through tryToCombine, deleted if dropped on the add button (a recycle bin during a drag), or has
 * its info shown if dropped on the hints button. onDraw also does deferred work: first-run
 * seeding, rescaling after a size change and draining the queue. Each changing action stores a
 * single Undo that undo() replays once.
 */
package me.oblafen.android.alchemy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class Workspace extends View {
	/**
	 * Every element currently on the board, in drawing order: later entries are drawn over earlier
	 * ones, and catchElement searches from the end so the topmost one wins.
	 */
	public static ArrayList<Element> elements = new ArrayList<Element>();
	/**
	 * Ids of all elements discovered so far, sorted by title ignoring case; because the comparator
	 * reads titles, the set has to be rebuilt when titles change (see onLanguageChange).
	 */
	public static TreeSet<Integer> openElements = new TreeSet<Integer>( new Comparator<Integer>() {
		public int compare(Integer id1, Integer id2) {
			String str1 = Element.getTitle(id1);
			String str2 = Element.getTitle(id2);
			return str1.toLowerCase().compareTo(str2.toLowerCase());
		}
	});

	/**
	 * Hashes from combHash of combinations already made; consulted by isNewCombination when
	 * combineOnlyNew is on, and emptied by recycle.
	 */
	public static TreeSet<String> knownCombinations = new TreeSet<String>();

	/**
	 * Set on the first onDraw through initialAdd, so the four starting elements are seeded once,
	 * or again only when both the board and the discovered set end up empty.
	 */
	public static boolean wasInitialAdd = false; 
	public static boolean  combineOnlyNew = false; // allow only combinations giving a new element or not used before
	public static boolean  tapToCombine = false;
	public static int mSelectedButton = 0;
	/**
	 * Ids waiting to be added on the next draw; being a set, an id queued twice is added once.
	 * Optional positions per id are kept in queuedElementsCoords.
	 */
	private static TreeSet<Integer> queuedElements = new TreeSet<Integer>();
	private static Map<Integer, Integer[]> queuedElementsCoords = new HashMap<Integer, Integer[]>();
	/**
	 * Elapsed play time in seconds, advanced by mUpdateTimeTask and shown by onDraw.
	 */
	private static int mSecondsPassed = 0;
	private static Handler mHandler = new Handler();
	/**
	 * Last size seen by onDraw; a change away from a known positive size triggers
	 * repositionElements.
	 */
	public  static int oldWidth = 0, oldHeight = 0;
	
	private final static int STATE_DEFAULT = 0;
	private final static int STATE_DRAG    = 1;
	
	private Context   context;
	private Element   curDragEl;
	private Element   prevDragEl;
	/**
	 * Offset from the touch point to the element's x,y at pick-up, added to each move position so
	 * the element keeps its place relative to the finger.
	 */
	private int       elemClickX = 0, elemClickY = 0;
	/**
	 * Position of the last tap on empty space, used to detect a double-tap there.
	 */
	private int       lastClickX, lastClickY;
	private int	      lastElemX, lastElemY; // to restore position after dropping on a button
	// to handle double-taps
	private long      lastTouchTime = -1l;
	/**
	 * Area around the timer text, computed on first draw so the per-second tick can invalidate
	 * only that region.
	 */
	private Rect      mTimerRect = new Rect();
	// recycle bin
	private Rect	  rectRecycleBin = new Rect();
	private Rect      rectInfo = new Rect();
	private Button    btnAdd;
	private Button    btnHints;
	private Button    btnUndo;
	private Vibrator  vibrator;
	private Undo      undo;
	private ElementsPlacer placer;
	private boolean   languageChanged = false;
	/**
	 * Tracks which button images are shown, so backgrounds are swapped only on the transition
	 * between dragging and not dragging.
	 */
	private int	      buttonsState = STATE_DEFAULT;
	public Main 	  main;
	
	// settings
	public boolean    mShowTimer = true;
	public boolean    mVibrate = true;
	
	/**
	 * Ticks once per second; removing pending callbacks before reposting keeps at most one tick
	 * queued, so repeated resumeTimer calls do not speed the clock up.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			mSecondsPassed++;
			// redraw only timer rect
			if(mShowTimer && mTimerRect != null)
				invalidate(mTimerRect);
			mHandler.removeCallbacks(this);
			mHandler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
		}
	};
	private Runnable mResetButtonsTask = new Runnable() {
		public void run() {
			mSelectedButton = 0;
			invalidate();
		}
	};

	public Workspace(Context context) {
		super(context);
		initWorkspace(context);
	}

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWorkspace(context);
	}
	
	/**
	 * Converts a button's on-screen position to this view's coordinates, padded by 2 px on the
	 * left and top and 4 px past the right and bottom. Example: a 48x48 button at screen (100,500)
	 * with the view at (0,50) gives Rect(98,448,152,502). A null button yields an empty Rect
	 * instead of throwing.
	 */
	private Rect getButtonRect(View btn) {
		if(btn == null) {
			Log.e("Workspace","[?] got null view in getButtonRect");
			return new Rect();
		}
		int btnCoords[] = new int[2];
		btn.getLocationOnScreen(btnCoords);
		int myorig[] = new int[2];
		getLocationOnScreen(myorig);
		return new Rect(
			btnCoords[0] - myorig[0] - 2,
			btnCoords[1] - myorig[1] - 2,
			btnCoords[0] - myorig[0] + btn.getWidth()  + 4,
			btnCoords[1] - myorig[1] + btn.getHeight() + 4
		);
	}

	/**
	 * Looks up the three buttons in the hosting activity and recalculates the drop targets;
	 * returns unchanged while main is null, and onDraw retries as long as btnAdd is still null.
	 */
	private void updateButtonRects() {
		if(main == null) 
			return;
		btnUndo  = (Button) main.findViewById(R.id.button_undo);
		btnHints = (Button) main.findViewById(R.id.button_hints);
		btnAdd   = (Button) main.findViewById(R.id.button_add);
		rectRecycleBin = getButtonRect(btnAdd);
		rectInfo = getButtonRect(btnHints);
	}

	/**
	 * Order matters: Element receives the context before any Element is created here, and the
	 * timer starts ticking at construction. Settings come from the app's shared preferences file.
	 */
	private void initWorkspace(Context context) {
		this.context = context; // copy to my own private var
		Element.setContext(this.context);
		setFocusable(true); // enable key events & scroll wheel

		resumeTimer();
		
		// get settings
		SharedPreferences preferences = 
			this.context.getSharedPreferences("me.oblafen.android.alchemy_preferences",Context.MODE_PRIVATE);
		mShowTimer = preferences.getBoolean("timer",false);
		mVibrate = preferences.getBoolean("vibration",true);
		combineOnlyNew = preferences.getBoolean("combine_only_new",false);
		tapToCombine = preferences.getBoolean("tap_to_combine",false);
		
		vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
		placer = new ElementsPlacer(this, preferences.getBoolean("grid", true));
		updateButtonRects();
	}
	
	/**
	 * add four initial elements (for the first launch)
	 */
	private void initialAdd() {
		// Called from onDraw; the flag is set first so seeding is not repeated, the saved language
		// is applied so the first titles use it, and undo is cleared so the seeding itself cannot
		// be undone.
		wasInitialAdd = true;
		setLocale();
		// add initial elements, if none loaded
		if (elements.size() == 0) {
			addElement(Element.WATER);
			addElement(Element.FIRE);
			addElement(Element.AIR);
			addElement(Element.EARTH);
		}
		undo = null;
	}
	
	/**
	 * Applies the "language" preference: "xx_YY" becomes Locale(xx, YY); any other value,
	 * including one with more than one underscore, becomes a single-argument Locale. An empty or
	 * missing value leaves the locale alone.
	 */
	protected void setLocale() {
		// set language, if any
		SharedPreferences preferences = context.getSharedPreferences(
			"me.oblafen.android.alchemy_preferences", Context.MODE_PRIVATE);
		String strLang = preferences.getString("language", null);
		if(strLang != null && !strLang.equals("")) {
			Locale locale;
			if(strLang.contains("_")) {
				String langCountry[] = strLang.split("_");
				if(langCountry.length == 2)
					locale = new Locale(langCountry[0], langCountry[1]);
				else
					locale = new Locale(strLang);
			} else {
				locale = new Locale(strLang);
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getResources().updateConfiguration(config, null);
		}
	}
	
	/**
	 * Adds an existing Element object without invalidating; callers invalidate after adding a
	 * batch.
	 */
	private void addElement(Element el) {
		elements.add(el);
		el.setCallback(this);
		openElements.add(el.getID());
	}

	/**
	 * Adds a batch and records it as one undoable ADD, replacing any previous undo.
	 */
	public void addElements(Object[] elements) {
		undo = new Undo(Undo.ADD, elements);
		for(Object el : elements)
			addElement((Element) el);
		invalidate();
	}

	/**
	 * Creates and adds an element; unlike addElements it does not touch undo.
	 */
	public Element addElement(int element_id) {
		Element el = new Element(element_id);
		elements.add(el);
		el.setCallback(this);
		openElements.add(element_id);
		
		invalidate();
		return el;
	}

	/**
	 * Places the new element at a random spot in a width x height box centred in the view; for
	 * width 100 the x offset runs from -50 to 49.
	 */
	public void addElement(int element_id, int width, int height) {
		Element el = addElement(element_id);
		el.x = getWidth()/2  + (int)(Math.random() * width ) - width/2;
		el.y = getHeight()/2 + (int)(Math.random() * height) - height/2;
	}
	
	public void placeElements(Object[] elements) {
		placeElements(getWidth()/2, getHeight()/2, elements);
	}
	
	/**
	 * place elements around the given center
	 */
	private void placeElements(int center_x, int center_y, Object[] elements) {
		placer.placeElements(center_x, center_y, elements);
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		pauseTimer();
	}
	
	/**
	 * Schedules the next tick one second from now, replacing any pending one.
	 */
	public void resumeTimer() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 1000);
	}
	
	public void resumeTimer(int nSeconds) {
		mSecondsPassed = nSeconds;
		resumeTimer();
	}
	
	/**
	 * Stops ticking and returns the seconds so far, so a caller can keep them and later pass them
	 * to resumeTimer(int).
	 */
	public int pauseTimer() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		return mSecondsPassed;
	}
	
	public static void restartTimer() {
		mSecondsPassed = 0;
	}
	
	/**
	 * Scales each position by the ratio of new to old size, then keeps x at least 30 px from both
	 * edges and y non-negative and at most h - 30. Example: x 100 on a width of 480 becomes 166 on
	 * a width of 800. Does nothing unless both old and new sizes are positive.
	 */
	protected void repositionElements(int w, int h) {
		if(w <= 0 || h <= 0 || oldWidth <= 0 || oldHeight <= 0) {
			// nothing to do
		} else {
			for(Element el : elements) {
				el.x = (int)((el.x*1.0 / oldWidth)*w);
				el.y = (int)((el.y*1.0 / oldHeight)*h);
				if(el.x < 0)
					el.x = -el.x;
				if(el.x < 30)
					el.x = 30;
				
				if(el.y < 0)
					el.y = -el.y;
				
				if(el.x > w - 30)
				{
					el.x = w - 30;
				}
				
				if(el.y > h - 30)
				{
					el.y = h - 30;
				}
			}			
		}
	}

	/**
	 * Besides painting, does deferred state work in a fixed order before drawing anything: title
	 * refresh after a language change, first-run seeding, rescaling on resize, draining the queue
	 * and laying out unplaced elements.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// update translations
		if(languageChanged) {
			languageChanged = false;
			for(Element el : elements)
				el.updateTitle();
		}
		// && binds tighter than ||, so seeding runs on the first draw, or later whenever the board
		// and the discovered set are both empty.
		if(!wasInitialAdd || openElements.size() == 0 && elements.size() == 0) {
			initialAdd();
			undo = null;
		}
		int w = getWidth();
		int h = getHeight();
		// screen resize
		if(w != oldWidth || h != oldHeight) {
			if(oldWidth > 0 && oldHeight > 0) { // only if size was known before
				repositionElements(w, h);
				updateButtonRects();
			}
		}
		// Stored after the check, so the first draw only records the size without rescaling.
		oldWidth = w;
		oldHeight = h;
		
		addQueuedElements();
		
		// first element not placed yet
		if(elements.size() > 0) {
			Element el0 = elements.get(0);
			if(el0.x == 0 && el0.y == 0) {
				placeElements(w/2, h/2, elements.toArray());
			}
		}

		// draw some texts
		int text_size = 16;
		// Header shows the discovered count over the total, e.g. "12/100" after the localized
		// label.
		String text = context.getString(R.string.elements_open) + ": " + openElements.size() + "/" + Element.count();
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(text_size);
		p.setAntiAlias(true);
		p.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text, w/2, 25, p);
		if(mShowTimer) {
			if(mTimerRect.right == 0) // init
			{
				// Measured on the widest pattern and positioned just below the header; computed
				// only while right is still 0.
				p.getTextBounds("00:00:00",0,8,mTimerRect);
				int txtH = mTimerRect.height();
				int txtW = mTimerRect.width();
				mTimerRect.top    = txtH + 25;
				mTimerRect.bottom = mTimerRect.top + txtH;
				mTimerRect.left   = w/2 - txtW/2;
				mTimerRect.right  = mTimerRect.left + txtW;
			}
			
			// Hours are capped at 99 and shown only when non-zero. Example: 3725 s gives nHours 1
			// and a remainder of 125 s, drawn as "1:02:05".
			int nHours = mSecondsPassed / 3600;
			int nSeconds = mSecondsPassed % 3600; 
			if(nHours > 99)
				nHours = 99;
			text = String.format("%02d:%02d", nSeconds/60, nSeconds%60);
			if(nHours>0)
				text = ""+nHours+":"+text;
			canvas.drawText(text, mTimerRect.left + mTimerRect.width()/2, mTimerRect.bottom, p);
		}

		// update button images
		if(btnAdd == null) {
			updateButtonRects();
		}
		// During a drag the add and hints buttons switch to delete and help images, because a drop
		// on them deletes the element or shows its info; buttonsState limits the swap to once per
		// transition.
		if(curDragEl != null) { // if dragging element
			if(buttonsState == STATE_DEFAULT) {
				if(btnAdd != null)
					btnAdd.setBackgroundResource(R.drawable.ic_menu_delete_h);
				if(btnHints != null)
					btnHints.setBackgroundResource(R.drawable.ic_menu_help_h);
			}
			buttonsState = STATE_DRAG;
		} else { // if not dragging element
			if(buttonsState == STATE_DRAG) {
				if(btnAdd != null)
					btnAdd.setBackgroundResource(R.drawable.button_add);
				if(btnHints != null)
					btnHints.setBackgroundResource(R.drawable.button_hints);
			}
			buttonsState = STATE_DEFAULT;
		}		
		
		// draw elements here!
		for(Element el : elements) {
			// Fallback for elements still at 0,0: put them at the centre.
			if(el.x == 0 && el.y == 0) {
				el.x = w/2;
				el.y = h/2;
			}
			el.draw(canvas);
		}
		// With tap-to-combine, the last tapped element stays highlighted as the pending first
		// operand.
		if(curDragEl != null) { // if dragging element
			drawElementBorder(curDragEl, canvas, p);
		} else if(tapToCombine && prevDragEl != null) { // draw border for previous auto-selected element
			drawElementBorder(prevDragEl, canvas, p);
		}
	}

	/**
	 * Draws four corner brackets of two 5 px strokes each around the element, treating x as the
	 * horizontal centre and y as the top of its rect, padded by 2 px. The paint turns red for
	 * terminal elements.
	 */
	private void drawElementBorder(Element el, Canvas canvas, Paint p) {
		// рамка из уголков
		int i = -1;
		float lines[] = new float[2*16];
		Rect r = el.getRect();
		// левый верхний угол
		lines[++i] = el.x - r.width()/2 - 2;	lines[++i] = el.y - 2;
		lines[++i] = lines[0] + 5;				lines[++i] = lines[1];
		lines[++i] = lines[0];					lines[++i] = lines[1];
		lines[++i] = lines[0];					lines[++i] = lines[1] + 5;
		// правый верхний угол
		lines[++i] = el.x + r.width()/2 + 2;  lines[++i] = el.y - 2;
		// Java evaluates the index ++i before the right-hand side, so lines[i-2] reads the same
		// coordinate of the point written just before. Each corner is two 5-pixel segments sharing
		// that point, and drawLines takes 4 floats per segment.
		lines[++i] = lines[i-2] - 5; 			lines[++i] = lines[i-2];
		lines[++i] = el.x + r.width()/2 + 2;  lines[++i] = el.y - 2;
		lines[++i] = lines[i-2];				lines[++i] = lines[i-2] + 5;
		// левый нижний угол
		lines[++i] = el.x - r.width()/2 - 2;	lines[++i] = el.y + r.height() + 2;
		lines[++i] = lines[i-2] + 5;			lines[++i] = lines[i-2];
		lines[++i] = el.x - r.width()/2 - 2;	lines[++i] = el.y + r.height() + 2;
		lines[++i] = lines[i-2];				lines[++i] = lines[i-2] - 5;
		// правый нижний угол
		lines[++i] = el.x + r.width()/2 + 2;	lines[++i] = el.y + r.height() + 2;
		lines[++i] = lines[i-2] - 5; 			lines[++i] = lines[i-2];
		lines[++i] = el.x + r.width()/2 + 2;	lines[++i] = el.y + r.height() + 2;
		lines[++i] = lines[i-2];				lines[++i] = lines[i-2] - 5;
									
		p.setAntiAlias(false);
		p.setStrokeWidth(2);
		if(el.isTerminal())
			p.setColor(Color.RED);
		canvas.drawLines(lines, p);
	}
	
	/**
	 * Elements register this view as their drawable callback, so a change in one repaints only its
	 * bounds instead of the whole view.
	 */
	public void invalidateDrawable(Drawable drawable) {
		invalidate(drawable.getBounds());
	}

	// returns null if not touched
	private Element catchElement(int X, int Y, boolean allowShifting) {		
		mSelectedButton = 0;
		curDragEl = null;
		elemClickX = elemClickY = 0;

		// backwards, since we want to catch last added
		// (upper) element first
		for (int i = elements.size()-1; i >= 0; i--) {
			Element el = elements.get(i);
			if (el.getRect().contains(X, Y)) {

				long dt = System.currentTimeMillis() - lastTouchTime;
				if (allowShifting && prevDragEl == el && dt > 0 && dt < 300) {
					Element[] a = {el, new Element(el.getID())};
					placeElements(X, Y, a);
					addElement(a[1]);
					// Only the duplicate is undoable; the original stays.
					undo = new Undo(Undo.ADD, a[1]);
					curDragEl = null;
					prevDragEl = null;
					lastTouchTime = -1;
				} else {
					curDragEl = el;
					prevDragEl = el;
					lastTouchTime = System.currentTimeMillis();
					lastElemX = el.x; lastElemY = el.y; // save old position
					// remember, where on element the drag started
					elemClickX = el.getRect().left - X + el.getRect().width()/2;
					elemClickY = el.getRect().top - Y;
					// put on top
					if(i < elements.size()-1) {
						elements.remove(i);
						elements.add(curDragEl);
					}
				}
				break;
			}
		}
		return curDragEl;
	}
	
	/**
	 * DOWN picks up an element or handles a tap on empty space, MOVE drags it, UP resolves the
	 * drop. Every path that does not return early ends in a full invalidate.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Saved before catchElement overwrites prevDragEl, so tap-to-combine can pair the
			// previous selection with the element just touched.
			Element prevPrevDragEl = prevDragEl;
			catchElement(X, Y, true); // set curDragEl
			if(curDragEl != null) {
				if(tapToCombine) {
					if(prevPrevDragEl != null && prevPrevDragEl != curDragEl) {
						if(tryToCombine(curDragEl, prevPrevDragEl)) {
							curDragEl = null;
							prevDragEl = null;
							return true;
						}
					}
				}
				break;
			}
			if(tapToCombine && prevDragEl != null) { 
				// deselect previous element
				prevDragEl = null;
				invalidate();
			}
			// A second tap on empty space within 300 ms and 15 px of the first adds the four basic
			// elements around the tap as one undoable batch; otherwise this tap is remembered as
			// the first of a pair.
			long dt = System.currentTimeMillis() - lastTouchTime;
			int dx = Math.abs(lastClickX - X);
			int dy = Math.abs(lastClickY - Y);
			if( dt > 0 && dt < 300 && dx < 15 && dy < 15) {
				lastTouchTime = -1;
				// add elements on 4 positions:
				Element a[] = {
					new Element(Element.WATER),
					new Element(Element.FIRE),
					new Element(Element.AIR),
					new Element(Element.EARTH)
				};
				placeElements(X, Y, a);
				addElements(a);
			} else {
				lastTouchTime = System.currentTimeMillis();
				lastClickX = X; lastClickY = Y;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if(curDragEl == null) {
				// A move that starts off any element can still pick one up when the finger slides
				// onto it, without the double-tap duplication.
				catchElement(X, Y, false);
			}
			if (curDragEl != null) {
				curDragEl.x = elemClickX + X;
				curDragEl.y = elemClickY + Y;
			}

			break;

		case MotionEvent.ACTION_UP:
			if (curDragEl != null) {
				Rect ri = new Rect();
				Rect r1, r2;
				Element el1 = curDragEl;
				curDragEl = null;
				r1 = el1.getRect();
				// Checks the dropped element against the others from top to bottom and stops at
				// the first one whose overlap covers at least 40% of the smaller rect. Example: a
				// 40x40 drop on a 60x60 element needs 640 px² of overlap, so a 20x40 overlap (800)
				// combines. A failed combination still ends the search.
				for (int i = elements.size() - 1; i >= 0; i--) {
					Element el2 = elements.get(i);
					if (el1 == el2)
						continue;
					r2 = el2.getRect();
					if (ri.setIntersect(r1, r2)) { // combine rule: 40%
						int s1 = r1.width()*r1.height();
						int s2 = r2.width()*r2.height();
						int si = ri.width()*ri.height();
						if (
								(s1 <= s2 && si >= s1*0.4)
							 || (s2 <  s1 && si >= s2*0.4)
						) {
							if(tryToCombine(el1, el2))
								return true;
							break;
						}
					}
				}
				// check if was dropped on recycle bin button
				if(r1.intersect(rectRecycleBin)) {
					elements.remove(el1);
					undo = new Undo(Undo.RECYCLE, el1, lastElemX, lastElemY);
					prevDragEl = null;
					invalidate();
					if (mVibrate)
						vibrator.vibrate(30);
					return true;
				}
				// check if was dropped on info button
				if(r1.intersect(rectInfo)) {
					main.showElementInfo(el1);
					el1.x = lastElemX; el1.y = lastElemY; // restore position
					return true;
				}
			}
			break;
		}

		invalidate();
		return true;
	}


	/**
	 * Try to combine two elements. If allowed by rules,
	 * creates new elements.
	 * 
	 */
	private boolean tryToCombine(Element el1, Element el2) {
		// Element.combination gives 0 for no match, -1 when there are several results, which are
		// then read from combination2, and otherwise the single result id. On success the sources
		// are replaced by the results, placed at the first element's spot with tap-to-combine or
		// at the midpoint otherwise, and a toast shows the formula.
		int[] res_ids;
		int res_id = Element.combination(el1.getID(), el2.getID());
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		if (res_id == 0) {
			tracker.trackPageView("/combine/false");
			return false;
		}
		if (res_id == -1) {
			res_ids = Element.combination2(el1.getID(), el2.getID());
			if(res_ids == null) {
				Log.d("tryToCombine","[?] null res_ids");
				return false;
			}
		} else {
			res_ids = new int[1]; res_ids[0] = res_id;
		}
		tracker.trackPageView("/combine/true");
		if (res_ids != null && res_ids.length > 0 && isNewCombination(el1,el2,res_ids)) {
			String tip;
			Element[] result_els = new Element[res_ids.length];
			tip = el1.getTitle() + " + " + el2.getTitle() + " = ";
			int nPrevOpenElements = openElements.size();
			for(int j = 0; j < res_ids.length; j++) {
				result_els[j] = new Element(res_ids[j]);
				if(j > 0)
					tip += " + ";
				tip += result_els[j].getTitle();
			}
			// addElements records an ADD that is immediately replaced by a COMBINE holding both
			// sources, the results and the pre-drag position.
			addElements(result_els);
			undo = new Undo(Undo.COMBINE, el1, el2, result_els, lastElemX, lastElemY);
			Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
			// Removed after the results are added but before placement; el1 and el2 keep their
			// coordinates, which placement still reads.
			elements.remove(el1);
			elements.remove(el2);
			if(tapToCombine)
				placeElements(el1.x, el1.y, result_els);
			else
				placeElements((el1.x + el2.x)/2, (el1.y + el2.y)/2, result_els);
			logNewCombination(el1, el2, res_ids);
			prevDragEl = null;
			invalidate();
			// The longer pattern signals that at least one result had not been opened before.
			if (mVibrate)
				if(nPrevOpenElements < openElements.size()) {
					vibrator.vibrate(new long[]{0,100,100,150},-1);
				} else {
					vibrator.vibrate(50);
				}
			return true;
		}
		return false;
	}

	/**
	 * Compute combination hash.
	 * Order of source elements is not imporant.
	 * Result's order is not important.
	 */
	private static String combHash(int srcId1, int srcId2, Integer[] resIds) {
		String s;
		if(srcId1 < srcId2)
			s = srcId1 + "+" + srcId2; // simple sorting
		else
			s = srcId2 + "+" + srcId1;
		Arrays.sort(resIds);
		s += "=" + Arrays.toString(resIds);
		return Utils.halfMD5(s);
	}

	private static String combHash(int srcId1, int srcId2, int[] resIds) {
		String s;
		if(srcId1 < srcId2)
			s = srcId1 + "+" + srcId2; // simple sorting
		else
			s = srcId2 + "+" + srcId1;
		Arrays.sort(resIds);
		s += "=" + Arrays.toString(resIds);
		return Utils.halfMD5(s);
	}

	/**
	 * Expects the two source ids followed by the result ids.
	 */
	private static String combHash(Integer c[]) {
		// c[0], c[1] - sources
		// c[2], ...  - results
		Integer a[] = new Integer[c.length - 2];
		for(int i = 0; i < a.length; i++)
			a[i] = c[i+2];
		return combHash(c[0], c[1], a);
	}

	public static boolean isKnownCombination(Integer combination[]) {
		return knownCombinations.contains(combHash(combination));
	}

	public static boolean isKnownCombination(int srcId1, int srcId2, Integer resIds[]) {
		return knownCombinations.contains(combHash(srcId1, srcId2, resIds));
	}

	public static boolean isKnownCombination(int srcId1, int srcId2, int resIds[]) {
		return knownCombinations.contains(combHash(srcId1, srcId2, resIds));
	}

	/**
	 * Restricts only when combineOnlyNew is set: a combination is allowed if any result is still
	 * unopened, or, when all are opened, if its hash is not yet in knownCombinations.
	 */
	private boolean isNewCombination(Element el1, Element el2, int[] res_ids) {

		if(combineOnlyNew) {
			// #1
			// allow duplicates while any of resulting elements is new
			for(int resId : res_ids) {
				if(!openElements.contains(resId))
					return true;
			}
			// #2
			// if all resulting elements are opened, allow only if
			// this combination wasn't used before:
			return !isKnownCombination(el1.getID(), el2.getID(), res_ids);
		}

		// default behavior - allow
		return true;
	}
	
	private void logNewCombination(Element el1, Element el2, int[] res_ids) {
		knownCombinations.add(combHash(el1.getID(), el2.getID(), res_ids));
	}

	/**
	 * Empties the board but keeps discovered elements and known combinations; the removed elements
	 * are kept in an undoable CLEAR.
	 */
	public void clear() {
		undo = new Undo(Undo.CLEAR, elements.toArray());
		elements.clear();
		curDragEl = null;
		prevDragEl = null;
		invalidate();
	}
	
	/**
	 * Resets all progress (board, discovered ids, known combinations and timer), leaving nothing
	 * to undo.
	 */
	public void recycle() {
		undo = null;
		elements.clear();
		openElements.clear();
		knownCombinations.clear();
		curDragEl = null;
		prevDragEl = null;
		mSecondsPassed = 0;
		invalidate();
	}
	
	public static void enqueueElement(int id) {
		queuedElements.add(id);
	}

	/**
	 * Enqueueing the same id again with new coordinates overwrites its stored position.
	 */
	public static void enqueueElement(int id, int x, int y) {
		queuedElements.add(id);
		queuedElementsCoords.put(id, new Integer[]{x, y});
	}

	public static boolean isQueued(int id) {
		return queuedElements.contains(id);
	}

	public static void dequeueElement(int id) {
		queuedElements.remove(id);
		queuedElementsCoords.remove(id);
	}
	
	/**
	 * Turns the queued ids into elements in ascending id order, using stored coordinates where
	 * present. If any pair lies closer than 20 px, all of them are reset to 0,0 before placement.
	 * They are then added as one undoable batch and the queue is emptied.
	 */
	public void addQueuedElements() {
		if (queuedElements.size() > 0) {
			Object[] ids = queuedElements.toArray();
			Element[] els = new Element[ids.length];
			boolean need_random_pos = false;
			for (int i = 0; i < els.length; i++) {
				Element el = new Element((Integer) ids[i]);
				els[i] = el;
				// if saved coordinates in map
				Integer coords[] = queuedElementsCoords.get(ids[i]);
				if(coords != null) {
					el.x = coords[0];
					el.y = coords[1];
				}
			}
			// check if at least 2 elements will overlap
			for(int i = 0; i < els.length; i++) {
				Element el1 = els[i];
				for(int j = i+1; j < els.length; j++) {
					Element el2 = els[j];
					double dist = Math.sqrt((el1.x-el2.x)*(el1.x-el2.x) + (el1.y-el2.y)*(el1.y-el2.y));
					if(dist < 20) { // hardcoded
						need_random_pos = true;
						break;
					}
				}
			}
			// if so, reset their positions so they get placed again
			if(need_random_pos) {
				for (Element el1 : els) {
					el1.x = 0; el1.y = 0;
				}
			}
			placeElements(els);
			addElements(els);
			invalidate();
			clearQueue();
		}
	}
	
	/**
	 * Replaces the queue with every opened non-terminal id; they appear on the next draw through
	 * addQueuedElements.
	 */
	public void addAllElements() {
		clearQueue();
		for(Object id : openElements.toArray()) {
			if(Element.isTerminal((Integer) id))
				continue;
			enqueueElement((Integer) id);
		}
		invalidate();
	}
	
	public static void clearQueue() {
		queuedElements.clear();
		queuedElementsCoords.clear();
	}
	
	public void onLanguageChange() {
		// Added one by one: copying the set as a whole would keep the order of the old titles.
		TreeSet<Integer> sorted = new TreeSet<Integer>(openElements.comparator());
		sorted.addAll(new ArrayList<Integer>(openElements));
		openElements = sorted;
		languageChanged = true;
		invalidate();
	}
	
	public void updateAppearance() {
		for(Element el : elements) {
			el.updateAppearance();
			el.setCallback(this);
		}
	}
	
	public void shuffle() {
		// Moves each element by a random offset of up to d/2 on each axis, where d is half the
		// smaller side: for 480x800, d is 240 and offsets run from -120 to just under 120.
		// Negative coordinates are mirrored, x is kept at least 30, and a position past the right
		// or bottom margin is re-rolled to a random spot inside.
		int d = Math.min(getWidth(),getHeight())/2;
		for(Element el : elements) {
			el.x += (Math.random()*d - d/2);
			el.y += (Math.random()*d - d/2);
			if(el.x < 0) el.x = -el.x;
			if(el.x < 30) el.x = 30;
			if(el.y < 0) el.y = -el.y;
			// screen border
			int b = getWidth();
			if(el.x > b - 30)  el.x = 30 + (int)(Math.random() * (b - 60));
			b = getHeight();
			if(el.y > b - 30)  el.y = (int)(Math.random() * (b - 40));
		}
		invalidate();
		if (mVibrate)
			vibrator.vibrate(new long[]{0,50,50,50},-1);
	}
	
	public void updateGrid(boolean grid) {
		if(placer != null)
			placer.gridEnabled = grid;
	}
	
	public void vibrate(int millis) {
		if (mVibrate && vibrator != null)
			vibrator.vibrate(millis);
	}
	
	public void undo() {
		// Single-level undo: the stored action is applied once and dropped, so a second call
		// reports that there is nothing to undo.
		if(undo == null) {
			Toast.makeText(context, R.string.nothing_to_undo, Toast.LENGTH_SHORT).show();
			return;
		}
		undo.undo();
		undo = null;
		invalidate();
	}
}
