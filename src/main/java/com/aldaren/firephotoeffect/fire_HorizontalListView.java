/*
 * A horizontal strip that builds every item view up front from a ListAdapter into one LinearLayout
 * inside the scroll view. It attaches a click listener to each item carrying that item's position
 * and id, and clicks go on to the AdapterView.OnItemClickListener if one is set.
 */
package com.aldaren.firephotoeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A row of the adapter's item views that scrolls sideways. A tap on an item reports its position
 * to the item click listener; the parent passed there is null, as this row is no AdapterView.
 */
public class fire_HorizontalListView extends HorizontalScrollView {

    private final LinearLayout row;
    private AdapterView.OnItemClickListener onItemClickListener;

    public fire_HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout defaults to horizontal, which lays the items out in a row.
        row = new LinearLayout(context);
        addView(row);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Every item view is made at once, in adapter order.
     */
    public void setAdapter(ListAdapter adapter) {
        // Clearing first lets a second setAdapter replace the row rather than add to it.
        row.removeAllViews();
        for (int position = 0; position < adapter.getCount(); position++) {
            View item = adapter.getView(position, null, row);
            // The id is read once here, so later changes to the adapter do not reach existing
            // items.
            item.setOnClickListener(new ItemClickListener(position, adapter.getItemId(position)));
            row.addView(item);
        }
    }

    class ItemClickListener implements View.OnClickListener {
        private final int position;
        private final long id;

        ItemClickListener(int position, long id) {
            this.position = position;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(null, v, position, id);
            }
        }
    }
}
