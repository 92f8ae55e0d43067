/*
 * Shows the activity_spare_two layout with no behavior of its own; onResume only calls
 * BaseActivity's implementation.
 */
package com.seltarix.icm.nczyxy.activity;

import android.os.Bundle;

import com.seltarix.icm.nczyxy.R;

public class SpareTwoActivity extends BaseActivity {



	@Override
	protected void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_spare_two);

	}

	
	@Override
	public void onResume() {
		super.onResume();
	}


}
