package mall;

import android.content.Intent;
import android.os.Bundle;

import com.seltarix.icm.nczyxy.activity.BaseActivity;
import com.seltarix.icm.nczyxy.control.ICMProgressDialog;

/**
 * The mall's web screens: onCreate sets the content, the views, then hands on the starting intent;
 * a loading dialog for the page's showLoading/hidLoading.
 */
public abstract class WebViewBaseActivity extends BaseActivity {
	private ICMProgressDialog loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView();
		initViews();
		init(getIntent());
	}

	protected abstract void initContentView();

	protected abstract void initViews();

	protected abstract void init(Intent intent);

	public void showLoading() {
		if (loading == null) {
			loading = new ICMProgressDialog(this);
		}
		loading.show();
	}

	public void hidLoading() {
		if (loading != null) {
			loading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hidLoading();
		super.onDestroy();
	}
}
