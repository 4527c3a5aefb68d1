package com.obdetro.maintainpadcontractor.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.obdetro.maintainpadcontractor.R;
import com.obdetro.maintainpadcontractor.sync.Sync;
import com.obdetro.maintainpadcontractor.viewModel.CountModelHome;

/**
 * Start screen: shows how many keys are out and how many key-history entries there are, and runs
 * the full sync. Sync reaches it through getMain() and flags a running sync in isSyncing.
 */
public class HomeActivity extends AppCompatActivity {
    private static HomeActivity main;
    public static boolean isSyncing;

    public static HomeActivity getMain() {
        return main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        main = this;
        TextView txtKeysOut = findViewById(R.id.txtKeysOut);
        TextView txtKeyHistory = findViewById(R.id.txtKeyHistory);

        CountModelHome model = new ViewModelProvider(this,
                ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication())).get(CountModelHome.class);
        model.getKeysOut().observe(this, keys ->
                txtKeysOut.setText(getString(R.string.keys_out, keys == null ? 0 : keys.size())));
        model.getKeylogs().observe(this, logs ->
                txtKeyHistory.setText(getString(R.string.key_history, logs == null ? 0 : logs.size())));

        findViewById(R.id.btnSync).setOnClickListener(v -> Sync.getInstance().activitySyncData(true, true, true));
    }
}
