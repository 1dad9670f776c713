/*
 * Shows a single element at a fixed height of 48 pixels, with no title. It redraws whenever the
 * element's drawable asks to be invalidated. Before each draw it checks the global
 * Element.appearance and rebuilds the element's look when that value has changed, so a change made
 * elsewhere shows up on the next draw.
 */
package me.oblafen.android.alchemy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class OneElementView extends View {
    private Element element = new Element(Element.FIRE);

    public OneElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        element.drawTitle = false;
        element.setCallback(this);
        // The width starts at no less than 48 and can only grow later in onMeasure.
        width = Math.max(48,element.width());
        lastAppearance = Element.appearance;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidate(who.getBounds());
    }

    private int lastAppearance;

    @Override
    protected void onDraw(Canvas canvas) {
        // Compares with the value seen on the last draw. Only a real change rebuilds the
        // appearance. The callback is set again afterwards so invalidation still reaches this
        // view.
        if( lastAppearance != Element.appearance ) {
            lastAppearance = Element.appearance;
            element.updateAppearance();
            element.setCallback(this);
        }

        Rect r = element.getRect();
        int rw = Math.max(35,r.width());
        // Uses a content width of at least 35. For example, with width 48 and rw 35, x = 48 - 17 -
        // 1 = 30. The y value centres the taller of rect and element height in 48 pixels, clamped
        // at 0.
        element.x = Math.max(0,width - rw/2 - 1);
        element.y = Math.max(0,(48 - Math.max(r.height(),element.height()))/2);
        element.preDraw(canvas);
        // recalc after preDraw
        r = element.getRect();
        rw = Math.max(35,r.width());
        element.x = Math.max(0,width - rw/2 - 1);
        element.y = Math.max(0,(48 - Math.max(r.height(),element.height()))/2);
        element.draw(canvas);
    }

    private int width;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the larger of the stored and the current element width, so the measured width
        // never shrinks. The measure specs are ignored.
        width = Math.max(width,element.width());
        setMeasuredDimension(width,48);
    }
}
