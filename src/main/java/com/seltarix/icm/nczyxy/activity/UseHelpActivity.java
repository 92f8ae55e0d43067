/*
 * Shows a help screen whose questions expand to reveal their answers when tapped. init pairs title
 * and answer string resources into one map per entry and hands the list to UseHelpListViewAdapter.
 * The item-click listener reads the tapped entry's map back through the adapter's getItem and
 * flips its "state" between "1" and "0". It then runs ExpandAnimation on that row's answer view
 * and turns the row's arrow icon through rotateSwitcherIcon, so the stored state, the row height
 * and the arrow angle change together.
 */
package com.seltarix.icm.nczyxy.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.UseHelpListViewAdapter;
import com.seltarix.icm.nczyxy.control.ExpandAnimation;
import com.seltarix.icm.nczyxy.control.MyListView;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UseHelpActivity  extends BaseActivity{
	
	private ImageView btnBack;
	private MyListView myListView;
	/**
	 * One map per help entry, keyed "iconName" (title), "iconx" (arrow drawable), "answer" and
	 * "state"; the adapter and the click handler both read these maps.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_use_help);
		//显示标题内容
	    TextView tvTitle = (TextView) this.findViewById(R.id.header_white_title);
	    tvTitle.setText(R.string.app_use_help);
		//绑定返回按钮事件
		btnBack = (ImageView) findViewById(R.id.header_white_btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				finish();
			}
		});
		
		context = this;
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void init(){

		// Cleared first so that calling init again rebuilds the entries instead of appending
		// duplicates.
		list.clear();

		String[] title = {getString( R.string.lable_userhelp_title_1),getString(R.string.lable_userhelp_title_2),
				getString(R.string.lable_userhelp_title_4),getString(R.string.lable_userhelp_title_5),
				getString(R.string.lable_userhelp_title_6),getString(R.string.lable_userhelp_title_8),
				getString(R.string.lable_userhelp_title_9),getString(R.string.lable_userhelp_title_10),
				getString(R.string.lable_userhelp_title_11), getString(R.string.lable_userhelp_title_13),
				getString(R.string.lable_userhelp_title_14)};

		// Must match title in length and order, because the loop below indexes both arrays with
		// the same i; a shorter content array throws ArrayIndexOutOfBoundsException.
		String[] content = {getString( R.string.lable_userhelp_conent_1),getString(R.string.lable_userhelp_conent_2),
				getString(R.string.lable_userhelp_conent_4),getString(R.string.lable_userhelp_conent_5),
				getString(R.string.lable_userhelp_conent_6),getString(R.string.lable_userhelp_conent_8),
				getString(R.string.lable_userhelp_conent_9),getString(R.string.lable_userhelp_conent_10),
				getString(R.string.lable_userhelp_conent_11), getString(R.string.lable_userhelp_conent_13),
				getString(R.string.lable_userhelp_conent_14)};


		for (int i = 0; i <title.length; i++) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("iconName", title[i]);
			map.put("iconx", R.drawable.update_detail_down);
			map.put("answer", content[i]);
			// Every entry starts as "1", the collapsed state; the click handler and
			// rotateSwitcherIcon treat "0" as expanded.
			map.put("state", "1");
			list.add(map);
		}

		myListView = (MyListView) findViewById(R.id.use_help_listview);
		myListView.setAdapter(new UseHelpListViewAdapter(UseHelpActivity.this,list));

		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				//获取对应的数据项
				Map<String,Object> one = (Map<String, Object>) myListView.getAdapter().getItem(position);
				String state  =  (String) one.get("state");
				// "1" becomes "0", and any other value, null included, becomes "1", so each tap
				// toggles the entry.
				String tempstate = "1".equals(state)?"0":"1";
				one.put("state",tempstate);

				//由于是要显示动画效果，所以要获取对应的View，也就是每个item的Tag
				ViewGroup rootview  = (ViewGroup) view;
				// Relies on the adapter having set its UseHelpItemViewHolder as the row view's
				// tag; the holder supplies the answer and arrow views to animate.
				UseHelpListViewAdapter.UseHelpItemViewHolder holder = (UseHelpListViewAdapter.UseHelpItemViewHolder) rootview.getTag();
				// Converted from a dimension resource to pixels for the current screen density
				// before it is passed to ExpandAnimation.
				int height = context.getResources().getDimensionPixelSize(R.dimen.bottom_item_height);
				//这里是重点： 执行自定义动画效果，此处为伸缩ExpandAnimation
				ExpandAnimation zoomAnimation = new ExpandAnimation(holder.answer, one.get("state").equals("0"), height);  //缩放
				//一定要用下面这一行代码来启动动画
				rootview.startAnimation(zoomAnimation);
				// The row's height changes, so the list's parent is asked to redraw and measure
				// again.
				View rootview1 =(View) parent.getParent();
				rootview1.invalidate();
				rootview1.requestLayout();

				rotateSwitcherIcon(holder.iconx,one);

			}
		});



	}

	private void rotateSwitcherIcon(View icon, Map<String,Object> one) {
		// rotation() animates to an absolute angle, so taps alternate between 180° and 0° rather
		// than adding another half turn each time.
		float endDegree = one.get("state").equals("0") ? 180 : 0; //展开时旋转180°，收起时复位

		ViewPropertyAnimator.animate(icon)
				.setDuration(500)
				.setInterpolator(new AccelerateDecelerateInterpolator())
				.rotation(endDegree)
				.start();
	}
}
