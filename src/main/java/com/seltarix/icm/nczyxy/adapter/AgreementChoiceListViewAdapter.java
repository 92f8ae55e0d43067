/*
 * Renders a single-choice list of QCRuleInfo rules, each row showing the rule name and a radio
 * image, and reports the chosen rule code through AgreementChoiceCallBack. The choice lives in two
 * fields: while LOADTYPE is empty, the row at checkPosition is chosen; otherwise the row whose
 * RULECODE equals LOADTYPE is chosen. Tapping a row stores its position and code, redraws the list
 * and calls back, and binding the chosen row calls back again.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.QCRuleInfo;

import java.util.List;

/**
 * ListView的适配器
 * 
 *
 */
public class AgreementChoiceListViewAdapter extends BaseAdapter{
	
    private LayoutInflater mLayoutInflater = null;
    private List<QCRuleInfo> list;
    /**
     * Must not be null, since getView calls equals on it; the empty string means no code has been
     * chosen yet, and checkPosition, starting at 0, then picks the first row.
     */
    private String LOADTYPE = "";
    private int checkPosition = 0;
    private AgreementChoiceCallBack callBack;

    public interface AgreementChoiceCallBack{
    	void  onResult(String LOADTYPE);
    }

    public AgreementChoiceListViewAdapter(Context context, List<QCRuleInfo> list, String LOADTYPE,
                                          AgreementChoiceCallBack callBack) {
        super();
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.LOADTYPE = LOADTYPE;
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AgreementChoiceItemViewHolder viewHolder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.agreement_choice_list_item, null);
            viewHolder = new AgreementChoiceItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AgreementChoiceItemViewHolder) convertView.getTag();
        }

        if (list.get(position) != null) {
            QCRuleInfo xzjtInfo = list.get(position);
            // With codes A, B, C and an empty LOADTYPE, row 0 is chosen and onResult("A") fires
            // when it is bound. With LOADTYPE "C", only row 2 is chosen. A code that matches no
            // row leaves every radio unchosen and sends no callback.
            if (LOADTYPE.equals("")){
            	if (checkPosition != position) {
                    viewHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_unchosen);
            	} else {
                    viewHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_chosen);
                    // The callback fires on every bind of the chosen row, so the caller can get
                    // the same code several times as the list scrolls or redraws.
                    callBack.onResult(list.get(checkPosition).getRULECODE());
                }
            } else {
            	// Each rule needs a non-null RULECODE here; rules that share a code are all shown
            	// as chosen.
            	if (xzjtInfo.getRULECODE().equals(LOADTYPE)){
                    viewHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_chosen);
                    callBack.onResult(LOADTYPE);
            	} else {
                    viewHolder.agreement_radio_btn.setBackgroundResource(R.drawable.radio_btn_unchosen);
            	}
            }
            
            viewHolder.agreement_name.setText(xzjtInfo.getRULENAME());
            // The listener is replaced on each bind, so a recycled row reports the position it now
            // shows, captured through the final parameter.
            viewHolder.fl_agreement_choice.setOnClickListener(new View.OnClickListener() {
            	
                @Override
                public void onClick(View arg0) {
                	checkPosition = position;
                	// After any tap LOADTYPE is non-empty, so later binds choose by code rather
                	// than by checkPosition.
                	LOADTYPE = list.get(checkPosition).getRULECODE();
                	notifyDataSetChanged();
                	callBack.onResult(LOADTYPE);
                }
            });
        }
        return convertView;
    }

    public class AgreementChoiceItemViewHolder {
        public FrameLayout fl_agreement_choice;
        public ImageView agreement_radio_btn;
        public TextView agreement_name;
        public View itemView;

        public AgreementChoiceItemViewHolder(View itemView) {
            this.itemView = itemView;
            agreement_radio_btn = itemView.findViewById(R.id.agreement_radio_btn);
            agreement_name = itemView.findViewById(R.id.agreement_name);
            fl_agreement_choice = itemView.findViewById(R.id.fl_agreement_choice);
        }
    }
}
