/*
 * Backs a list of navigation rows of five kinds: plain, separator, big-image, and the current-row
 * variants of plain and big-image. Each add method appends one entry at the same index to four
 * parallel lists (text, image resource, arrow text, row type) and then notifies the list. getView
 * reads every list by position, inflates the layout for the row's type, and caches that layout's
 * child views in a ViewHolder stored as the view's tag.
 */
package ro.an.monthlybudget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.TreeSet;

class MyCustomAdapter extends BaseAdapter {

    /**
     * Must cover every code stored in types (0 to 4); Android recycles views per type and requires
     * each getItemViewType result to be below this count, so a new row kind needs both a new code
     * and a larger count.
     */
    private static final int TYPE_MAX_COUNT = 5;

	/**
	 * mData, arrowData, imageData and types are always appended together and stay the same length;
	 * getView indexes all of them by position, so growing one alone would pair a row with the
	 * wrong image, arrow or type.
	 */
	private ArrayList<String> mData = new ArrayList<String>();
	private ArrayList<String> arrowData = new ArrayList<String>();
	private ArrayList<Integer> imageData = new ArrayList<Integer>();	
	private final ArrayList<Integer> types = new ArrayList<Integer>();
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();

	private LayoutInflater mInflater;

	public MyCustomAdapter(LayoutInflater mInflater) {
		this.mInflater = mInflater;
	}

	/**
	 * Type 0 is a plain row showing text, image and arrow.
	 */
	public void addItem(String item, Integer img, String arrow) {
		mData.add(item);
		imageData.add(img);
        arrowData.add(arrow);
        types.add(0);
		notifyDataSetChanged();
	}
	
	public void addItemCurrent(String item, Integer img, String arrow) {
		mData.add(item);
		imageData.add(img);
        arrowData.add(arrow);
        types.add(3);
        mSeparatorsSet.add(mData.size()-2);
		notifyDataSetChanged();
	}

	/**
	 * The empty arrow keeps the parallel lists aligned; the image is stored but getView never
	 * shows it for type 1.
	 */
	public void addSeparatorItem(String item, Integer img) {
		mData.add(item);
		imageData.add(img);
        arrowData.add("");
        types.add(1);
        mSeparatorsSet.add(mData.size()-4);
		notifyDataSetChanged();
	}
	
	public void addItemBigImage(String item, Integer img, String arrow) {
		mData.add(item);
		imageData.add(img);
        arrowData.add(arrow);
        types.add(2);
        mSeparatorsSet.add(mData.size()-3);
		notifyDataSetChanged();
	}
	
	public void addItemBigImageCurrent(String item, Integer img, String arrow) {
		mData.add(item);
		imageData.add(img);
        arrowData.add(arrow);
        types.add(4);
        mSeparatorsSet.add(mData.size()-1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return types.get(position);
	}

	@Override
	public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public String getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position; rows are only appended here, so a row keeps its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = types.get(position);
		// A recycled convertView is offered only for a row of the same view type, so the holder in
		// its tag already matches this type's layout.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case 0:
				convertView = mInflater.inflate(R.layout.navigation_list_item, null);
				holder.textView = (TextView) convertView.findViewById(R.id.text1);
				holder.imageView = (ImageView) convertView.findViewById(R.id.menuImage);
                holder.arrow = (TextView) convertView.findViewById(R.id.arrow);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.navigation_list_item_separator, null);
				// The separator layout has no image or arrow, so this holder leaves those fields
				// null.
				holder.textView = (TextView) convertView.findViewById(R.id.text1separator);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.navigation_list_item_big_image, null);
				holder.textView = (TextView) convertView.findViewById(R.id.text1Big);
				holder.imageView = (ImageView) convertView.findViewById(R.id.menuImageBig);
                holder.arrow = (TextView) convertView.findViewById(R.id.arrowBig);
				break;
			case 3:
				convertView = mInflater.inflate(R.layout.navigation_list_item_current, null);
				holder.textView = (TextView) convertView.findViewById(R.id.text1Current);
				holder.imageView = (ImageView) convertView.findViewById(R.id.menuImageCurrent);
                holder.arrow = (TextView) convertView.findViewById(R.id.arrowCurrent);
				break;
			case 4:
				convertView = mInflater.inflate(R.layout.navigation_list_item_big_image_current, null);
				holder.textView = (TextView) convertView.findViewById(R.id.text1BigCurrent);
				holder.imageView = (ImageView) convertView.findViewById(R.id.menuImageBigCurrent);
                holder.arrow = (TextView) convertView.findViewById(R.id.arrowBigCurrent);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(mData.get(position));
		// every type except the separator has an image and an arrow
		if (types.get(position) == 0 || types.get(position) == 2 || 
			types.get(position) == 3 || types.get(position) == 4) {
            // For example, a row added with addItemBigImage has type 2 and gets its image and
            // arrow set on the big-image views.
            int resID = imageData.get(position);
            holder.imageView.setImageResource(resID);
            holder.arrow.setText(arrowData.get(position));
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView textView;
		public ImageView imageView;
		public TextView arrow;
	}
}
