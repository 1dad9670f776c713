/*
 * Shows the workspace's open elements as a grid of icons with a text filter, two sort orders and
 * multi-selection. sortElements sorts a snapshot of the ids into mAllElements and builds a
 * parallel view array in mAllViews; updateFilter copies matching pairs into mElements and mViews,
 * which the inner adapter serves. A plain tap queues one element and closes, a long tap starts a
 * selection in which each tap toggles an element in the workspace queue, and terminal elements
 * only open an info dialog.
 */
package me.oblafen.android.alchemy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeSet;

public class Grid1 extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnKeyListener {
    private static final int DIALOG_TERMINAL = 0;

    private GridView        mGrid;
    private EditText        mFilter;
    /**
     * mElements and mViews are parallel lists of the filtered ids and their views; index i in one
     * matches index i in the other.
     */
    private ArrayList<Integer> mElements = new ArrayList<Integer>();
    private ArrayList<View> mViews = new ArrayList<View>();
    private ElementGridAdapter mAdapter;
    /**
     * Static so onCreateDialog, which runs later, can read the id of the terminal element that was
     * tapped.
     */
    private static int         dialog_element_id;
    private TreeSet<Integer> selectedIds = new TreeSet<Integer>();
    private Object[] mAllElements, mAllViews;
    private LayoutInflater mInflater;
    /**
     * Static, so the chosen order survives closing and reopening the grid; 0 sorts by title, 1 by
     * color.
     */
    private static int sortMethod = 0;
    /**
     * Tracks whether checkbox images are visible, so showChecks and hideChecks can return early
     * when there is nothing to change.
     */
    private boolean m_showChecks = false;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature (Window.FEATURE_NO_TITLE);

        final SharedPreferences pref = getSharedPreferences ("me.oblafen.android.alchemy_preferences", MODE_PRIVATE);
        getWindow().setFlags(
            pref.getBoolean("fullscreen", false) ? WindowManager.LayoutParams.FLAG_FULLSCREEN : 0,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // The inflater must exist before sortElements, which inflates a view for every element.
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // toArray makes a new array, so this activity works on a snapshot of the open elements.
        mAllElements = Workspace.openElements.toArray();
        sortElements();

        setContentView(R.layout.grid_1);

        mGrid = (GridView) findViewById(R.id.myGrid);
        // The adapter is created before the filter listener is added and before updateFilter runs,
        // because updateFilter notifies it.
        mGrid.setAdapter(mAdapter = new ElementGridAdapter(this));
        mGrid.setOnItemClickListener(this);
        mGrid.setOnItemLongClickListener(this);
        mGrid.setOnKeyListener(this);

        mFilter = (EditText)findViewById(R.id.filter);
        mFilter.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Grid1.this.updateFilter();
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        updateFilter();

        mGrid.requestFocus();

        findViewById(R.id.add).setOnClickListener( new View.OnClickListener(){ public void onClick(View v) { Grid1.this.finish(); } } );
        // Queues every non-terminal element in the full list, not only those passing the filter,
        // then closes.
        findViewById(R.id.add_all).setOnClickListener( new View.OnClickListener(){
          public void onClick(View v) {
            for (Object id : mAllElements){
              if ( ! Element.isTerminal((int)id) ){
                Workspace.enqueueElement( (int)id );
              }
            }
            Grid1.this.finish();
          }
        });
        findViewById(R.id.sort).setOnClickListener( new View.OnClickListener(){
          public void onClick(View v) {
            // Each press moves to the next order; sortElements wraps the value to 0 after 1, and
            // since the views are rebuilt the filter is applied again.
            Grid1.sortMethod++;
            Grid1.this.sortElements();
            Grid1.this.updateFilter();
          }
        });

        Workspace.mSelectedButton = 0;

        if (Workspace.openElements.size() < 100) {
            Toast.makeText(this, R.string.longtap_to_multi_select, Toast.LENGTH_SHORT).show();
        }
    }

    private void updateFilter(){
        mElements.clear();
        mViews.clear();
        // Matching is a case-insensitive substring test on the element title.
        String filter = mFilter.getText().toString().toLowerCase();
        for(int i =0; i<mAllElements.length; i++){
            if ( Element.getTitle((int)mAllElements[i]).toLowerCase().contains(filter) ) {
                mElements.add( (int)mAllElements[i] );
                // mAllViews lines up with mAllElements, so sortElements must have run before this.
                mViews.add( (View)mAllViews[i] );
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void sortElements(){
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
                    // Higher background values first, then higher foreground values, then titles
                    // compared ignoring case.
                    return Element.getTitle((int)id1).toLowerCase().compareTo(Element.getTitle((int)id2).toLowerCase());
                }
            }
        };
        final Comparator<Object> byTitle = new Comparator<Object>(){
            @Override
            public int compare(Object id1, Object id2) {
                return Element.getTitle((int)id1).toLowerCase().compareTo(Element.getTitle((int)id2).toLowerCase());
            }
        };

        if (sortMethod > 1){
            sortMethod = 0;
        }
        switch(sortMethod){
            case 0: Arrays.sort(mAllElements, byTitle); break;
            case 1: Arrays.sort(mAllElements, byColor); break;
        }

        // generate icon views
        mAllViews = new Object[mAllElements.length];
        for(int i = 0; i < mAllElements.length; i++){
            int eid = (int)mAllElements[i];
            View v = mInflater.inflate(R.layout.icon, null);

            ((TextView)v.findViewById(R.id.icon_text)).setText(Element.getTitle(eid));
            ((TextView)v.findViewById(R.id.icon_text)).setTextColor(Element.fgColorIcon(eid));
            ImageView iv = ((ImageView)v.findViewById(R.id.icon_image));
            Drawable icon = Element.getIcon(eid);
            if (icon != null){
                iv.setImageDrawable(icon);
            }

            if ( Element.isTerminal(eid) ){
                TextView terminalMark = ((TextView)v.findViewById(R.id.terminal_mark));
                if (terminalMark != null){
                    terminalMark.setVisibility(View.VISIBLE);
                }
            }

            mAllViews[i] = v;
            if ( selectedIds.contains( (int)mAllElements[i]) ) {
                ImageView checkImage = ((ImageView)v.findViewById(R.id.checkbox_img));
                if (checkImage != null){
                    checkImage.setImageResource( R.drawable.grid_check_on );
                }
            }
        }

        // The flag is reset because the views are new; otherwise showChecks would return early and
        // leave them as inflated.
        m_showChecks = false;
        if( selectedIds.size() > 0 ) {
            showChecks();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // if no elements are selected, just add element and close the grid
        if(selectedIds.size() == 0){
          // id comes from getItemId, so it is the element id, not the row position.
          if( Element.isTerminal((int)id) ){
            dialog_element_id = (int)id;
            showDialog(DIALOG_TERMINAL);
          } else {
            // The drop point is the cell's horizontal center and its top edge shifted by the
            // grid's own top.
            Workspace.enqueueElement( (int)id, v.getLeft()+v.getWidth()/2, v.getTop()+mGrid.getTop() );
            finish();
          }
        } else {
          toggleItemCheck(v, (int)id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position, long id){
        // A long tap always toggles, and returning true consumes it so no plain click follows.
        toggleItemCheck(v, (int)id);
        return true;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Back, Enter and the D-pad return false so the grid handles navigation and closing
        // normally; any other key moves focus to the filter and is replayed there, so typing on
        // the grid starts filtering.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_ENTER:
                return false;
        }
            // other keys go to the filter field
            mFilter.requestFocus();
            mFilter.onKeyDown( keyCode, event );
        return true;
    }

    public class ElementGridAdapter extends BaseAdapter {
        public ElementGridAdapter(Context ctx) {
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are prebuilt in sortElements, so convertView is ignored and the view comes
            // straight from mViews.
            return mViews.get(position);
        }

        public final int getCount() {
            return mElements.size();
        }

        public final Object getItem(int position) {
            // getItem returns the position, while getItemId returns the element id that the click
            // handlers use.
            return position;
        }

        public final long getItemId(int position) {
            return mElements.get(position);
        }
    }

    private void toggleItemCheck(View v, int id){
        ImageView iv = ((ImageView)v.findViewById(R.id.checkbox_img));

        // Unchecking takes the element out of the workspace queue, and the checks hide once
        // nothing is selected; checking queues it at the cell's position and shows the checks.
        if (selectedIds.contains(id)){
            if (iv != null) {
                iv.setImageResource(R.drawable.grid_check_off);
            }
            Workspace.dequeueElement(id);
            selectedIds.remove(id);
            if (selectedIds.size() == 0){
                hideChecks();
            }
        } else {
            if (iv != null) {
                iv.setImageResource(R.drawable.grid_check_on);
            }
            selectedIds.add(id);
            Workspace.enqueueElement(id, v.getLeft()+v.getWidth()/2, v.getTop()+mGrid.getTop() );
            showChecks();
        }
    }

    private void showChecks() {
        if (m_showChecks) return;

        m_showChecks = true;

        // Walks the full view array, not only the filtered views, so items hidden by the filter
        // match when they reappear.
        for(Object v : mAllViews){
            View iv = ((View)v).findViewById(R.id.checkbox_img);
            if (iv != null) {
                iv.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideChecks() {
        if (!m_showChecks) return;

        m_showChecks = false;

        for(Object v : mAllViews){
            View iv = ((View)v).findViewById(R.id.checkbox_img);
            if (iv != null) {
                iv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case DIALOG_TERMINAL:
                // Built from the static id; showDialog caches created dialogs, so removeDialog on
                // OK and on cancel makes the next terminal element build a fresh dialog with its
                // own title and icon.
                dialog = new AlertDialog.Builder(this)
                    .setTitle( Element.getTitle(dialog_element_id) )
                    .setIcon(  Element.getIcon(dialog_element_id) )
                    .setMessage(R.string.terminal_element)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(final DialogInterface dialog){ removeDialog(DIALOG_TERMINAL); }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Grid1.this.removeDialog(DIALOG_TERMINAL);
                        }
                    })
                .create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

}
