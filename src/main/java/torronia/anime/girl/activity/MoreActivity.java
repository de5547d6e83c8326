/*
 * Shows a MoreFragment under a toolbar titled "More apps", with the home button closing the
 * screen.
 */
package torronia.anime.girl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import torronia.anime.girl.R;

public class MoreActivity extends AppCompatActivity {

    public MoreFragment moreFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null) {
            getSupportActionBar().setTitle("More apps");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        // The fragment is added only when an intent is present and none was restored after a
        // rotation.
        if(intent != null && savedInstanceState == null) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            moreFragment = new MoreFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_more, moreFragment);
            fragmentTransaction.commit();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the item is still passed to the superclass, and its
        // return value is returned.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

}
