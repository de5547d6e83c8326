/*
 * Opens the full-size view for the image named by the intent's "name" extra. It gives the shared
 * BigFragment the name, position and requestCode, and clears its flags so that no action runs
 * until the new image has loaded. It then adds the fragment to the layout. Permission results are
 * passed on to that fragment.
 */
package torronia.anime.girl.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import torronia.anime.girl.R;

public class BigActivity extends AppCompatActivity {

    public BigFragment bigFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big);
        Intent intent = getIntent();
        if (intent != null) {
            final String name = intent.getStringExtra("name");
            // position defaults to -1 and requestCode to 0 when the extras are absent.
            final int position = intent.getIntExtra("position", -1);
            final int requestCode = intent.getIntExtra("requestCode", 0);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Double-checked locking on the same class lock that BigFragment's actions use, so the
            // instance is created once and reused by later launches.
            if (BigFragment.instance == null) {
                synchronized (BigFragment.class) {
                    if (BigFragment.instance == null) {
                        BigFragment.instance = new BigFragment();
                    }
                }
            }
            bigFragment = BigFragment.instance;
            bigFragment.imageName = name;
            bigFragment.position = position;
            bigFragment.requestCode = requestCode;
            bigFragment.working = bigFragment.wpStarted = BigFragment.ready = bigFragment.adStarted = false;
            fragmentTransaction.add(R.id.fragment_layout, bigFragment);
            fragmentTransaction.commit();
        }
    }

    /**
     * BigFragment calls ActivityCompat.requestPermissions on this activity, so the result arrives
     * here and is forwarded.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (bigFragment != null) {
            bigFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
