/*
 * Adapter that turns an array of asset file names into picture cells for a list or grid. getView
 * inflates a new fire_item_gridview cell on every call, loads ThumbFrame/<name> into its
 * imageView1 through ImageLoader at a 300 pixel target, and sizes that image from
 * fire_MainActivity.screenWidth, so that width must be set before the first cell is built.
 */
package com.aldaren.firephotoeffect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Same as FrameGridAdapter except for a taller cell.
 */
public class FrameListAdapter extends BaseAdapter
{
	private Context context ;
	/**
	 * Names under ThumbFrame/ in the assets; a row's position indexes this array, and the array's
	 * length is the row count.
	 */
	private final String[] items;

	public FrameListAdapter(Context context,String[] items)
	{
		this.context=context;
		this.items=items;
	}

	@Override
	public int getCount()
	{

		return this.items.length;
	}

	@Override
	public Object getItem(int position)
	{
		// No backing objects, and every row reports id 0.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View gridView = inflater.inflate(R.layout.fire_item_gridview, null);
		ImageView imageView = (ImageView)gridView.findViewById(R.id.imageView1);

		ImageLoader.getInstance(context).load("ThumbFrame/" + items[pos], imageView,300);

		// Taller than FrameGridAdapter's cell: at width 1080 it gives 337 high by 514 wide.
		imageView.getLayoutParams().height=(int)(fire_MainActivity.screenWidth/3.2f);
		imageView.getLayoutParams().width=(int)(fire_MainActivity.screenWidth/2.1f);


		return gridView;
	}

}
