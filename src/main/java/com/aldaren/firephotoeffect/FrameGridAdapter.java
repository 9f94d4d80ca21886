/*
 * Fills a grid with one image cell per string in items. Each cell is inflated from a layout, its
 * image is loaded from the ThumbFrame path for that name, and the image is sized from the screen
 * width kept by fire_MainActivity.
 */
package com.aldaren.firephotoeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class FrameGridAdapter extends BaseAdapter {

    private Context context;
    private final String[] items;

    public FrameGridAdapter(Context context, String[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = inflater.inflate(R.layout.fire_item_gridview, null);
        ImageView imageView = (ImageView) gridView.findViewById(R.id.imageView1);

        ImageLoader.getInstance(context).load("ThumbFrame/" + items[pos], imageView, 300);

        // Sizes come from fire_MainActivity.screenWidth, which is 0 until that activity's onCreate
        // has run. At 1080 px the image is 1080 / 3.9 → 276 tall and 1080 / 2.1 → 514 wide.
        imageView.getLayoutParams().height = (int) (fire_MainActivity.screenWidth / 3.9f);
        imageView.getLayoutParams().width = (int) (fire_MainActivity.screenWidth / 2.1f);
        return gridView;
    }
}
