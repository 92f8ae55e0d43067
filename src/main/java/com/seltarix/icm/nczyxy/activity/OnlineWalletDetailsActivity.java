/*
 * Lists the entries of a CardInfo passed in by the caller and opens a trade list for the entry
 * that is tapped. onCreate reads the "cardInfo" extra, and init shows its list through
 * OnlineWalletListViewAdapter. Each row click passes the matching CardInfo on to
 * WalletTradeListActivity under the same "cardInfo" key.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.OnlineWalletListViewAdapter;
import com.seltarix.icm.nczyxy.bean.CardInfo;
import com.seltarix.icm.nczyxy.control.MyListView;

import java.util.ArrayList;
import java.util.List;

public class OnlineWalletDetailsActivity extends BaseActivity{

    private ImageView btnBack;

    private MyListView myListView;
    private CardInfo cardInfo;
    private List<CardInfo> list = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_wallet);
        TextView titleNotice = (TextView) findViewById(R.id.header_white_title);
        titleNotice.setText(R.string.online_wallet);
        btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }

        });

        // The caller must put a Serializable CardInfo under "cardInfo", because init reads its
        // list right away.
        cardInfo = (CardInfo) this.getIntent().getSerializableExtra("cardInfo");
        init();

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(){
        list.clear();
        // The field is replaced by the card's own list, which both the adapter and the click
        // handler use, so a click position indexes the same entries that are shown.
        list = cardInfo.getList();
        myListView = (MyListView) findViewById(R.id.online_wallet_listview);
        myListView.setAdapter(new OnlineWalletListViewAdapter(this,list));
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(OnlineWalletDetailsActivity.this, WalletTradeListActivity.class);
                // The tapped entry is itself a CardInfo and is sent on under the key this screen
                // reads.
                intent.putExtra("cardInfo", list.get(position));
                startActivity(intent);
            }
        });
    }


}
