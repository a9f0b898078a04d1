/*
 * Lets the user choose which categories are shown by editing the shared map gl.categoryVisib,
 * whose values are the strings "Y" or "N" keyed by category id. onCreate copies that map into
 * gl.categoryVisib2 and records gl.without_filter, then showList builds one checkbox row per
 * category and checkButStatus relabels the toggle button. Every edit writes straight into the
 * shared map and sets without_filter to false. The filter button keeps the edits on finish, while
 * the close button first copies the snapshot and the recorded flag back.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NearestSettingsActivity extends AppCompatActivity {
    MainApplication gl;

    LayoutInflater inflater;
    private LinearLayout ll_categories;
    Button but_toggle;

    Typeface font_regular;
    Typeface font_medium;

    /**
     * Set only by checkButStatus, and true when at least one category is "Y", not only when all
     * are; the toggle button reads it to choose between clearing and selecting.
     */
    Boolean all_checked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gl = (MainApplication) getApplicationContext();

        font_regular = Typeface.createFromAsset(getAssets(), "FiraSans-Regular.ttf" );
        font_medium = Typeface.createFromAsset(getAssets(), "FiraSans-Medium.ttf" );

        // The snapshot is taken before any edit, so closing restores the state the screen opened
        // with. A screen recreated with saved state keeps the first one.
        if (savedInstanceState == null) {
            gl.categoryVisib2.clear();
            for (Integer i : gl.categoryVisib.keySet()) {
                gl.categoryVisib2.put(i, gl.categoryVisib.get(i));
            }
        }
        // Read on each onCreate; the close button writes it back, undoing the false that any edit
        // stores in gl.without_filter.
        final boolean without_filter2 = gl.without_filter;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearest_settings);

        TextView tv_header = (TextView) NearestSettingsActivity.this.findViewById(R.id.tv_header);
        tv_header.setTypeface(font_medium);

        ll_categories = (LinearLayout) findViewById(R.id.ll_categories);

        final Button but_filter = (Button) NearestSettingsActivity.this.findViewById(R.id.but_filter);
        but_filter.setTypeface(font_regular);
        // Keeps the edits made on this screen and turns filtering on by clearing without_filter.
        but_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gl.without_filter = false;
                finish();
            }
        });

        final Button but_close = (Button) NearestSettingsActivity.this.findViewById(R.id.but_close);
        but_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gl.without_filter = without_filter2;
                // Clearing before refilling leaves gl.categoryVisib with exactly the snapshot's
                // entries.
                gl.categoryVisib.clear();
                for (Integer i : gl.categoryVisib2.keySet()) {
                    gl.categoryVisib.put(i, gl.categoryVisib2.get(i));
                }
                finish();
            }

        });

        but_toggle = (Button) NearestSettingsActivity.this.findViewById(R.id.but_toggle);
        but_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gl.without_filter = false;

                // Example: {1:"Y", 2:"N"} gives all_checked true, so a press sets both to "N";
                // from all "N" a press sets every entry to "Y".
                if (all_checked) {
                    for (final Integer j : gl.categoryVisib.keySet()) {
                        gl.categoryVisib.put(j, "N");
                    }
                } else {
                    for (final Integer j : gl.categoryVisib.keySet()) {
                        gl.categoryVisib.put(j, "Y");
                    }
                }
                showList();
                checkButStatus();
            }

        });

        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showList();
        checkButStatus();

    }


    /**
     * Rebuilds every row from scratch in the map's key order; each value must be non-null and each
     * key must have an entry in gl.categoryHashMap, or the lookups below throw
     * NullPointerException.
     */
    private void showList() {
        ll_categories.removeAllViews();
        for (final Integer j : gl.categoryVisib.keySet()) {
            final View item = inflater.inflate(R.layout.row_nearest_settings, ll_categories, false);
            final CheckBox cb_active = (CheckBox) item.findViewById(R.id.cb_active);

            cb_active.setChecked(gl.categoryVisib.get(j).equals("Y"));
            // The checkbox has already toggled itself when this runs, so its new state is stored
            // as "Y" or "N".
            cb_active.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gl.without_filter = false;
                    gl.categoryVisib.put(j, cb_active.isChecked() ? "Y" : "N");
                    checkButStatus();
                }
            });

            TextView tv_title = (TextView) item.findViewById(R.id.tv_title);
            tv_title.setText(gl.categoryHashMap.get(j).getItemName());
            // The title is outside the checkbox, so its click flips the box by hand and then
            // stores the same value.
            tv_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gl.without_filter = false;
                    cb_active.setChecked(!cb_active.isChecked());
                    gl.categoryVisib.put(j, cb_active.isChecked() ? "Y" : "N");
                    checkButStatus();
                }
            });

            ll_categories.addView(item);

        }
    }

    /**
     * A single "Y" is enough to show the clear label; only an all-"N" or empty map shows the
     * select label. The closing showList redraws the rows to match the map.
     */
    private void checkButStatus() {
        Boolean any = false;
        for (Integer i : gl.categoryVisib.keySet()) {
            if (gl.categoryVisib.get(i).equals("Y")) {
                any = true;
            }
        }
        if (any) {
            but_toggle.setText(R.string.text_Clear_all);
            all_checked = true;
        } else {
            but_toggle.setText(R.string.text_Select_all);
            all_checked = false;
        }
        showList();
    }

}
