/*
 * Shows the activity_apply_for_acard layout and adds no behavior of its own.
 */
package lv.alsaren.TrisPlusKarte;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ApplyForACardActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_acard);

    }
}
