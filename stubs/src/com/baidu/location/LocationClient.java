// Plain stand-in for the Baidu location SDK (com.baidu.location), a device service: only what the app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Plain stand-in for the Baidu location client (a device service). start() answers once, on the
 * main thread after it returns, with the device's last known location (network, else GPS):
 * a GPS fix as TypeGpsLocation, a network fix as TypeNetWorkLocation with the address the
 * device's geocoder gives (TypeServerError when it names none), none as TypeCriteriaException.
 * stop() ends it: no answer after that.
 */
public class LocationClient {
	private final Context context;
	private BDLocationListener listener;
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener l) {
		listener = l;
	}

	/**
	 * The option is stored but never read, so settings such as the scan interval have no effect
	 * and start() answers just once, unlike the Baidu client, which repeats at that interval.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					listener.onReceiveLocation(lastKnown());
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (fix == null) {
				fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
		} catch (SecurityException e) {
			// Location permission not granted: no fix.
		}
		if (fix == null) {
			return new BDLocation(BDLocation.TypeCriteriaException, null);
		}
		if (LocationManager.GPS_PROVIDER.equals(fix.getProvider())) {
			return new BDLocation(BDLocation.TypeGpsLocation, null);
		}
		String addr = address(fix);
		return new BDLocation(addr != null ? BDLocation.TypeNetWorkLocation : BDLocation.TypeServerError, addr);
	}

	/** The first address line the device's geocoder gives for the fix, or null. */
	private String address(Location fix) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
			return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
		} catch (IOException e) {
			return null;
		}
	}
}
