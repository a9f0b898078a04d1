/*
 * Shows DiscountItem objects as a list of locations, reusing the row_discount_list layout that
 * DiscountListAdapter uses. Here the locations field holds the item's description, and the tv_dist
 * field shows a distance taken from the url field. The logo URL is used as it stands, without
 * api_root. The constructor loads the typefaces once and keeps the MainApplication for its
 * access_token. getView recycles rows through a ViewHolder stored as each row's tag and loads
 * logos with Glide through the nested Headers helper.
 */
package lv.alsaren.TrisPlusKarte.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;

import java.util.ArrayList;

import lv.alsaren.TrisPlusKarte.MainApplication;
import lv.alsaren.TrisPlusKarte.R;
import lv.alsaren.TrisPlusKarte.model.DiscountItem;

public class LocationListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, so the caller's list is what each bind reads.
	 */
	private ArrayList<DiscountItem> ListItems;

	private Typeface font,font_regular,font_medium;

	MainApplication gl;


	public LocationListAdapter(Context context, ArrayList<DiscountItem> ListItems) {
		this.context = context;
		this.ListItems = ListItems;

		// Requires the Application class to be MainApplication, or the cast throws
		// ClassCastException.
		gl = (MainApplication) context.getApplicationContext();

		font = Typeface.createFromAsset(context.getAssets(), "catal.ttf");
		font_regular  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Regular.ttf");
		font_medium  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Medium.ttf");
	}

	@Override
	public int getCount() {
		return ListItems.size();
	}

	@Override
	public Object getItem(int position) {
		return ListItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is returned as the id, so ids shift when the list changes.
		return position;
	}

	private class ViewHolder {
		TextView itemArr;
		TextView itemName;
		TextView itemLocations;
		TextView itemDist;
		ImageView itemLogo;

		public ViewHolder(View itemView) {
			itemArr = (TextView) itemView.findViewById(R.id.tv_arr);
			itemName = (TextView) itemView.findViewById(R.id.tv_name);
			itemLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
			itemLocations = (TextView) itemView.findViewById(R.id.tv_locations);
			itemDist = (TextView) itemView.findViewById(R.id.tv_dist);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_discount_list, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DiscountItem item = (DiscountItem) getItem(position);
		holder.itemName.setText(item.getName());
		holder.itemName.setTypeface(font_regular);
		// The description goes into the field that DiscountListAdapter uses for the location
		// count.
		holder.itemLocations.setText(item.getDescription());
		holder.itemLocations.setTypeface(font_regular);
		// Visibility is reset first because a recycled row may still be hidden from an earlier
		// item with an empty value. The check below hides it again when needed.
		holder.itemDist.setVisibility(View.VISIBLE);
		// The url value is treated as a distance. "3.00" loses ".00" and shows "3 km", while
		// "2.50" keeps its digits and becomes "2,50 km" with a comma separator.
		holder.itemDist.setText(item.getUrl().replace(".00","").replace(".",",") + " km");
		holder.itemDist.setTypeface(font_regular);
		// An empty value would leave just " km", so the field is hidden. getUrl must not return
		// null, or the replace calls above throw NullPointerException first.
		if (item.getUrl().equals("")){
			holder.itemDist.setVisibility(View.GONE);
		}
		// Unlike DiscountListAdapter, api_root is not prepended, so getLogoUrl must already hold a
		// full URL.
		String img_url = item.getLogoUrl();

		System.out.println("xxx = " + img_url);

		Glide.with(context)
				.load(Headers.getUrlWithHeaders(img_url,"Bearer "+gl.access_token))
				.error(R.mipmap.lgg_logo_no_text)
				.fitCenter()
				.placeholder(new ColorDrawable(Color.parseColor("#ffffff")))
                .into(holder.itemLogo);
		holder.itemArr.setTypeface(font);
		holder.itemArr.setText("\ue80a");
		return convertView;
	}

	static class Headers{
		/**
		 * Attaches the caller-built bearer token as the Authorization header on the Glide request.
		 */
		static GlideUrl getUrlWithHeaders(String url, String token){
			return new GlideUrl(url,
					new LazyHeaders.Builder()
							.addHeader("Authorization", token)
							.addHeader("Content-Type", "application/x-www-form-urlencoded")
							.build());
		}
	}

}
