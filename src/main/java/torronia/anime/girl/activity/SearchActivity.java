/*
 * Hosts search results. onCreate sets up the toolbar with an up button and reads a result count
 * and a SQL condition string from the intent extras searchResultSize and keywordsSql. It then adds
 * the shared SearchFragment to R.id.fragment_search. SearchFragment.getInstance always returns one
 * static instance, so onNewIntent only updates that instance's count and keywords without a
 * fragment transaction. The toolbar menu either closes the activity or reopens the search dialog
 * from CustomTools.
 */
package torronia.anime.girl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import torronia.anime.girl.CustomTools;
import torronia.anime.girl.R;

public class SearchActivity extends AppCompatActivity {
    public SearchFragment searchFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Search Results");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // search
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to 0 when the extra is missing.
            int searchCount = intent.getIntExtra("searchResultSize", 0);
            String keywordString = intent.getStringExtra("keywordsSql");

            FragmentManager fm = getSupportFragmentManager();
            // getInstance zeroes totalCount on reuse, so the count and keywords must be assigned
            // after it, as done here; "id" becomes the ORDER BY column and 4 the tab mode.
            searchFragment = SearchFragment.getInstance("id", 4);
            searchFragment.totalCount = searchCount;
            searchFragment.keywords = keywordString;

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment_search, searchFragment);
            ft.commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            int searchCount = intent.getIntExtra("searchResultSize", 0);
            String keywordString = intent.getStringExtra("keywordsSql");

            // Because getInstance clears the shared fragment's loaded flag, its next onResume
            // reloads using these new values.
            searchFragment = SearchFragment.getInstance("id", 4);
            searchFragment.totalCount = searchCount;
            searchFragment.keywords = keywordString;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still reach the superclass call, whose result is returned.
        switch (item.getItemId()) {
            // The toolbar up button simply closes the results screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_search:
                // search dialog
                CustomTools.getInstance().showSearchDialog(this);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
