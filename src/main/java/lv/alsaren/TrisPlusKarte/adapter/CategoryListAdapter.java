/*
 * Binds a list of CategoryItem objects to rows of row_category_list, showing each category's name,
 * a logo loaded by Glide and a fixed glyph. The constructor loads the typefaces once and keeps the
 * MainApplication. getView reads its api_root and access_token on every bind to build an
 * authorized image request through the nested Headers helper. Each newly inflated row gets a
 * ViewHolder stored as its tag, so recycled rows skip the view lookups.
 */
package lv.alsaren.TrisPlusKarte.adapter;

import android.content.Context;
import android.graphics.Typeface;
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
import lv.alsaren.TrisPlusKarte.model.CategoryItem;

public class CategoryListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is kept by reference, not copied, so each bind reads whatever it holds at
	 * that moment.
	 */
	private ArrayList<CategoryItem> CategoryItems;

	Typeface font,font_regular,font_medium;

	MainApplication gl;


	public CategoryListAdapter(Context context, ArrayList<CategoryItem> CategoryItems) {
		this.context = context;
		this.CategoryItems = CategoryItems;

		// The cast requires the app's Application class to be MainApplication, or it throws
		// ClassCastException.
		gl = (MainApplication) context.getApplicationContext();

		font = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "catal.ttf");
		font_regular  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Regular.ttf");
		font_medium  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Medium.ttf");
	}

	@Override
	public int getCount() {
		return CategoryItems.size();
	}

	@Override
	public Object getItem(int position) {
		return CategoryItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than item identity.
		return position;
	}

	private class ViewHolder {
		TextView itemArr;
		TextView itemName;
		ImageView itemLogo;

		public ViewHolder(View itemView) {
			itemArr = (TextView) itemView.findViewById(R.id.tv_arr);
			itemName = (TextView) itemView.findViewById(R.id.tv_name);
			itemLogo = (ImageView) itemView.findViewById(R.id.iv_logo);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_category_list, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CategoryItem item = (CategoryItem) getItem(position);
		holder.itemName.setTypeface(font_regular);
		holder.itemName.setText(item.getItemName());
		// The item's logo path is relative and is appended to api_root.
		String img_url = gl.api_root + item.getItemLogoUrl();
		// Glide shows the progress drawable while loading and the no-text logo if the request
		// fails.
		Glide.with(context)
		.load(Headers.getUrlWithHeaders(img_url,"Bearer "+gl.access_token))
		.error(R.mipmap.lgg_logo_no_text)
                .placeholder(R.drawable.progress_animation)
                .into(holder.itemLogo);
		holder.itemArr.setTypeface(font);
		// The single character only renders as intended with the catal.ttf face set on the line
		// above.
		holder.itemArr.setText("\ue80a");

		return convertView;
	}

	static class Headers{
		/**
		 * The token is sent unchanged as the Authorization header, so callers must include the
		 * "Bearer " prefix themselves.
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
