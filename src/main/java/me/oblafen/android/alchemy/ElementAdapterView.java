/*
 * Builds one list row for an element id: title and its colors, background, a terminal marker and a
 * checkbox tied to the workspace queue. The checkbox and the whole row both toggle the element's
 * place in that queue, and the id is kept as the tag of this layout and of the checkbox so the
 * listeners can recover it.
 */
package me.oblafen.android.alchemy;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ElementAdapterView extends LinearLayout {

    public ElementAdapterView(Context context, int id) {
        super(context);

        setOrientation(VERTICAL);

        setTag(id);

        View v;
        v = inflate(context, R.layout.element_row, null);

        TextView title = (TextView) v.findViewById(R.id.title);

        title.setText(Element.getTitle(id));
        // The selected state comes first because a ColorStateList uses the first matching entry; a
        // selected row shows white text, others the element's foreground color.
        title.setTextColor(
            new ColorStateList(
                new int[][]{
                    new int[]{android.R.attr.state_selected},
                    new int[1]
                },
                new int[] {
                    Color.rgb(255, 255, 255),
                    Element.fgColor(id)
                }
            )
        );

        v.findViewById(R.id.row). setBackgroundColor(Element.bgColor(id));

        v.findViewById(R.id.terminal_mark). setVisibility( Element.isTerminal(id) ? View.VISIBLE : View.GONE );

        final CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
        checkbox.setTag(id);
        // The initial check mirrors whether the element is already queued, so the row shows the
        // current queue.
        checkbox.setChecked(Workspace.isQueued(id));

        checkbox.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
                if (checkbox != null) {
                    // The checkbox has already flipped its own state before this listener runs, so
                    // isChecked gives the new value.
                    if (checkbox.isChecked()) {
                        Workspace.enqueueElement( (int)checkbox.getTag() );
                    } else{
                        Workspace.dequeueElement( (Integer)checkbox.getTag() );
                    }
                }
            }
        });

        v.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkbox = (CheckBox) v.findViewById(R.id.checkbox);
                if (checkbox == null) {
                    Log.w("Alchemy::ElementAdapterView", "cannot find checkbox in "+v.toString());
                } else {
                    // A click on the row does not toggle the checkbox, so its state is flipped
                    // here by hand and the queue is updated to match.
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                        Workspace.dequeueElement( (Integer)checkbox.getTag() );
                    } else {
                        checkbox.setChecked(true);
                        Workspace.enqueueElement( (int)checkbox.getTag() );
                    }
                }
            }
        });

        addView(v);

    }

}
