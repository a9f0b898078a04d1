/*
 * Shows a settings screen with rows that open the saved list and the store page, the app version,
 * and a bottom bar of glyph buttons for home, catalog and settings. All of the wiring happens in
 * onCreate. The icon font loaded there is applied to the arrow labels and the buttons, and back
 * navigation slides the screen out to the right.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SettingsActivity extends AppCompatActivity {

    MainApplication gl;
    Typeface font;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        gl = (MainApplication) getApplicationContext();
        font = Typeface.createFromAsset(getAssets(), "catal.ttf");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        TextView tv_arr1 = (TextView) findViewById(R.id.tv_arr1);
        // Both arrow labels use the same glyph from the icon font.
        tv_arr1.setTypeface(font);
        tv_arr1.setText("\uE80A");

        TextView tv_arr2 = (TextView) findViewById(R.id.tv_arr2);
        tv_arr2.setTypeface(font);
        tv_arr2.setText("\uE80A");

        Button but_back = (Button) findViewById(R.id.but_back);
        but_back.setVisibility(View.VISIBLE);
        but_back.setTypeface(font);
        but_back.setText("\uE809");
        but_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        LinearLayout ll_my_list = (LinearLayout) findViewById(R.id.ll_my_list);
        // Opens the saved list on top of this screen.
        ll_my_list.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MyListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        LinearLayout ll_rate = (LinearLayout) findViewById(R.id.ll_rate);
        ll_rate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(getApplicationContext().getString(R.string.play_google_url)));
                startActivity(browserIntent);


            }
        });

        // The rate row is hidden if the device is offline when the screen is created. Nothing
        // shows it again if the connection returns while the screen is open.
        if (!InternetConnection.checkConnection(this)) {
            ll_rate.setVisibility(View.GONE);
        }

        // This version text is fixed in code and matches the number in the news drawer's version
        // label.
        String versionName = "1.2.32";
        TextView tv_app_ver = (TextView) findViewById(R.id.tv_app_ver);
        tv_app_ver.setText(versionName);


        Button but_home = (Button) findViewById(R.id.but_home);
        but_home.setTypeface(font);
        but_home.setText("\uE801");
        but_home.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });


        Button but_catalog = (Button) findViewById(R.id.but_catalog);
        but_catalog.setTypeface(font);
        but_catalog.setText("\uf0ca");
        but_catalog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With an empty access_token the catalog does not open, and the application
                // object's connectivity alert is shown instead.
                if (gl.access_token.equals("")) {
                    gl.needInternetAlert(SettingsActivity.this);
                } else {
                    Intent intent = new Intent(getApplicationContext(), DiscountCatalogActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });

        Button but_settings = (Button) findViewById(R.id.but_settings);
        but_settings.setTypeface(font);
        but_settings.setText("\uf141");
        // This screen is the settings screen, so its own button has an empty handler.
        but_settings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
