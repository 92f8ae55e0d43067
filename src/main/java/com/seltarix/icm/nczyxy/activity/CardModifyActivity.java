/*
 * Lists the changes a user can make to one card and opens the matching screen for the chosen row.
 * onCreate reads the CardInfo passed under "cardInfo" and sets the title. init fills the row list
 * through getListData and binds it to the list view with an item listener. The rows and the
 * mapping from position to screen both depend on the card's CARDMEDIA, so the two must be kept in
 * step. Results from the launched screens replace the stored CardInfo in onActivityResult.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.CardModifyListViewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardModifyActivity extends BaseActivity {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private MyListView myListView;
	private ImageView btnBack;
	private CardInfo cardInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_modify);
		TextView title = (TextView) findViewById(R.id.header_white_title);
		title.setText(R.string.cardModify_title);
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Precondition: the intent must carry a CardInfo with a non-null CARDMEDIA, or this line
		// and getListData throw.
		cardInfo = (CardInfo) getIntent().getSerializableExtra("cardInfo");
		String cardType = cardInfo.getCARDMEDIA();
		// An empty media, or one equal to the lable_card_account text, switches the title to the
		// account-modify wording.
		if ("".equals(cardType) || getString(R.string.lable_card_account).equals(cardType)) {
			title.setText(getString(R.string.lable_account_modify));
		}
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init() {
		list.clear();
		getListData();
		// Captured once, so a CardInfo replaced later in onActivityResult does not change which
		// branch a click takes.
		final String CARDMEDIA = cardInfo.getCARDMEDIA();
		myListView = (MyListView) findViewById(R.id.card_modify_listview);
		myListView.setAdapter(new CardModifyListViewAdapter(CardModifyActivity.this, list));
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// A single-row list (primary account or empty media) always leads to the limit
				// screen; the position is passed as the request code, and this activity closes
				// right after the launch.
				if (list.size() == 1) {
                    Intent intent = new Intent(CardModifyActivity.this, CardChgCosumeLimitActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivityForResult(intent, pos);
					finish();
					return;
				}
				if (pos == 0) {// 更改密码
					Intent intent = new Intent(CardModifyActivity.this, CardChangePwdActivity.class);
					intent.putExtra("cardInfo", cardInfo);
					startActivity(intent);
				}
				if (pos == 1) {// 限额修改
                    Intent intent = new Intent(CardModifyActivity.this, CardChgCosumeLimitActivity.class);
                    intent.putExtra("cardInfo", cardInfo);
                    startActivityForResult(intent, pos);
				}

				// For the primary account or empty media, position 2 opens the agreement screen.
				// For any other media, position 2 opens the name change and position 3 opens the
				// agreement screen.
				if (CARDMEDIA.equals("主账户") || "".equals(CARDMEDIA)) {// 判断是否是主账户
					if (pos == 2) {
                        Intent intent = new Intent(CardModifyActivity.this, CardOpenAgreeQCActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
						startActivityForResult(intent, pos);
					}
				} else {
					if (pos == 2) {// 名称修改
                        Intent intent = new Intent(CardModifyActivity.this, CardChangeNameActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
						startActivityForResult(intent, pos);
					}
					if (pos == 3) {
						//跳转至协议页面
						Intent intent = new Intent(CardModifyActivity.this, CardOpenAgreeQCActivity.class);
                        intent.putExtra("cardInfo", cardInfo);
						startActivityForResult(intent, pos);
					}
				}
			}
		});
	}

	/**
	 * Builds the row maps with the image, iconName and iconx keys. Primary account or empty media
	 * yields one row, limit modify. Any other media removes that first entry, rewrites the same
	 * map object as password modify and appends it, then adds the limit and card-name rows:
	 * password at 0, limit at 1, name at 2.
	 */
	private void getListData() {
		String CARDMEDIA = cardInfo.getCARDMEDIA();
		Map<String, Object> map = new HashMap<String, Object>();
		// 主账户设置里面仅仅显示限额设置
		map.put("image", R.drawable.cosume_limit_modify);
		map.put("iconName", getString(R.string.lable_limit_modify));
		map.put("iconx", R.drawable.ico_more);
		list.add(map);
		if (!CARDMEDIA.equals("主账户")) {
			if ("".equals(CARDMEDIA)) {
				// 卡介质为空时与主账户相同，仅显示限额设置
			} else {
				list.remove(0);
				map.put("image", R.drawable.cosume_pwd_modify);
				map.put("iconName", getString(R.string.lable_password_modify));
				map.put("iconx", R.drawable.ico_more);
				list.add(map);
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.cosume_limit_modify);
				map.put("iconName", getString(R.string.lable_limit_modify));
				map.put("iconx", R.drawable.ico_more);
				list.add(map);
				map = new HashMap<String, Object>();
				map.put("image", R.drawable.card_nickname_modify);
				map.put("iconName", getString(R.string.lable_cardname_modify));
				map.put("iconx", R.drawable.ico_more);
				list.add(map);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes equal the clicked positions, so codes 1 to 3 come from the screens opened
		// at those rows. A returned CardInfo replaces the stored one, which later launches pass
		// on; the displayed rows are not rebuilt.
		if (requestCode == 1) {
			if (data != null) {
				cardInfo = (CardInfo) data.getSerializableExtra("cardInfo");
			}
		}
		if (requestCode == 2) {
			if (data != null) {
				cardInfo = (CardInfo) data.getSerializableExtra("cardInfo");
			}
		}
		if (requestCode == 3) {
			if (data != null) {
				cardInfo = (CardInfo) data.getSerializableExtra("cardInfo");
			}
		}
	}
}
