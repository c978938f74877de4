/*
 * Walks the user through picking a province, a city and optionally a district from a local region
 * table, then hands the combined name to UpdateAddressActivity. Three stacked panels are toggled
 * so only one is visible at a time. Each list selection looks up the chosen name's code, then
 * queries rows whose superior equals that code to fill the next list. A location client runs
 * alongside; once a network fix with an address arrives, it enables a shortcut that sends that
 * address instead. Every exit to UpdateAddressActivity carries FLAG_ACTIVITY_FORWARD_RESULT and
 * finishes this screen.
 */
package com.bradador;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bradador.bean.LandDivide;
import com.bradador.dao.LandDivideDB;

import java.util.ArrayList;
import java.util.List;

public class AddressChooseActivity extends Activity {
	private LinearLayout mLinearLayout1,mLinearLayout2,mLinearLayout3;
	private ListView mListView1,mListView2,mListView3;
	/**
	 * The three adapters wrap these same list objects, so changing a list and calling
	 * notifyDataSetChanged refreshes its panel.
	 */
	private List<String> sheng = new ArrayList<String>();
	private List<String> shi =new ArrayList<String>();
	private List<String> qu =new ArrayList<String>();
	private ArrayAdapter<String> shengAdapter, shiAdapter, quAdapter;
	private TextView shengTxt2,shengTxt3,shiTxt3,topView3;
	
	private LandDivideDB landDivideDB;
	/**
	 * Being static, these keep their last values across instances of this screen. shiStr and quStr
	 * change only when a city or district is picked.
	 */
	private static String shengStr,shiStr,quStr;//定义三个省市区的名字
    private TextView topTxt;
    private LinearLayout onBackLinear;
    private TextView tv_local;
    public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Address text from the latest network fix; null until one arrives, which is why the shortcut
	 * starts disabled.
	 */
	private String local;
	//监听集合
	View.OnClickListener click = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// Handles breadcrumb and back taps. Both province labels return to the province list;
			// the city label on the district panel returns to the city list.
			switch (v.getId()) {
			//第二个界面的点击 和第三个界面的点击
			case R.id.my_set_adresschoose_sheng_2:
				//省
				mLinearLayout1.setVisibility(View.VISIBLE);
				mLinearLayout2.setVisibility(View.GONE);
				mLinearLayout3.setVisibility(View.GONE);
				break;
			case R.id.my_set_adresschoose_sheng_3:
				mLinearLayout1.setVisibility(View.VISIBLE);
				mLinearLayout2.setVisibility(View.GONE);
				mLinearLayout3.setVisibility(View.GONE);
				break;
			case R.id.my_set_adresschoose_shi_3:
				//市
				mLinearLayout1.setVisibility(View.GONE);
				mLinearLayout2.setVisibility(View.VISIBLE);
				mLinearLayout3.setVisibility(View.GONE);
				break;
				
			case R.id.download_layout1:
				AddressChooseActivity.this.finish();
				break;
			default:
				break;
			}
		}
		
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_set_addresschoose);
		mLinearLayout1=(LinearLayout) findViewById(R.id.my_set_adresschoose_1);
		mLinearLayout2=(LinearLayout) findViewById(R.id.my_set_adresschoose_2);
		mLinearLayout3=(LinearLayout) findViewById(R.id.my_set_adresschoose_3);
		
		// The province panel is the starting state.
		mLinearLayout1.setVisibility(View.VISIBLE);
		mLinearLayout2.setVisibility(View.GONE);
		mLinearLayout3.setVisibility(View.GONE);
		topTxt = (TextView) findViewById(R.id.txt_linear);
		onBackLinear = (LinearLayout) findViewById(R.id.download_layout1);
		topTxt.setText("所在地区");
		shengTxt2=(TextView) findViewById(R.id.my_set_adresschoose_sheng_2);
		shengTxt3 = (TextView) findViewById(R.id.my_set_adresschoose_sheng_3);
		shiTxt3 = (TextView) findViewById(R.id.my_set_adresschoose_shi_3);
		topView3 = (TextView) findViewById(R.id.my_set_adresschoose_textview_3);
		
		landDivideDB = LandDivideDB.getInstance(getBaseContext());
		// Top-level rows are those whose superior is "1". If the query returns null, no list,
		// listener or location lookup is set up.
		List<LandDivide> list=landDivideDB.queryAddress("superior=?", new String[]{"1"});
		if (list != null) {
			//送省
			for(LandDivide province:list){
				sheng.add(province.getName());
			}
			//第一个界面的适配器
			shengAdapter=new ArrayAdapter<String>(this,R.layout.my_set_addresschoose_listview_item, R.id.my_set_adresschoose_textview, sheng);
			//第二个界面的适配器
			shiAdapter=new ArrayAdapter<String>(this, R.layout.my_set_addresschoose_listview_item, R.id.my_set_adresschoose_textview, shi);
			//第三个界面
			quAdapter=new ArrayAdapter<String>(this, R.layout.my_set_addresschoose_listview_item, R.id.my_set_adresschoose_textview, qu);
		
			mListView1=(ListView) findViewById(R.id.my_set_adresschoose_listview_1);
			mListView1.setAdapter(shengAdapter);
			mListView2=(ListView) findViewById(R.id.my_set_adresschoose_listview_2);
			mListView2.setAdapter(shiAdapter);
			mListView3=(ListView) findViewById(R.id.my_set_adresschoose_listview_3);
			mListView3.setAdapter(quAdapter);
			shengTxt2.setOnClickListener(click);
			shengTxt3.setOnClickListener(click);
			shiTxt3.setOnClickListener(click);
			mListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mLinearLayout1.setVisibility(View.GONE);
					mLinearLayout2.setVisibility(View.VISIBLE);
					mLinearLayout3.setVisibility(View.GONE);
					// Drops the previous province's cities before refilling the list.
					shi.clear();
					String name = sheng.get(position);
					shengStr = name;
					shengTxt2.setText(name);
					String code = null;
					// The code is looked up by name, so if several rows share a name, the first
					// row's code is used.
					List<LandDivide> matches = landDivideDB.queryAddress("name=?", new String[]{name});
					// 只取第一条匹配记录的编码
					for(LandDivide match:matches){
						code = match.getCode();
						break;
					}
					List<LandDivide> children = landDivideDB.queryAddress("superior=?", new String[]{code});
					for(LandDivide child:children){
						shi.add(child.getName());
					}
					shiAdapter.notifyDataSetChanged();
					// ArrayAdapter.clear empties qu itself, because the adapter wraps that list,
					// so districts from an earlier city cannot linger.
					quAdapter.clear();
					quAdapter.notifyDataSetChanged();
				}
				
			});
			mListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					qu.clear();
					String name = shi.get(position);
					shiStr = name;
					// The district panel's breadcrumb shows the province chosen earlier together
					// with this city.
					shengTxt3.setText(shengStr);
					shiTxt3.setText(name);
					String code = null;
					List<LandDivide> matches = landDivideDB.queryAddress("name=?", new String[]{name});
					// 只取第一条匹配记录的编码
					for(LandDivide match:matches){
						code = match.getCode();
						break;
					}
					List<LandDivide> children = landDivideDB.queryAddress("superior=?", new String[]{code});
					// A city with no child rows leaves qu empty, which the size check below turns
					// into the final step.
					if (children != null) {						
						for(LandDivide child:children){
							qu.add(child.getName());
						}
					}
					quAdapter.notifyDataSetChanged();
					// A city without districts ends the choice here. The address is the two names
					// joined with no separator, e.g. "X" and "Y" give "XY".
					if (qu.size() < 1) {
						mLinearLayout1.setVisibility(View.GONE);
						mLinearLayout2.setVisibility(View.VISIBLE);
						mLinearLayout3.setVisibility(View.GONE);
						Intent intent = new Intent(AddressChooseActivity.this,UpdateAddressActivity.class);
						// Passes whatever result UpdateAddressActivity sets on to this activity's
						// caller. Finishing right after removes this screen from the back stack.
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						intent.putExtra("address",shengStr+shiStr);
						startActivity(intent);
						finish();
					} else {						
						mLinearLayout1.setVisibility(View.GONE);
						mLinearLayout2.setVisibility(View.GONE);
						mLinearLayout3.setVisibility(View.VISIBLE);
						mListView3.setVisibility(View.VISIBLE);
						topView3.setText("请选择区县");
					}
				}
				
			});
			mListView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
						// The full address is the three names joined with no separator.
						String name = qu.get(position);
						quStr = name;
						Intent intent = new Intent(AddressChooseActivity.this,UpdateAddressActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						intent.putExtra("address", shengStr+shiStr+quStr);
						startActivity(intent);
						finish();
				}
			});
			onBackLinear.setOnClickListener(click);
			
			//获取当前地址
			initLocation();
			
		}
		
		
		
	}
	private void initLocation() {
		tv_local = (TextView) findViewById(R.id.tv_local);
		// Stays inert until a network fix supplies an address, so an early tap cannot send a null
		// address.
		tv_local.setEnabled(false);
		tv_local.setClickable(false);
		tv_local.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddressChooseActivity.this,UpdateAddressActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				intent.putExtra("address",local);
				startActivity(intent);
				finish();
			}
			
		});
		
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		
		LocationClientOption option = new LocationClientOption();
		// Requests high-accuracy mode, bd09ll coordinates, a fix every 1000 ms and the address
		// text that onReceiveLocation displays.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onDestroy() {
		// Periodic fixes continue until the client is stopped here.
		if (mLocationClient != null) {// 离开页面时停止定位
			mLocationClient.stop();
		}
		super.onDestroy();
	}
	public class MyLocationListener implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 只有网络定位结果才显示地址
			if (location.getLocType() == BDLocation.TypeNetWorkLocation){
				tv_local.setText(location.getAddrStr());
				tv_local.setEnabled(true);
				tv_local.setClickable(true);
				local = location.getAddrStr();
			}
			
		}
		
	}
}
