/*
 * Hosts a TabFragmentHome inside the iccid_ly container. The window resizes for the soft keyboard,
 * and the keyboard is kept hidden when the screen opens.
 */
package com.TelviLia.ui;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.TelviLia.R;

public class iccidfragmenthomeActivity extends FragmentActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.iccidinfo);
        
        // 加载fragment
        if (savedInstanceState == null) {
            // Skipped when state is being restored, because the fragment manager recreates the
            // fragment already added, and adding it again would stack a second copy.
            initViews();
        }
    }

    /**
     * 加载fragment
     */
    public final void initViews() {
        FragmentTransaction fragmenttransaction = this.getSupportFragmentManager().beginTransaction();
        // The fragment is added on the first onCreate only, and commit() applies it asynchronously after
        // this returns.
        fragmenttransaction.add(R.id.iccid_ly, new TabFragmentHome());
        fragmenttransaction.commit();
    }
}
