/*
 * Records one workspace action so it can be reversed later. Each constructor captures the action
 * type and the affected elements, and for some types a previous x/y. undo() dispatches on the type
 * and applies the inverse change to the shared Workspace.elements: ADD removes, RECYCLE and CLEAR
 * re-add, and COMBINE re-adds both sources and removes the results.
 */
package me.oblafen.android.alchemy;

public class Undo
{
    public static final int ADD = 1;
    public static final int RECYCLE = 2;
    public static final int COMBINE = 3;
    public static final int CLEAR = 4;

    private int type;
    /**
     * For COMBINE, slots 0 and 1 hold the two source elements and any later slots hold the
     * results; the other types store only the affected elements.
     */
    private Object[] elements;
    private int lastX;
    private int lastY;

    public Undo(int newType, Object[] newElements) {
        type = newType;
        // clone makes a shallow copy of the array, so later changes to the caller's array don't
        // change what gets undone, while the elements themselves are shared.
        elements = newElements.clone();
    }

    public Undo(int newType, Element el) {
        type = newType;
        elements = new Object[]{el};
    }

    public Undo(int newType, Element el, int x, int y) {
        type = newType;
        elements = new Object[]{el};
        lastX = x;
        lastY = y;
    }

    public Undo(int newType, Element el1, Element el2, Object[] newElements, int x, int y) {
        type = newType;
        elements = new Object[newElements.length + 2];
        elements[0] = el1;
        elements[1] = el2;
        for(int i=0;i<newElements.length;i++) {
            elements[i+2] = newElements[i];
        }
        lastX = x;
        lastY = y;
    }

    public void undo() {
        // A type other than the four constants does nothing.
        switch(type) {
            case ADD:     undo_add(); break;
            case RECYCLE: undo_recycle(); break;
            case COMBINE: undo_combine(); break;
            case CLEAR:   undo_clear(); break;
        }
    }

    private void undo_add() {
        if( elements != null ) {
            for(Object el : elements) {
                Workspace.elements.remove(el);
            }
        }
    }

    private void undo_recycle() {
        Element el = (Element)elements[0];
        // Puts the element back at the coordinates captured with the action; lastX/lastY stay 0
        // when a constructor without coordinates was used.
        el.x = lastX;
        el.y = lastY;
        Workspace.elements.add(el);
    }

    private void undo_combine() {
        Element el = (Element)elements[0];
        // Only the first source gets the stored position back; the second is re-added with
        // whatever x/y it still holds.
        el.x = lastX;
        el.y = lastY;
        Workspace.elements.add(el);
        Workspace.elements.add((Element)elements[1]);
        for(int i=2;i<elements.length;i++) {
            Workspace.elements.remove(elements[i]);
        }
    }

    private void undo_clear() {
        if( elements != null ) {
            for(Object el :  elements) {
                Workspace.elements.add((Element)el);
            }
        }
    }
}
