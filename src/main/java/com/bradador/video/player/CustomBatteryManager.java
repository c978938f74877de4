/*
 * Shows the battery state in an ImageView by listening for the system battery-changed broadcast
 * from construction until onDestory is called. On a charging or full status the receiver swaps in
 * the matching drawable and sets its level from the broadcast's level extra; any other status
 * leaves the image as it was.
 */
package com.bradador.video.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.bradador.R;

public class CustomBatteryManager{
	private ImageView ivBattery;
	private Context mContext;
	private BatteryBroadcastReceiver receiver;
	/**
	 * @param iv R.drawable.ani_stat_battery_charging R.drawable.stat_sys_battery
	 */
	public CustomBatteryManager(Context mContext,ImageView iv){
		this.ivBattery=iv;
		this.mContext=mContext;
		receiver = new BatteryBroadcastReceiver();
		mContext.registerReceiver(receiver,new IntentFilter( Intent.ACTION_BATTERY_CHANGED));
	}
	
	class BatteryBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			//判断它是否是为电量变化的Broadcast Action  
			if(intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)){  
				// Missing extras default to 0, so a broadcast without a level shows an empty
				// level.
				int status=intent.getIntExtra("status",0);
				int level=intent.getIntExtra("level",0);
				switch (status) {  
		        case BatteryManager.BATTERY_STATUS_CHARGING:  
		        	ivBattery.setImageResource(R.drawable.ani_stat_battery_charging);
		        	// The level is set after setImageResource because the new drawable replaces
		        	// the old one, and a level set before would be lost.
		        	ivBattery.getDrawable().setLevel(level);
			        break;  
			    case BatteryManager.BATTERY_STATUS_FULL:  
			    	ivBattery.setImageResource(R.drawable.stat_sys_battery);
        			ivBattery.getDrawable().setLevel(level);
			        break;  
			    default:  
			        break;
		        } 
			}
		}
	}
	
	public void onDestory(){
		// Balances the registration made in the constructor, so it belongs with the owner's
		// teardown and should run once.
		mContext.unregisterReceiver(receiver);
	}
	
}
