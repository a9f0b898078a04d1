/*
 * Opens AddReviewActivity for a result on top of this screen's own layout, and finishes as soon as
 * a result comes back with request code 111, whatever its result code. Of the three extras it
 * reads, only the discount id is passed on.
 */
package lv.alsaren.TrisPlusKarte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AddReviewBGActivity extends AppCompatActivity

{

    String discount_id, discount_name, category_name;
    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
        if(getIntent().getExtras() != null)
        {
            discount_id = getIntent().getStringExtra("EXTRA_DISCOUNT_ID");
            discount_name = getIntent().getStringExtra("EXTRA_DISCOUNT_NAME");
            category_name = getIntent().getStringExtra("EXTRA_CATEGORY_NAME");
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review_bg);

        Intent intent = new Intent(AddReviewBGActivity.this, AddReviewActivity.class);
        // String.valueOf turns a missing id into the text "null", which is then sent as the
        // companyId of the review.
        intent.putExtra("EXTRA_DISCOUNT_ID", String.valueOf(discount_id));
        startActivityForResult(intent, 111);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent){

        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode){
            case(111):{
                finish();
            }
        }
    }

}
