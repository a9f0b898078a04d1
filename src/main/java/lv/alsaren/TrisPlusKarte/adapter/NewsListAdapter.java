/*
 * Binds NewsItem objects to rows of row_news_list, showing a title in the Medium face, a
 * thumbnail, a formatted publication date and a fixed glyph. The constructor loads the typefaces
 * once and keeps the MainApplication, which is used only to format the date. Images are loaded
 * with Picasso's shared instance without authorization headers, unlike the Glide-based adapters.
 * Each new row stores a ViewHolder as its tag so that recycled rows reuse their views.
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

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import lv.alsaren.TrisPlusKarte.MainApplication;
import lv.alsaren.TrisPlusKarte.R;
import lv.alsaren.TrisPlusKarte.model.NewsItem;

public class NewsListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list is used directly, not copied.
	 */
	private ArrayList<NewsItem> newsItems;

	private Typeface font,font_regular,font_medium;

	MainApplication gl;

	public NewsListAdapter(Context context, ArrayList<NewsItem> newsItems) {
		this.context = context;
		this.newsItems = newsItems;

		// Requires MainApplication as the Application class, or the cast throws
		// ClassCastException.
		gl = (MainApplication) context.getApplicationContext();
		
		font = Typeface.createFromAsset(context.getAssets(), "catal.ttf");
		font_regular  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Regular.ttf");
		font_medium  = Typeface.createFromAsset(context.getAssets(), "FiraSans-Medium.ttf");
	}

	@Override
	public int getCount() {
		return newsItems.size();
	}

	@Override
	public Object getItem(int position) {
		return newsItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id, so ids are tied to list order.
		return position;
	}

	private class ViewHolder {
		TextView itemArr;
		TextView itemPubDate;
		TextView itemTitle;
        ImageView itemImage;

		public ViewHolder(View itemView) {
			itemArr = (TextView) itemView.findViewById(R.id.tv_arr);
			itemPubDate = (TextView) itemView.findViewById(R.id.tv_pubdate);
			itemTitle = (TextView) itemView.findViewById(R.id.tv_title);
            itemImage = (ImageView) itemView.findViewById(R.id.iv_image);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_news_list, parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NewsItem item = (NewsItem) getItem(position);
		holder.itemTitle.setText(item.getItem_title());
		holder.itemTitle.setTypeface(font_medium);
        // Size parameters are appended to the image URL, so an image at path p is requested as
        // p?w=220&h=160.
        String img_url = item.getItem_image() + "?w=220&h=160";
        System.out.println("img_url = "+img_url);

        // Picasso shows the progress drawable while loading and the no-text logo on failure.
        Picasso.get().load(img_url)
                .error(R.mipmap.lgg_logo_no_text)
                .placeholder(R.drawable.progress_animation)
                .into(holder.itemImage);

		// The raw date string is converted by MainApplication's parseDateToddMMyyyy before it is
		// displayed.
		holder.itemPubDate.setText(gl.parseDateToddMMyyyy(item.getItem_pub_date()));
		holder.itemPubDate.setTypeface(font_regular);
		holder.itemArr.setTypeface(font);
		// The glyph renders only with the catal.ttf face set on the line above.
		holder.itemArr.setText("\ue80a");
		return convertView;
	}

}
