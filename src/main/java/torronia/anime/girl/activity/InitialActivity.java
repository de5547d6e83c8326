/*
 * Startup screen that adds InitialFragment to its layout the first time it is created.
 */
package torronia.anime.girl.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import torronia.anime.girl.R;

public class InitialActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial);
        // After a rotation the fragment manager has restored InitialFragment already.
        if (savedInstanceState != null)
            return;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment measures the screen and starts the settings loads.
        InitialFragment initialFragment = new InitialFragment();
        fragmentTransaction.add(R.id.fragment_initial, initialFragment);
        fragmentTransaction.commit();
    }
}
