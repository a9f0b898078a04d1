/*
 * Turns MyListItem entries into row_my_list rows for the saved-list screen, reusing inflated rows
 * through a ViewHolder stored in each row's tag. Each time a row is bound it sets the texts and
 * fonts and loads the logo through Glide with a bearer token header. It shows the navigation
 * button only when the latitude parses as a number, and it attaches fresh click handlers. A tap on
 * the content or the arrow opens the offline detail screen. Delete asks for confirmation, removes
 * the key from both preference files, then calls back into MyListActivity.load_list, which refills
 * the same list this adapter holds. The context passed in must therefore be a MyListActivity.
 */
package lv.alsaren.TrisPlusKarte;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class MyListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<MyListItem> myItems;
    SharedPreferences prefs, prefs_cnt;
    MainApplication gl;
    Typeface font, font_regular, font_medium;

    public MyListAdapter(Context inputContext, ArrayList<MyListItem> inputList) {

        context = inputContext;
        // Keeps the caller's list rather than a copy, so changes the activity makes to it show up
        // after notifyDataSetChanged.
        myItems = inputList;
        gl = (MainApplication) context.getApplicationContext();
        font = Typeface.createFromAsset(context.getAssets(), "catal.ttf");
        font_regular = Typeface.createFromAsset(context.getAssets(), "FiraSans-Regular.ttf");
        font_medium = Typeface.createFromAsset(context.getAssets(), "FiraSans-Medium.ttf");

        prefs = context.getSharedPreferences("MyListPrefs", Context.MODE_PRIVATE);
        prefs_cnt = context.getSharedPreferences("MyListPrefsCnt", Context.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        return myItems.size();
    }

    @Override
    public Object getItem(int position) {
        return myItems.get(position);
    }

    /**
     * Returns the position itself, so an id refers to whatever item sits at that position after
     * the latest reload.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        ViewHolder holder = null;

        // A new row is inflated only when no recycled view is given; otherwise the ViewHolder
        // cached in its tag saves repeated findViewById lookups.
        if(row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.row_my_list, parent, false);
            holder = new ViewHolder(row);

            row.setTag(holder);
        }
        else {
            holder = (ViewHolder)row.getTag();
        }

        final MyListItem currentMyListItem = myItems.get(position);


        holder.itemTitle.setText(currentMyListItem.getItemVal());

        holder.itemAddress.setText(currentMyListItem.getItemAddr());

        holder.itemCategory.setText(currentMyListItem.getItemCategory());


        holder.itemTitle.setTypeface(font_regular);
        holder.itemAddress.setTypeface(font_regular);
        holder.itemCategory.setTypeface(font_regular);

        holder.itemArr.setTypeface(font);
        holder.itemArr.setText("\ue80a");


        // Every listener is created again on each bind, because a recycled row must act on the
        // item now shown in it. The final `currentMyListItem` captured here ties the row to that
        // item.
        View.OnClickListener openEntry = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Activity act = (Activity) context;

                // key format: "<discount id>:<location id>"
                String itemKey = currentMyListItem.getItemKey();
                // For example, the key "12:7" gives discountId "12" and locationId "7".
                String[] items = itemKey.split(":");
                String discountId = items[0];
                String locationId = items[1];
                System.out.println("xxx = " + discountId + " - " + locationId);

                Intent intent = new Intent(context.getApplicationContext(), DiscountLocationOfflineActivity.class);
                intent.putExtra("EXTRA_DISCOUNT_ID", discountId);
                intent.putExtra("EXTRA_LOCATION_ID", locationId);
                intent.putExtra("CATEGORY_NAME", currentMyListItem.getItemCategory());
                context.startActivity(intent);

                act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

            }
        };
        holder.itemArr.setOnClickListener(openEntry);

        holder.itemContent.setOnClickListener(openEntry);


        String logoUrl = currentMyListItem.getItemLogo();
        System.out.println("jsonParams = " + logoUrl);

        // The logo request adds an Authorization value of "Bearer " plus the current access token.
        // While loading it shows a light grey placeholder, and it falls back to the bundled logo
        // if the load fails.
        Glide
                .with(context)
                .load(DiscountActivity.Headers.getUrlWithHeaders(logoUrl, "Bearer " + gl.access_token))

                .error(R.mipmap.lgg_logo_no_text)
                .fitCenter()
                .placeholder(new ColorDrawable(Color.parseColor("#eeeeee")))
                .into(holder.itemLogo);


        // The navigation button's visibility depends only on whether the latitude string parses.
        // "56.95" shows the button; "" or "n/a" throws NumberFormatException, and the button is
        // set to GONE so it takes no space.
        boolean validLatitude = false;

        try {
            Double.parseDouble(currentMyListItem.getItemLat());
            validLatitude = true;
        } catch (NumberFormatException e) {
            //Not a double
            System.out.println("variable did not contain a valid double");
        }

        if (validLatitude) {
            holder.itemNavig.setVisibility(View.VISIBLE);
        } else {
            holder.itemNavig.setVisibility(View.GONE);
        }


        holder.itemNavig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                System.out.println("aaa = " + currentMyListItem.getItemLat() + ", " + currentMyListItem.getItemLng());

                // Builds a geo query with the encoded address as a label in parentheses. For
                // example, "geo:0,0?q=56.95,24.1(Main%20St%201)" lets a maps app show the point
                // with the address as its name.
                String navigationUrl = "geo:0,0?q="+currentMyListItem.getItemLat()+","+currentMyListItem.getItemLng()+"("+Uri.encode(currentMyListItem.getItemAddr())+")";
                System.out.println("navig = " + navigationUrl);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUrl)));

            }
        });


        // Deletion happens only after the user confirms in the dialog; Cancel closes the dialog
        // and changes nothing.
        holder.itemDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String s_key = currentMyListItem.getItemKey();
                System.out.println("aaa = " + s_key);

                new AlertDialog.Builder(context)
                        .setTitle(gl.getStr(context,"text_title_delete_from_my_list"))
                        .setMessage(gl.getStr(context,"msg_do_you_whana_continue"))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                // Both editors use commit, which writes before returning, so the
                                // load_list call that follows reads preferences that no longer
                                // hold the key. The same key is also removed from the count file.
                                if (prefs.contains(s_key)) {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.remove(s_key);
                                    editor.commit();


                                    SharedPreferences.Editor editor_cnt = prefs_cnt.edit();
                                    editor_cnt.remove(s_key);
                                    editor_cnt.commit();

                                    ((MyListActivity)context).load_list();
                                }

                            }})
                        .setNegativeButton(gl.getStr(context,"text_Cancel"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        }).show();

            }
        });

        return row;

    }

    /**
     * Caches the row's child views; it is filled once per inflated row in getView.
     */
    private class ViewHolder {

        TextView itemTitle;
        TextView itemAddress;
        TextView itemCategory;
        ImageView itemLogo;
        TextView itemArr;

        LinearLayout itemDelete;
        LinearLayout itemNavig;
        LinearLayout itemContent;

        public ViewHolder(View view) {

            itemArr = (TextView) view.findViewById(R.id.tv_arr);
            itemTitle = (TextView) view.findViewById(R.id.tv_title);
            itemAddress = (TextView) view.findViewById(R.id.tv_address);
            itemCategory = (TextView) view.findViewById(R.id.tv_category);
            itemLogo = (ImageView) view.findViewById(R.id.iv_logo);
            itemDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
            itemNavig = (LinearLayout) view.findViewById(R.id.ll_navig);
            itemContent = (LinearLayout) view.findViewById(R.id.ll_content);

        }
    }

}
