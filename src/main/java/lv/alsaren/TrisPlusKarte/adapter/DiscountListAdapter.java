/*
 * Binds a list of DiscountItem objects to rows of row_discount_list, showing a name, an optional
 * location count, a logo loaded by Glide and a fixed glyph. The constructor loads the typefaces
 * once and keeps the MainApplication, whose api_root and access_token each bind uses to build the
 * image request. The request goes through the nested Headers helper, which attaches a bearer
 * Authorization header. A ViewHolder is stored as the tag of each new row, so recycled rows reuse
 * their looked-up views.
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

public class DiscountListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is held by reference, so the rows reflect the caller's list at bind time.
	 */
	private ArrayList<DiscountItem> ListItems;

	private Typeface font,font_regular,font_medium;

	MainApplication gl;


	public DiscountListAdapter(Context context, ArrayList<DiscountItem> ListItems) {
		this.context = context;
		this.ListItems = ListItems;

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
		// Ids equal positions, so they are not stable when items are inserted or removed.
		return position;
	}

	private class ViewHolder {
		TextView itemArr;
		TextView itemName;
		TextView itemLocations;
		ImageView itemLogo;

		public ViewHolder(View itemView) {
			itemArr = (TextView) itemView.findViewById(R.id.tv_arr);
			itemName = (TextView) itemView.findViewById(R.id.tv_name);
			itemLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
			itemLocations = (TextView) itemView.findViewById(R.id.tv_locations);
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
		// The count line shows only for more than one location. A value of 0 or 1 sets it to GONE,
		// which also hides a count left in a recycled row.
		if (item.getLocations()>1){
			holder.itemLocations.setVisibility(View.VISIBLE);
			holder.itemLocations.setTypeface(font_regular);
			// For 3 locations this builds "3 vietas".
			String l = String.valueOf(item.getLocations()) + " vieta" + (item.getLocations()>1 ? "s":"");
			holder.itemLocations.setText(l);
		} else {
			holder.itemLocations.setVisibility(View.GONE);
		}
		// The logo path is relative, so api_root is prepended before loading.
		String img_url = gl.api_root + item.getLogoUrl();

		System.out.println("xxx = " + img_url);

		// fitCenter scales the logo to fit inside the view without cropping, and a white
		// placeholder fills it until the image arrives. On failure the no-text logo is shown.
		Glide.with(context)
		.load(Headers.getUrlWithHeaders(img_url,"Bearer "+gl.access_token))
		.error(R.mipmap.lgg_logo_no_text)
		.fitCenter()
                .placeholder(new ColorDrawable(Color.parseColor("#ffffff")))
                .into(holder.itemLogo);
		holder.itemArr.setTypeface(font);
		// This glyph depends on the catal.ttf face set just above.
		holder.itemArr.setText("\ue80a");

		return convertView;
	}

	static class Headers{
		/**
		 * The token is sent exactly as given in the Authorization header, and callers add the
		 * "Bearer " prefix.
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
