/*
 * Shows BackupRestoreFragment in the container, enables the Up arrow and, on every creation,
 * requests both external storage permissions if either is missing. The request uses code 106. When
 * its result arrives, a thanks toast appears only if every permission was granted, and the
 * activity then finishes whatever the outcome.
 */
package com.dv.pv.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.dv.pv.ui.BackupRestoreFragment;
import com.gs.saveit.R;

public class BackupRestoreActivity extends BaseActivity {

    /**
     * Returns true when a request was issued because either permission was missing, and false when
     * both were already granted.
     */
    private boolean requestStoragePermissions(int requestCode) {
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestCode);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Green);
        setContentView(R.layout.activity_main);

        androidx.fragment.app.Fragment fragment = new BackupRestoreFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        androidx.fragment.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 106 must match the case handled in onRequestPermissionsResult.
        requestStoragePermissions(106);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 106:
                // Ends true only if every result is granted, and the first denial breaks out as
                // false. For {GRANTED, DENIED} the result is false. An empty result array, which
                // happens when the request is interrupted, also leaves it false.
                boolean granted = false;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    } else {
                        granted = false;
                        break;
                    }
                }
                if (granted) {
                    Toast.makeText(this, getString(R.string.permission_thanks), Toast.LENGTH_SHORT)
                            .show();
                }
                // Runs whether or not the permissions were granted.
                finish();
                return;
        }
    }
}
