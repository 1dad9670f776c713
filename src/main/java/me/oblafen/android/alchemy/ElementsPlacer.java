/*
 * Assigns screen positions to workspace elements by writing each element's x and y, using the
 * workspace view's size. placeElements puts unplaced elements on a ring around a given center;
 * with more than ten elements it may instead hand the whole array to a grid layout or to random
 * placement away from the screen center, chosen by gridEnabled.
 */
package me.oblafen.android.alchemy;

import java.util.Arrays;
import java.util.Collections;

class ElementsPlacer {
    private Workspace workspace;
    public boolean gridEnabled;

    public ElementsPlacer(Workspace w, boolean ge) {
        this.workspace = w;
        this.gridEnabled = ge;
    }

    // place in circle by default
    public void placeElements(int xc, int yc, Object[] elements){
        int  count = elements.length;
        int  w = workspace.getWidth();
        int  h = workspace.getHeight();
        double angle, dx, dy, start_angle;
        // The ring's radius grows with the count: five elements sit 80 pixels from the center,
        // since (5-1)*20 = 80, each 72 degrees apart after a random start angle.
        double dangle = 2*Math.PI/count;
        double radius = 20;

        start_angle = Math.random() * 2 * Math.PI;

        for(int i = 0; i < count; i++){
            Element el = (Element)elements[i];
            // if element x/y already set then keep it unchanged
            if (el.x > 0 && el.y > 0) continue;

            angle= (i * dangle) + start_angle;
            dy = (count-1)*radius*Math.sin(angle);
            dx = (count-1)*radius*Math.cos(angle);
            // With more than ten elements, the first unplaced one whose offset points left or up
            // ends ring placement, and the fallback reassigns every element in the array,
            // including those placed earlier.
            if ((dy < 0 || dx < 0) && count > 10) {
                if (gridEnabled) {
                    placeElementsAsGrid(elements);
                } else {
                    placeElementsAtSides(elements);
                }
                return;
            }
            el.x = Math.round( (float)dx ) + xc;
            el.y = Math.round( (float)dy ) + yc;

            int ew = el.width();
            int eh = el.height();

            if (el.y < 0)  { el.y = 0; }
            if (el.x < ew/2) { el.x = ew/2; }
            if (el.y > h - eh) { el.y = h - eh; }
            if (el.x > w - ew/2) { el.x = w - ew/2; }
        }
    }

    private void placeElementsAsGrid(Object[] elements){
        int w = workspace.getWidth();
        int h = workspace.getHeight();
        int maxHeight = 0; // height of elements row

        // Arrays.asList is backed by the array, so this shuffles the elements in place and the
        // grid order is random.
        Collections.shuffle(Arrays.asList(elements));

        // rects might be zero, so we should preDraw elements to calc rects
        for(Object el : elements){
            // As soon as one element has a zero-height rect, every element is predrawn once so all
            // rects get sizes.
            if ( ((Element)el).getRect().height()>0 ) continue;
            for(Object element : elements){
                ((Element)element).preDraw(null);
            }
            break;
        }

        // calc max height of elements row
        for(Object el : elements){
            int dy = ((Element)el).getRect().height();
            if (dy > maxHeight) { maxHeight = dy; }
        }
        h -= maxHeight;

        double screenAspect = 1.0 * w / h;
        int nCols = 4;
        int nRows = (int)Math.ceil(1.0*elements.length / nCols);
        if(Element.isTextOnly()){     // text-only elements
            // Text rows fill the height: with h=800 and maxHeight=40 there are 20 rows; 100
            // elements raise columns from 4 to 5, while 30 elements cut rows to 7 (28 slots) and
            // the final increment gives 8 rows, 32 slots.
            nRows = (int)Math.ceil(1.0*h / maxHeight);
            if ( (nRows * nCols) < elements.length ){
                do {
                    nCols++;
                } while ( (nRows * nCols) < elements.length );
            } else if ( (nRows * nCols) > elements.length ){
                do {
                    nRows--;
                } while ( (nRows * nCols) > elements.length );
                nRows++;
            }

        } else { // icons
            // while numbers are smaller than screen aspect, increase cols
            while ( (1.0 * nCols / nRows) < screenAspect ){
                nCols++;
                nRows = (int)Math.ceil(1.0 * elements.length / nCols);
            }
        }

        int dx = w / nCols;
        int dy = h / nRows;

        int x = dx / 2;
        int y = maxHeight / 2;
        for(Object el : elements){
            ((Element)el).x = x;
            ((Element)el).y = y;
            x += dx;
            if (x >= w) {
                x = dx / 2;
                y += dy;
            }
        }

    }

    private void placeElementsAtSides(Object[] elements) {
        int  w = workspace.getWidth();
        int  h = workspace.getHeight();

        // place at screen sides

        for(int i = 0; i < elements.length; i++){
            Element el = (Element)elements[i];
            boolean again = true;

            while (again){
                // x is drawn from 30 up to w-30 and y from 0 up to h-80, redrawn while the point
                // falls in a central box: 25-75% of width and 30-65% of height in portrait, 35-65%
                // and 20-70% in landscape.
                el.x = (int)(Math.random() * (w - 60)) + 30;
                el.y = (int)(Math.random() * (h - 80));
                if (h > w) { // portrait, vertical screen
                    again = (
                           el.x < w * 0.75
                        && el.x > w * 0.25
                        && el.y > h * 0.3
                        && el.y < h * 0.65
                    );
                } else { // landscape, horizontal screen
                    again = (
                           el.x < w * 0.65
                        && el.x > w * 0.35
                        && el.y > h * 0.2
                        && el.y < h * 0.7
                    );
                }
            }

        }

    }

}
