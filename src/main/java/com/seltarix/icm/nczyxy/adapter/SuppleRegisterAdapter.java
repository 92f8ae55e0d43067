/*
 * Lists top-up records from RetroInfo entries in one of two row styles chosen by the isQC flag,
 * which is true after construction. The plain style shows year and month, a sub name and a blue
 * amount. The QC style shows month and day, the time, a weekday worked out from the build date,
 * and a green amount. Both styles inflate a fresh view on every getView call, and setQC only
 * affects rows built after it is called.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.icmlib.utils.PubUtils;
import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.entity.resp.RetroInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SuppleRegisterAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<RetroInfo> mData;
    private String currencySymbol;
    private Context context;
    private boolean isQC;

    public SuppleRegisterAdapter(Context context, List<RetroInfo> mData) {
        // The CHINA locale's currency symbol is looked up once here.
        this.currencySymbol = Currency.getInstance(Locale.CHINA).getSymbol();
        this.mData = mData;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        isQC = true;
    }

    public boolean isQC() {
        return isQC;
    }

    public void setQC(boolean QC) {
        isQC = QC;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        ViewHolder holder2 = null;
        // Each branch inflates its own layout, so a recycled convertView is replaced regardless of
        // which style built it.
        if (!isQC) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.supple_register_list, null);
            convertView.setMinimumHeight(100);
            holder.type = (ImageView) convertView.findViewById(R.id.reload_type);//加载类型
            holder.weekDay = (TextView) convertView.findViewById(R.id.weekday);
            holder.money = (TextView) convertView.findViewById(R.id.reload_amount);//补登金额
            holder.time = (TextView) convertView.findViewById(R.id.time);//加载时间
            convertView.setTag(holder);
            // The build date is taken as "date time"; the part before the first space is the date.
            String str = mData.get(position).getBuildDate().split(" ")[0];
            // Removing the last three characters turns a yyyy-MM-dd date into yyyy-MM.
            String buildDate = str.substring(0, str.length() - 3);
            holder.time.setText(buildDate);
            holder.weekDay.setText(mData.get(position).getSubName());
            String subAmount = mData.get(position).getAddAmount();//转账金额
            // The amount goes through PubUtils.MoneyFormat with argument 10 and is then placed
            // into the string_yuan format.
            holder.money.setText(String.format(context.getResources().getString(R.string.string_yuan), PubUtils.MoneyFormat(subAmount, 10)));
            holder.money.setTextColor(context.getResources().getColor(R.color.color_text_blue));
            holder.type.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_reload_list));
        } else {
            holder2 = new ViewHolder();
            convertView = mInflater.inflate(R.layout.supple_register_list_qc, null);
            convertView.setMinimumHeight(100);

            holder2.day = (TextView) convertView.findViewById(R.id.date);
            holder2.time = (TextView) convertView.findViewById(R.id.time);
            holder2.money = (TextView) convertView.findViewById(R.id.reload_amount);
            holder2.weekDay = (TextView) convertView.findViewById(R.id.weekday);//星期
            holder2.type = (ImageView) convertView.findViewById(R.id.reload_type);//加载类型
            convertView.setTag(holder2);
            String str = mData.get(position).getBuildDate().split(" ")[0];
            // substring(5) skips the year and dash, so yyyy-MM-dd becomes MM-dd.
            holder2.day.setText(str.substring(5));
            // The part after the first space is shown as the time.
            holder2.time.setText(mData.get(position).getBuildDate().split(" ")[1]);
            try {
                // The whole build date is parsed for the weekday; on a parse failure the message
                // is printed and the weekday text stays as inflated.
                Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse(mData.get(position).getBuildDate());
                holder2.weekDay.setText(getWeekOfDate(date));
            } catch (ParseException e) {
                System.out.println(e.getMessage());
            }
            String subAmount = mData.get(position).getAddAmount();//转账金额
            holder2.money.setText(String.format(context.getResources().getString(R.string.string_yuan), PubUtils.MoneyFormat(subAmount, 10)));
            holder2.money.setTextColor(context.getResources().getColor(R.color.color_text_amount_green));
            holder2.type.setImageDrawable(context.getResources().getDrawable(R.drawable.ico_subsidy_list));
        }

        return convertView;
    }

    /**
     * Maps a date to a localized weekday name through an array that starts at Sunday.
     */
    private String getWeekOfDate(Date date) {
        String[] weekOfDays = {context.getResources().getString(R.string.string_sunday),
                context.getResources().getString(R.string.string_monday),
                context.getResources().getString(R.string.string_tuesday),
                context.getResources().getString(R.string.string_wednesday),
                context.getResources().getString(R.string.string_thursday),
                context.getResources().getString(R.string.string_friday),
                context.getResources().getString(R.string.string_saturday)};
        String[] ints = {"0", "1", "2", "3", "4", "5", "6"};
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives an index
        // from 0 to 6; Monday is 2 and maps to index 1.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        return weekOfDays[w];
    }

    /**
     * Holds the row views for both styles; the plain style leaves day unset.
     */
    public final class ViewHolder {
        public ImageView type;
        public TextView weekDay;
        public TextView money;
        public TextView time;
        public TextView day;
    }

    public final class ViewHolderQC {
        public ImageView type;
        public TextView weekDay;
        public TextView money;
        public TextView time;
        public TextView day;
    }
}
