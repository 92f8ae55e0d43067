/*
 * Lists Bluetooth devices as name-and-address rows and marks one chosen row with a status image.
 * The constructor and setDevice copy the caller's array into mDevices. setCurrentSelect records
 * the chosen index and the previous one, and getView shows the image only on the row whose
 * position equals currentSelect. getName and getAddress read one device by index and also refill
 * the shared device, strName and strMac fields, which getView overwrites on each bind.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

public class DeviceChooseAdapter extends BaseAdapter{
	Context mContext;
    ImageView connectingDevStatusImage;//设备列表最右侧的状态图片  
    private TextView name;  
    String strName;
    String strMac;
    BluetoothDevice[] mDevices = null;
    //记录当前选中和上次选中的位置
    private int currentSelect = -1; 
    /**
     * Read only in getView to hide the image on the previously chosen row; -1 in currentSelect
     * means no row is marked.
     */
    private int preSelect = -1;
    private BluetoothDevice device;  
  
    public DeviceChooseAdapter(Context context, BluetoothDevice[] msgs)  
    {  
        mContext = context;
        // Copies element by element, so later changes to the caller's array do not reach the list;
        // a null msgs throws on msgs.length.
        this.mDevices = new BluetoothDevice[msgs.length];
        for (int i = 0; i < msgs.length; i++) {
        	mDevices[i] = msgs[i];
		}
    }  
    
    public String getName(int msg){
    	device = mDevices[msg];
		strName = device.getName(); 
		strMac = device.getAddress();
        return strName;
    }
    
    public String getAddress(int msg){
    	device = mDevices[msg];
		strName = device.getName(); 
		strMac = device.getAddress();
        return strMac;
    }
    
    /**
     * Takes effect only when rows are rebound. For example, setCurrentSelect(2) after a previous 0
     * sets preSelect to 0 and currentSelect to 2, and the next getView pass hides row 0's image
     * and shows row 2's.
     */
    public void setCurrentSelect(int flag){
    	preSelect = currentSelect;
    	currentSelect = flag;
    }
    
    /**
     * Replaces the array with a copy but does not refresh the list; the caller must call
     * notifyDataSetChanged for the rows to change.
     */
    public void setDevice(BluetoothDevice[] msgs){
    	int length = msgs.length;
    	mDevices = null;
    	mDevices = new BluetoothDevice[length];	
        for (int i = 0; i < length; i++) {
        	mDevices[i] = msgs[i];
		}
    }
    
    @Override  
    public int getCount()  
    {  
        return (mDevices != null) ? mDevices.length : 0;  
    }  
   
    @Override  
    public Object getItem(final int position)  
    {  
        return mDevices[position];  
    }  
  
    @SuppressLint("InflateParams")
	@Override  
    public View getView(final int position, View convertView, ViewGroup parent) {  
  
        if (null == convertView) {  
            convertView = LayoutInflater.from(mContext).inflate(R.layout.setting_adapter_devices_manager, null);  
        }  
  
        // No holder is kept in the tag, so child views are found on every bind. name and
        // connectingDevStatusImage are fields, so they refer to the last row bound.
        name = (TextView) convertView.findViewById(R.id.adapter_manager_name);
        connectingDevStatusImage = (ImageView) convertView.findViewById(R.id.connecting_device_img);   //状态图片
        
        if(preSelect != -1 && preSelect == position){
        	//取消上一次选中位置的状态显示
        	connectingDevStatusImage.setVisibility(View.GONE);
        }
        
        // A null entry keeps the recycled row's previous text.
        if (null != mDevices[position]) {  
		
			device = mDevices[position];  
		
			strName = device.getName(); 
			strMac = device.getAddress();
		
		    name.setText(strName+"("+strMac+")");
        }
        // This branch sets visibility for every row, so it overrides the earlier preSelect hide.
        if(currentSelect != -1 && position == currentSelect)
        	connectingDevStatusImage.setVisibility(View.VISIBLE);//状态图片
        else
        	connectingDevStatusImage.setVisibility(View.GONE);
        
        return convertView;    
    }  
      
      
    @Override
	public long getItemId(int position) {
		return position;
	}  
  
}
