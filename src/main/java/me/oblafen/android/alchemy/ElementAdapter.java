/*
 * Backs a list of element ids held as boxed integers, building a fresh row view for each position
 * and optionally reordering the ids by color. The array passed to the constructor is stored as is,
 * so sorting reorders the caller's array too.
 */
package me.oblafen.android.alchemy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Arrays;
import java.util.Comparator;

public class ElementAdapter extends BaseAdapter {
    private Context context;
    private Object[] elements;

    public ElementAdapter(Context context, Object[] elts) {
        this.context  = context;
        this.elements = elts;
    }

    @Override
    public int getCount() {
        return this.elements.length;
    }

    // get list item by position
    @Override
    public Object getItem(int position) {
        return this.elements[position];
    }

    // get list item id
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call builds a new row and ignores convertView, so no row view is recycled.
        int id = (Integer)this.elements[position];
        return new ElementAdapterView(this.context, id);
    }

    public void sort(int nMethod){
        // Only odd values sort by color; even values, and negative odd ones whose remainder is -1,
        // leave the order unchanged.
        switch(nMethod % 2){
            case 1: // colors
                // Higher background color values come first, ties go to the higher foreground
                // value, and remaining ties sort by title in case-sensitive ascending order.
                final Comparator<Object> byColor = new Comparator<Object>(){
                    @Override
                    public int compare(Object id1, Object id2) {
                        int c1, c2;

                        c1 = Element.bgColor((int)id1); c2 = Element.bgColor((int)id2);
                        if (c1 < c2) {
                            return 1;
                        } else if (c1 > c2){
                            return -1;
                        } else {
                            c1 = Element.fgColor((int)id1); c2 = Element.fgColor((int)id2);
                            if (c1 < c2) {
                                return 1;
                            } else if (c1 > c2){
                                return -1;
                            }
                            return Element.getTitle((int)id1).compareTo(Element.getTitle((int)id2));
                        }
                    }
                };
                Arrays.sort(this.elements, byColor);
        }
    }
}
