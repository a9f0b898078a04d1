/*
 * Binds MenuItem entries to menu rows whose layout depends on each item's numeric type, with an
 * optional title, text color and icon. getItemViewType and getViewTypeCount let the list keep a
 * separate pool of recycled rows per type. As a result, getView only inflates a layout when no
 * matching row exists. Each ViewHolder remembers the layout's own text colors so that recycled
 * rows can return to them. The Regular face is applied to every title on each bind.
 */
package lv.alsaren.TrisPlusKarte.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import lv.alsaren.TrisPlusKarte.MainApplication;
import lv.alsaren.TrisPlusKarte.R;
import lv.alsaren.TrisPlusKarte.model.MenuItem;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so later edits to the caller's list are seen on the next bind.
	 */
	private ArrayList<MenuItem> menuItems;

	private Typeface font_regular,font_medium;

	private MainApplication gl;

	public MenuAdapter(Context context, ArrayList<MenuItem> menuItems) {
		this.context = context;
		this.menuItems = menuItems;

		gl = (MainApplication) context.getApplicationContext();
		font_regular  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Regular.ttf");
		font_medium  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Medium.ttf");
	}

	@Override
	public int getCount() {
		return menuItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		// The item's type is both the view type and the layout selector in getView. It must lie in
		// 0 to 12, since the list passes back only recycled rows of the same type.
		return menuItems.get(position).getType();
	}

	// view types are used directly as indices and go up to 12
	@Override
	public int getViewTypeCount() {
		return 13;
	}

	@Override
	public Object getItem(int position) {
		return menuItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		TextView itemTitle;
		ImageView itemIco;
		/**
		 * Captured from the freshly inflated layout so that a later item without a color can
		 * restore the original text colors.
		 */
		ColorStateList layoutColor;

		public ViewHolder(View itemView) {
			itemTitle = (TextView) itemView.findViewById(R.id.tv_title);
			itemIco = (ImageView) itemView.findViewById(R.id.iv_ico);
			layoutColor = itemTitle.getTextColors();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The item and its type are read before recycling is checked, because the type decides
		// which layout to inflate.
		ViewHolder holder = null;

		MenuItem item = (MenuItem) getItem(position);

		int type = getItemViewType(position);

		if (convertView == null) {
			// Types 1, 11, 12, 2 and 3 each have their own layout. Every other value, including 0,
			// falls back to menu_type_0.
			if (type==1) convertView = LayoutInflater.from(context).inflate(R.layout.menu_type_1, parent,false);
			else if (type==11) convertView = LayoutInflater.from(context).inflate(R.layout.menu_type_1g, parent,false);
			else if (type==12) convertView = LayoutInflater.from(context).inflate(R.layout.menu_type_1o, parent,false);
			else if (type==2) convertView = LayoutInflater.from(context).inflate(R.layout.menu_type_2, parent,false);
			else if (type==3) convertView = LayoutInflater.from(context).inflate(R.layout.menu_type_3, parent,false);
			else convertView = LayoutInflater.from(context).inflate(R.layout.menu_type_0, parent,false);

			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (!item.getTitle().equals("")) {
			holder.itemTitle.setText(item.getTitle());
			holder.itemTitle.setTypeface(font_regular);
		} else {
			// Clears any title left behind in a recycled row.
			holder.itemTitle.setText("");
		}
		
		// The color is stored without a leading '#', so "ff0000" becomes "#ff0000". A value
		// parseColor cannot read throws IllegalArgumentException. No color keeps the layout's.
		if (!item.getColor().equals("")) holder.itemTitle.setTextColor(Color.parseColor("#"+ item.getColor()));
		else holder.itemTitle.setTextColor(holder.layoutColor);
		
		// A non-empty icon must be an Integer drawable resource id, or this cast throws
		// ClassCastException.
		if (!item.getIcon().equals("")) holder.itemIco.setImageResource((Integer) item.getIcon());
		holder.itemTitle.setTypeface(font_regular);
		return convertView;
	}
}
