/*
 * Home screen: wires seven buttons to their screens and, on creation, may jump into a section
 * chosen by the EXTRA_SECTION_I string. Catalog, nearest and news go through openSection, which
 * reads the shared MainApplication state. Offline it shows the alert. With no token yet, it starts
 * IntroActivity carrying the section code and finishes this screen. The other four screens open
 * directly with the same slide animation.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home screen: leads to each section and opens the one that EXTRA_SECTION_I names.
 */
public class MainActivity extends AppCompatActivity {

    MainApplication gl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // gl must be set before any openSection call below, because that method reads the token
        // and alerts through it.
        gl = (MainApplication) getApplicationContext();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.but_catalog: openSection("0", DiscountCatalogActivity.class); break;
                    case R.id.but_nearest: openSection("1", NearestActivity.class); break;
                    case R.id.but_news: openSection("3", NewsListActivity.class); break;
                    case R.id.but_my_list: open(MyListActivity.class); break;
                    case R.id.but_apply: open(ApplyForACardActivity.class); break;
                    case R.id.but_about: open(About3PlusFamilyCardActivity.class); break;
                    case R.id.but_settings: open(SettingsActivity.class); break;
                }
            }
        };
        // All seven buttons share one listener that dispatches on the view id. An id added here
        // without a matching case in the switch would do nothing when clicked.
        for (int id : new int[]{R.id.but_catalog, R.id.but_nearest, R.id.but_news, R.id.but_my_list,
                R.id.but_apply, R.id.but_about, R.id.but_settings}) {
            findViewById(id).setOnClickListener(listener);
        }

        // Runs after the buttons are wired. "0", "1", "3" and "33" open sections through the
        // checks, with "33" treated the same as "3". "4" opens the card application directly. Null
        // or any other value stays on the home screen.
        String section = getIntent().getStringExtra("EXTRA_SECTION_I");
        if ("0".equals(section)) openSection("0", DiscountCatalogActivity.class);
        else if ("1".equals(section)) openSection("1", NearestActivity.class);
        else if ("3".equals(section) || "33".equals(section)) openSection("3", NewsListActivity.class);
        else if ("4".equals(section)) open(ApplyForACardActivity.class);
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(getApplicationContext(), screen));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    // A section that needs the network: offline the alert, without a token IntroActivity fetches
    // one and comes back with the section code.
    private void openSection(String code, Class<?> screen) {
        if (!InternetConnection.checkConnection(this)) {
            gl.needInternetAlert(this);
        } else if (gl.access_token.equals("")) {
            // An empty access_token means none has been fetched yet, since MainApplication starts
            // it as "". The section code travels on, so IntroActivity knows where the user was
            // heading.
            Intent intent = new Intent(getApplicationContext(), IntroActivity.class);
            intent.putExtra("EXTRA_SECTION_I", code);
            startActivity(intent);
            // Finishing removes this screen from the back stack, so it is not left underneath
            // IntroActivity.
            finish();
        } else {
            open(screen);
        }
    }
}
