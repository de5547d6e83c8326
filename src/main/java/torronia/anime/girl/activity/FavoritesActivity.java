/*
 * Hosts the favorites grid under a toolbar whose home button closes the screen. The fragment comes
 * from FavoritesFragment.newInstance, which reuses and resets one shared instance. The intent's
 * "favoritesSize" extra becomes the fragment's totalCount. Results with code 11 are passed down so
 * the fragment can react to a removed favorite.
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

public class FavoritesActivity extends AppCompatActivity {
    public FavoritesFragment favoritesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("My Favorites");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent intent = getIntent();
        if (intent != null) {
            int favoritesSize = intent.getIntExtra("favoritesSize", 0);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            // Sort column "fav" and mode 3. totalCount has to be set after newInstance, because
            // newInstance zeroes it on an existing instance.
            favoritesFragment = FavoritesFragment.newInstance("fav", 3);
            favoritesFragment.totalCount = favoritesSize;
            fragmentTransaction.add(R.id.fragment_favorites, favoritesFragment);

            fragmentTransaction.commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            int favoritesSize = intent.getIntExtra("favoritesSize", 0);
            // newInstance returns the existing shared object, so this resets it and sets the new
            // count in place without a transaction.
            favoritesFragment = FavoritesFragment.newInstance("fav", 3);
            favoritesFragment.totalCount = favoritesSize;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 11 is forwarded; the fragment also requires request code 3.
        if (resultCode == 11) {
            favoritesFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
