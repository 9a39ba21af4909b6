/*
 * Gathers the phone's radio surroundings and packs them into a byte record: the serving GSM or
 * CDMA cells, visible wifi access points, the last GPS and network fixes and telephony details.
 * The record is padded, encrypted as hex and posted inside an XML body to the location service,
 * whose XML reply becomes a Location. The telephony and location listeners and the connectivity
 * receiver fill shared state (cell lists, last fixes, mobileConnected), and each LbsTimerTask
 * thread reads a snapshot of that state when it builds a request. A caller gets the single
 * instance through getInstance, starts a polling thread per LocationListener with
 * requestLbsLocationUpdates and stops it with removeLbsUpdates; destroy unregisters the listener
 * and receiver and clears the instance so the next getInstance builds a new one. Before each
 * location callback, a status code goes to the static LbsStatusListener.
 */
package com.quarivio.client.lbs.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * LBS 服务管理类
 * 内置网络定位和WIFI定位，实时上传GPS定位
 * 
 * NEED PERMISSION: 
 * 	android.Manifest.permission.ACCESS_COARSE_LOCATION
 * 	android.Manifest.permission.ACCESS_FINE_LOCATION
 * 	android.Manifest.permission.ACCESS_WIFI_STATE
 * 	android.Manifest.permission.ACCESS_NETWORK_STATE
 * 	android.Manifest.permission.READ_PHONE_STATE
 * 
 * Collects cell, wifi and last known GPS/network locations, sends them
 * encrypted as hex data to the LBS service and reports the returned position.
 */
class LbsManager{
	/**
	 * Sent in place of the device software version whenever the device reports one (see
	 * updateTelephoneInfo).
	 */
	private static final String LBS_VERSION = "3.2.5";
	
	private Context context;
	private ConnectivityManager connManager;
	private LocationManager locationManager;
	private WifiManager wifiManager;
	private TelephonyManager telephonyManager;
	/**
	 * Singleton held by getInstance; destroy sets it back to null.
	 */
	private static LbsManager lbsManager;
	
	/**
	 * When true, buildLbsCipherText turns a disabled wifi radio on for a scan and off again
	 * afterwards; it is static and starts false.
	 */
	private static boolean wifiForceOn = false;
	/**
	 * True after this manager switched wifi on itself during a forced scan; requstLocation then
	 * waits for a mobile connection, and destroy turns wifi off.
	 */
	private boolean wifiOn = false;
	/**
	 * gpsLocationOn and networkLocationOn track whether the matching listener is registered, so
	 * startGps does not register twice and stopGps removes only what was added.
	 */
	private boolean gpsLocationOn = false;
	private boolean networkLocationOn = false;
	
	/**
	 * Last encrypted lbs request data (client->server).
	 */
	private String lastLbsCipherText="";
	/**
	 * Result of the most recent parsed server reply; it starts as an empty "gps" Location, so
	 * listeners receive that unchanged until a reply parses.
	 */
	private Location lastLocation = new Location("gps");
	/**
	 * Set only by the call to getInstance that creates the instance; sent as the key attribute, or
	 * as empty text when null.
	 */
	private static String apiKey = null;
	
	private static final int CELL_LOCATION_TYPE_CDMA = 2;
	private static final int CELL_LOCATION_TYPE_GSM = 1;
	private static final int CELL_LOCATION_TYPE_UNKNOWN = -1;
	/**
	 * Set by the cell listener to GSM or CDMA on a matching cell report; onServiceStateChanged and
	 * debugRender use it to pick which list to touch.
	 */
	private int phoneType = CELL_LOCATION_TYPE_UNKNOWN;
	private PhoneLocation lastKnownGpsLocation = new PhoneLocation();
	private PhoneLocation lastKnownNetworkLocation = new PhoneLocation();
	private Telephone phone = new Telephone();
	/**
	 * Read by the request builders from the polling threads while the cell listener changes it, so
	 * the builders iterate clones.
	 */
	private Vector< GsmCell> gsmCells = new Vector< GsmCell>();
	private Vector< CdmaCell> cdmaCells = new Vector< CdmaCell>();
	private Vector< Wifi> wifis = new Vector< Wifi>();
	
	/**
	 * Request counter shared by all instances and tasks; incremented once per hex request and
	 * written as two bytes, so only its low 16 bits travel.
	 */
	private static int serial = 0;
	private static LbsStatusListener statusListener = null;
	
	private PhoneStateListener phoneStateListener = new PhoneStateListener(){
		@Override
	    public void onCellLocationChanged(CellLocation location) {
			if(location!=null){
				
				if(location instanceof GsmCellLocation) {
					phoneType = CELL_LOCATION_TYPE_GSM;
					//get return cellid and lac
					GsmCell gsmCell = new GsmCell();
					gsmCell.lac = ((GsmCellLocation)location).getLac();
					gsmCell.cid = ((GsmCellLocation)location).getCid();
					gsmCell.time = System.currentTimeMillis();
					
					// GsmCellLocation returns -1 for an unknown lac or cid, so such reports are
					// not recorded.
					if((gsmCell.lac != -1) && (gsmCell.cid != -1)){
							// Whether the new cell survives the trim depends on GsmCell's own
							// ordering, since the list is re-sorted right after; duplicates are
							// judged by GsmCell's equals and hashCode.
							gsmCells.add(0, gsmCell);
							//eliminate duplication
							Vector gsm =  new Vector(new HashSet(gsmCells));
							//keep at most 10 cells
							Collections.sort(gsm);
							if(gsm.size() > 10)gsm.subList(10, gsm.size()).clear();
							// Clearing and refilling keeps gsmCells the same Vector object instead
							// of reassigning the field.
							gsmCells.clear();
							gsmCells.addAll(gsm);
					}
				}else{
					// Any non-GSM location is handled as CDMA, but only when that class loads;
					// otherwise Class.forName throws ClassNotFoundException and the report is
					// ignored.
					try{
						//only continue when the CDMA class exists on this platform
						Class.forName("android.telephony.cdma.CdmaCellLocation");
						phoneType = CELL_LOCATION_TYPE_CDMA;
						CdmaCellLocationProxy cdma = new CdmaCellLocationProxy(location);
						CdmaCell cdmaCell = new CdmaCell();
						// Negative values from the proxy keep CdmaCell's default for that id.
						cdmaCell.stationId = (cdma.getBaseStationId()<0)?cdmaCell.stationId:cdma.getBaseStationId();
						cdmaCell.networkId = (cdma.getNetworkId()<0)?cdmaCell.networkId:cdma.getNetworkId();
						cdmaCell.systemId = (cdma.getSystemId()<0)?cdmaCell.systemId:cdma.getSystemId();
						cdmaCell.time = System.currentTimeMillis();
						int latT = cdma.getBaseStationLatitude(), lonT = cdma.getBaseStationLongitude();
						// Coordinates at or above Integer.MAX_VALUE-10000 are not stored and the
						// defaults stay; for example, Integer.MAX_VALUE itself is skipped.
						if(latT<Integer.MAX_VALUE-10000 && lonT<Integer.MAX_VALUE-10000){
							cdmaCell.lat = latT;
							cdmaCell.lon = lonT;
						}
							
						// A cell with any id still at -1 is not recorded; the dedupe, sort and
						// trim to 10 match the GSM branch.
						if( (cdmaCell.stationId != -1) &&  (cdmaCell.networkId != -1) && (cdmaCell.systemId != -1)){
								cdmaCells.add(0, cdmaCell);
								Vector cdma2 =  new Vector(new HashSet(cdmaCells));
								Collections.sort(cdma2);
								if(cdma2.size() > 10)cdma2.subList(10, cdma2.size()).clear();
								cdmaCells.clear();							
								cdmaCells.addAll(cdma2);
						}
		
					}catch(ClassNotFoundException e){}
				}
	    	}
	    }
	    // The invalid cell is pushed only into the list of the last seen type, so while phoneType
	    // is still unknown, losing service records nothing.
	    public void onServiceStateChanged(ServiceState serviceState) { 
	    	super.onServiceStateChanged(serviceState); 
	    	if(serviceState.getState() != ServiceState.STATE_IN_SERVICE){
		    	//out of service: record an invalid cell
		    	if(phoneType == CELL_LOCATION_TYPE_GSM){
					GsmCell gsmCellT = new GsmCell();
					gsmCellT.lac = -1;
					gsmCellT.cid = -1;
					gsmCellT.time = System.currentTimeMillis();
						// This cell skips the -1 check on purpose and still goes through the same
						// dedupe, sort and trim to 10.
						gsmCells.add(0, gsmCellT);
						Vector<GsmCell> gs2 =  new Vector<GsmCell>(new HashSet<GsmCell>(gsmCells));
						Collections.sort(gs2); 
						if(gs2.size() > 10)gs2.subList(10, gs2.size()).clear();
						gsmCells.clear();							
						gsmCells.addAll(gs2);
		    	}else if(phoneType == CELL_LOCATION_TYPE_CDMA){
					CdmaCell cdmaCellT = new CdmaCell();
					cdmaCellT.stationId = -1;
					cdmaCellT.networkId = -1;
					cdmaCellT.systemId = -1;
					cdmaCellT.time = System.currentTimeMillis();
					// lat and lon are set to 0 here, whereas the cell-change path leaves the
					// defaults when coordinates are out of range.
					cdmaCellT.lat = 0;
					cdmaCellT.lon = 0;
						cdmaCells.add(0, cdmaCellT);
						Vector<CdmaCell> cs2 =  new Vector<CdmaCell>(new HashSet<CdmaCell>(cdmaCells));
						Collections.sort(cs2);
						if(cs2.size() > 10)cs2.subList(10, cs2.size()).clear();
						cdmaCells.clear();							
						cdmaCells.addAll(cs2);
		    	}
	    	}
	    	
	    }
	};
	
	/**
	 * Copies each GPS fix into lastKnownGpsLocation, which the request builders send as the last
	 * GPS record.
	 */
	private LocationListener gpsLocationListener = new LocationListener(){
		public void onLocationChanged(Location location){
			lastKnownGpsLocation.lat = location.getLatitude();
			lastKnownGpsLocation.lon = location.getLongitude();
			lastKnownGpsLocation.accuracy = location.getAccuracy();
			lastKnownGpsLocation.time = location.getTime();
		}
		// Disabling the provider removes the listener and clears the flag, so a later startGps
		// registers it again.
		public void onProviderDisabled(String provider){
			if("gps".equals(provider)){
				locationManager.removeUpdates(gpsLocationListener);
				gpsLocationOn = false;
			}
		}
		public void onProviderEnabled(String provider){
			if("gps".equals(provider)){
				// Registration on enable asks for a 100 m minimum distance, unlike startGps, which
				// uses 0.
				locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
						0,100, gpsLocationListener);
				gpsLocationOn = true;
			}
		}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};

	/**
	 * Same as the GPS listener, but for the network provider, feeding lastKnownNetworkLocation.
	 */
	private LocationListener networkLocationListener = new LocationListener(){
		public void onLocationChanged(Location loc){
			lastKnownNetworkLocation.lat = loc.getLatitude();
			lastKnownNetworkLocation.lon = loc.getLongitude();
			lastKnownNetworkLocation.accuracy = loc.getAccuracy();
			lastKnownNetworkLocation.time = loc.getTime();
		}
		public void onProviderDisabled(String provider){
			if("network".equals(provider)){
				locationManager.removeUpdates(networkLocationListener);
				networkLocationOn = false;
			}
		}
		public void onProviderEnabled(String provider){
			if("network".equals(provider)){
				locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 
						0,100, networkLocationListener);
				networkLocationOn = true;
			}
		}
		public void onStatusChanged(String provider, int status, Bundle extras){}
	};
	
	private boolean mobileConnected = false;

	/**
	 * Only CONNECTED broadcasts change mobileConnected, so a disconnect leaves the previous value
	 * in place.
	 */
	private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is type-checked before the cast, so a broadcast without network info is
            // ignored.
            Parcelable intentType = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if(intentType!=null && intentType instanceof NetworkInfo){
                NetworkInfo info = (NetworkInfo)intentType;
                if(info.getState() == NetworkInfo.State.CONNECTED){
                	if(info.getType() == ConnectivityManager.TYPE_WIFI){
                		mobileConnected = false;
                	} else { //mobile network
                		mobileConnected = true;
                	}
                }
                
            }
        }
    };
    
	/**
	 * One polling thread per LocationListener; every access synchronizes on the map itself.
	 */
	private HashMap<LocationListener, LbsTimerTask> lbsTasks = new HashMap<LocationListener, LbsTimerTask>(); 
	
	/**
	 * Registers each provider only when the system reports it enabled and it is not yet
	 * registered; a minimum time and distance of 0 ask for every update.
	 */
	void startGps(){
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !gpsLocationOn){
			locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
					0,0, gpsLocationListener);
			gpsLocationOn = true;
		}
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !networkLocationOn){
			locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 
					0,0, networkLocationListener);
			networkLocationOn = true;
		}
	}

	void stopGps(){
		if(gpsLocationOn){
			locationManager.removeUpdates( gpsLocationListener);
			gpsLocationOn = false;
		}
		if(networkLocationOn){
			locationManager.removeUpdates( networkLocationListener);
			networkLocationOn = false;
		}
	}
	
	/**
	 * Kept in a static field, so one listener is shared by every instance and every task.
	 */
	void setLbsStatusListener(LbsStatusListener listener){
		statusListener = listener;
	}
	
	/**
	 * Get a LbsManager instance.
	 * 
	 * @param context
	 * @param lbsKey api key sent with each request; only used when the instance is created
	 * @return the shared LbsManager
	 */
	static LbsManager getInstance(Context context, String lbsKey){
		// The context, like the key, is taken only when no instance exists; later calls get the
		// existing instance whatever they pass.
		if(lbsManager==null){
			apiKey  = lbsKey;
			lbsManager = new LbsManager(context);
		}
		return lbsManager;
	}
	
	private LbsManager(Context context){
		this.context = context;
		this.connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);	
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		this.wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		this.telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// gainCells seeds a cell list from the current cell before any listener event arrives.
		if(this.telephonyManager != null)
			gainCells(this.telephonyManager); // Get current Cell.
		// From here on, onCellLocationChanged keeps the cell lists current.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CELL_LOCATION);
		// Registered on the given context; destroy unregisters it through the same stored context.
		context.registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * Returns false without change when the listener already has a task, so one listener never
	 * gets two threads. A minTime below 10 ms becomes 10, and a negative minDistance becomes 0.
	 */
	boolean requestLbsLocationUpdates(long minTime, float minDistance, LocationListener listener, Looper looper){
		if(listener==null)
			throw new IllegalArgumentException("Listener==null.");
		if(minTime < 10) minTime = 10;
		if(minDistance < 0) minDistance = 0;
		// Providers are started on every call, even when the listener turns out to be a duplicate.
		startGps();
		synchronized(lbsTasks){
			LbsTimerTask timerTask = lbsTasks.get(listener);
			if(timerTask==null){
				timerTask = new LbsTimerTask(minTime, minDistance, listener, looper);
				// The thread starts at once and sends its first request without waiting.
				timerTask .start();
				lbsTasks.put(listener, timerTask);
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Callbacks are delivered on the main thread's looper.
	 */
	boolean requestLbsLocationUpdates(long minTime, float minDistance, LocationListener listener){
		return requestLbsLocationUpdates(minTime, minDistance, listener, Looper.getMainLooper());
	}
	
	/**
	 * Stops both providers on every call, even while other listeners still have tasks; returns
	 * false when this listener had none.
	 */
	boolean removeLbsUpdates(LocationListener listener){
		stopGps();
		synchronized(lbsTasks){
			LbsTimerTask timerTask = lbsTasks.remove(listener);
			if(timerTask!=null){
				// cancel only clears the loop flag, so a request in flight still finishes and
				// posts one more callback.
				timerTask.cancel();
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * One timestamp is taken first and handed to both the debug text and the hex builder, so every
	 * record of this request is written against the same instant.
	 */
	String requestLbsCipherText(){
		long flagTime = System.currentTimeMillis();
		buildLbsCipherText();
		if (debug){ debugText = debugRender(flagTime);}
		lastLbsCipherText = orgnizeLbsHexData(flagTime);
		return lastLbsCipherText;
	}

	private String debugText;
	private boolean debug = false;
	String getDebugText(){
    	return debugText;
    }
	/**
	 * Turns wifi off only if this manager enabled it, then clears the singleton so getInstance
	 * builds a new one.
	 */
	void destroy(){
		resetCell();
		
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if(wifiOn){
			wifiManager.setWifiEnabled(false);
			wifiOn = false;
		}
		context.unregisterReceiver(connectivityReceiver);
		lbsManager = null;
		
	}
	

	/**
	 * Clear last lbs record and get a new lbs record by checking the phone environment.
	 */
	private void buildLbsCipherText(){
		// Refreshes the telephony fields and rebuilds the wifi list from scratch; the cell lists
		// are left alone here because the listener keeps them.
		updateTelephoneInfo();
		// WIFI
		wifis.clear();
		wifiOn = false;
		// Only a forced scan on a radio found fully disabled counts as this manager turning wifi
		// on.
		if(wifiForceOn && this.wifiManager.getWifiState()==WifiManager.WIFI_STATE_DISABLED)
			wifiOn = true;
		try{
			// Three outcomes: forced with the radio disabled turns wifi on and reads results;
			// forced with the radio not disabled starts a scan and reads results; unforced reads
			// results only when wifi is enabled, otherwise the wifi list stays empty.
			if(wifiForceOn){//wifiForceOn = true
		        if(wifiOn){//wifiOn = true
		        	this.wifiManager.setWifiEnabled(true);
		        	refreshWifiResult();
		        }else{//wifiOn =false
		        	this.wifiManager.startScan();
		        	refreshWifiResult();
		        }
			}else if(this.wifiManager.getWifiState()==WifiManager.WIFI_STATE_ENABLED){
				this.wifiManager.startScan();
				refreshWifiResult();
			}
		}finally{
			// Placed in finally so the radio is switched back off even when reading results
			// throws; the one-second sleep blocks the calling thread.
			if(wifiForceOn && wifiOn){
				try{ Thread.sleep(1000);}catch(InterruptedException e){}
				this.wifiManager.setWifiEnabled(false);
			}
		}
    }

    /**
     * Copies each scan result's BSSID, SSID and level into a Wifi entry appended to wifis; any
     * exception is swallowed and keeps whatever was added so far.
     */
    private void refreshWifiResult(){
		try{
	        if(this.wifiManager.getScanResults()!=null){
					Vector<ScanResult> scanResults = new Vector<ScanResult>();
					scanResults.addAll(wifiManager.getScanResults());
					Vector<ScanResult> scanResultsT = (Vector<ScanResult>)scanResults.clone();
					Iterator<ScanResult> scanResultIterator = scanResultsT.iterator();
					while(scanResultIterator.hasNext()){
						ScanResult scanResult = scanResultIterator.next();
						Wifi wifiNext = new Wifi();
						wifiNext.mac = scanResult.BSSID;
						wifiNext.ssid = scanResult.SSID;
						wifiNext.rssi = scanResult.level;
						wifis.add(wifiNext);
					}
	        }
		}catch(Exception e){}
    }
	
	
	//PHONE
	private void updateTelephoneInfo(){
		// The model is read once. The other fields are overwritten only when the manager returns a
		// value, so a field keeps its last good value when a later read gives null.
		if(phone.model==null) phone.model = Build.MODEL;
		if(this.telephonyManager.getDeviceId()!=null) phone.deviceId = this.telephonyManager.getDeviceId();
		// When the device reports a version, the field gets LBS_VERSION; when it reports none, the
		// field keeps its previous value.
		if(this.telephonyManager.getDeviceSoftwareVersion()!=null) phone.deviceSoftwareVersion = LBS_VERSION;
		if(this.telephonyManager.getLine1Number()!=null) phone.line1Number = this.telephonyManager.getLine1Number();
		if(this.telephonyManager.getNetworkCountryIso()!=null) phone.networkCountryIso = this.telephonyManager.getNetworkCountryIso();
		if(this.telephonyManager.getNetworkOperator()!=null) phone.networkOperator = this.telephonyManager.getNetworkOperator();
		if(this.telephonyManager.getNetworkOperatorName()!=null) phone.networkOperatorName = this.telephonyManager.getNetworkOperatorName();
		// An unknown network type leaves the previous type in place.
		if(this.telephonyManager.getNetworkType()!=TelephonyManager.NETWORK_TYPE_UNKNOWN) phone.networkType = this.telephonyManager.getNetworkType();
		if(this.telephonyManager.getSimCountryIso()!=null) phone.simCountryIso = this.telephonyManager.getSimCountryIso();
		if(this.telephonyManager.getSimOperator()!=null) phone.simOperator = this.telephonyManager.getSimOperator();
		if(this.telephonyManager.getSimOperatorName()!=null) phone.SimOperatorName = this.telephonyManager.getSimOperatorName();
		if(this.telephonyManager.getSimSerialNumber()!=null) phone.SimSerialNumber = this.telephonyManager.getSimSerialNumber();
		if(this.telephonyManager.getSubscriberId()!=null) phone.subscriberId = this.telephonyManager.getSubscriberId();
		phone.isNetworkRoaming = this.telephonyManager.isNetworkRoaming();
	}

	/**
	 * Builds readable text of the data the hex record carries, plus the enabled providers and
	 * neighbouring cell ids; it runs only when debug is true.
	 */
	private String debugRender(long flagTime){
		StringBuffer lbsData = new StringBuffer();
		lbsData.append("TESTING: No." +serial+" GET Location.\n");
		lbsData.append("phone model: " + phone.model +"\n");
		lbsData.append("network type = "+ this.telephonyManager.getNetworkType()+"\n");
		List<String> providers = locationManager.getProviders(true);
		Iterator<String> providerIterator = providers.iterator();
		lbsData.append("avaible providers =");
		while(providerIterator.hasNext()){
			lbsData.append(providerIterator.next().toString()+"; ");
		}
		lbsData.append("\n");
		// Same filter as the request builders: a fix is shown only when both lat and lon are below
		// 100000.
		if(lastKnownGpsLocation.lat<100000D&&lastKnownGpsLocation.lon<100000D)
			lbsData.append("lastKnownGpsLocation: " + lastKnownGpsLocation.toString(flagTime));
		if(lastKnownNetworkLocation.lat<100000D&&lastKnownNetworkLocation.lon<100000D)
			lbsData.append("lastKnownNetworkLocation: " + lastKnownNetworkLocation.toString(flagTime));
		// The literals 1 and 2 equal CELL_LOCATION_TYPE_GSM and CELL_LOCATION_TYPE_CDMA.
		if(phoneType==1){
			lbsData.append("phoneType=GSM; ");
			lbsData.append("Size="+ gsmCells.size() +"\n");
				Iterator<GsmCell> gsmIterator = gsmCells.iterator();
				while(gsmIterator.hasNext()){
					lbsData.append(gsmIterator.next().toString(flagTime));
				}
		}else if(phoneType==2){
			lbsData.append("phoneType=CDMA; ");
			lbsData.append("Size="+cdmaCells.size() +"\n");
				Iterator<CdmaCell> cdmaIterator = cdmaCells .iterator();
				while(cdmaIterator.hasNext()){
					lbsData.append(cdmaIterator.next().toString(flagTime));
				}
		}
		Iterator<Wifi> wifiIterator = wifis.iterator();
		lbsData.append("wifi scan time:" +flagTime+ "; size=" + wifis.size()+"\n");
		while(wifiIterator.hasNext()){
			Wifi wifiNextOne = wifiIterator.next();
			lbsData.append(wifiNextOne.toString());
		}
		lbsData.append("\n");
		List<NeighboringCellInfo> neighborCellInfos = this.telephonyManager.getNeighboringCellInfo();
		Iterator<NeighboringCellInfo> NeighboringCellInfoIterator = neighborCellInfos.iterator();
		lbsData.append("NeighboringCell scan time:" +flagTime+ "; size=" + neighborCellInfos.size() +"\n");
		while(NeighboringCellInfoIterator.hasNext()){
			NeighboringCellInfo neighborCellInfo = NeighboringCellInfoIterator.next();
			lbsData.append("neighbor cell id: "+ neighborCellInfo.getCid() + "\n");
		}
		return lbsData.toString();
	}
	
	/**
	 * JSON form of the same request data; serial is written as it stands, without being
	 * incremented.
	 */
	private String orgnizeLbsJsonData(long flagTime){
		JSONObject json = new JSONObject();
	    try {
	    	json.put("version", "1.0");
	    	json.put("serial", serial);
	    	
	    	JSONObject client = new JSONObject(); 
	  	    	client.put("platform", "android");
	  	    	client.put("sdk", Build.VERSION.SDK);
	    	json.put("client", client);
	    	json.put("device", phone.jsonDevice());
	    	json.put("network", phone.jsonNetwork());
	    	int gsmSize = gsmCells.size();
	    	JSONArray gsms = new JSONArray();
	    	// "gsms" is always present, possibly empty, while "cdmas" and "wifis" are added only
	    	// when their list holds 1 to 254 entries.
	    	if(0<gsmSize && gsmSize<255){
	    			// Iterating a clone keeps changes made by the cell listener during this loop
	    			// from disturbing it.
	    			Vector<GsmCell> gsmCellsT = (Vector<GsmCell>)gsmCells.clone();
	        		Iterator<GsmCell> gsmIterator = gsmCellsT.iterator();
	    			while(gsmIterator.hasNext()){
	    				gsms.put(gsmIterator.next().json(flagTime));
	    			}
	    	}
	    	json.put("gsms", gsms);
	    	int cdmaSize = cdmaCells.size();
	    	if(0<cdmaSize && cdmaSize<255){
	    			Vector<CdmaCell> cdmaCellsT = (Vector<CdmaCell>)cdmaCells.clone();
	        		Iterator<CdmaCell> cdmaIterator = cdmaCellsT.iterator();
	    			JSONArray cdmas = new JSONArray();
	    			while(cdmaIterator.hasNext()){
	    				cdmas.put(cdmaIterator.next().json(flagTime));
	    			}
	    			json.put("cdmas", cdmas);
	    		
	    	}
	    	int wifiSize = wifis.size();
	    	if(0<wifiSize && wifiSize<255){
	    			Vector<Wifi> wifisT = (Vector<Wifi>)wifis.clone();
	        		Iterator<Wifi> wifisIterator = wifisT.iterator();
	        		JSONArray wifiJson = new JSONArray();
	    			while(wifisIterator.hasNext()){
	    				wifiJson.put(wifisIterator.next().json());
	    			}
	    			json.put("wifis", wifiJson);
	    	}
	    	json.put("locations", organizeCarrierLocationJsonData(flagTime));
	    	return json.toString();
	    } catch (JSONException e) {
				e.printStackTrace();
				return null;
		}
	}
	
	/**
	 * Adds a "lastgps" entry and a "lastnetwork" entry only for fixes with lat and lon below
	 * 100000; the array may be empty.
	 */
	private JSONArray organizeCarrierLocationJsonData(long flagTime) throws JSONException{
		JSONArray locations = new JSONArray();
		if(lastKnownGpsLocation.lat<100000D && lastKnownGpsLocation.lon<100000D){
			JSONObject lastGPSLocation = new JSONObject();
			lastGPSLocation.put("type", "lastgps");
			lastGPSLocation.put("location", lastKnownGpsLocation.json(flagTime));
			locations.put(lastGPSLocation);
    	}
    	if(lastKnownNetworkLocation.lat<100000D && lastKnownNetworkLocation.lon<100000D){
    		JSONObject lastNetworkLocation = new JSONObject();
    		lastNetworkLocation.put("type", "lastnetwork");
    		lastNetworkLocation.put("location", lastKnownNetworkLocation.json(flagTime));
    		locations.put(lastNetworkLocation);
    	}
		return locations;
	}
	
	/**
	 * Byte layout: OPCODE, serial as two big-endian bytes, TYPE, FORMAT, REVERSE, device and
	 * network info. Then, for each non-empty list, a type byte, a count byte and the records,
	 * followed by the location records. The whole record is padded, encrypted with AESEncrypt and
	 * returned as hex.
	 */
	private String orgnizeLbsHexData(long flagTime){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(OPCODE);
		// serial is incremented before it is written, so the first request carries 1; for example,
		// serial 300 is written as 0x01 then 0x2C.
		serial++;
		baos.write((byte)(serial>>8 & 0xff));
		baos.write((byte)(serial & 0xff));
		baos.write(TYPE);
		baos.write(FORMAT);
		baos.write(REVERSE);
		phone.writeDeviceInfo(baos);
		phone.writeNetworkInfo(baos);
		
		int gsmSize = gsmCells.size();
    	// The count must fit in one byte, so a list of 255 or more entries is left out whole
    	// rather than truncated; an empty list writes no section at all.
    	if(0<gsmSize && gsmSize<255){
			baos.write(INFO_TYPE_GSM);
			baos.write((byte)(gsmSize & 0xff));
				Vector<GsmCell> gsmCellsT = (Vector<GsmCell>)gsmCells.clone();
	    		Iterator<GsmCell> gsmIterator = gsmCellsT.iterator();
				while(gsmIterator.hasNext()){
					gsmIterator.next().write(baos, flagTime);
				}
    	}
    	int cdmaSize = cdmaCells.size();
    	if(0<cdmaSize && cdmaSize<255){
			baos.write(INFO_TYPE_CDMA);
			baos.write((byte)(cdmaSize & 0xff));
	    		Vector<CdmaCell> cdmaCellsT = (Vector<CdmaCell>)cdmaCells.clone();
	        	Iterator<CdmaCell> cdmaIterator = cdmaCellsT.iterator();
				while(cdmaIterator.hasNext()){
					cdmaIterator.next().write(baos, flagTime);
				}
        }
    	int wifiSize = wifis.size();
    	if(0<wifiSize && wifiSize<255){
    		baos.write(INFO_TYPE_WIFI);
			baos.write((byte)(wifiSize & 0xff));
				Vector<Wifi> wifisT = (Vector<Wifi>)wifis.clone();
	        	Iterator<Wifi> wifisIterator = wifisT.iterator();
				while(wifisIterator.hasNext()){
					wifisIterator.next().write(baos);
				}
		}
    	// Location records carry their own type and subtype bytes and no count.
    	organizeCarrierLocationHexData(baos, flagTime);
    	
		//pad to a multiple of the 16 byte AES block size
		int mod = baos.size()%16;
		// For example, 37 bytes give mod 5, so 11 zero bytes are appended to reach 48; a length
		// already a multiple of 16 gets nothing.
		if(mod != 0){
			for(int ii = 0; ii < 16-mod; ii++)
				baos.write(0);
		}
		byte[] bytes = baos.toByteArray();
		try {baos.close();} catch(IOException e) {}
		return AESEncrypt.byte2HexString(AESEncrypt.encrypt(bytes, CRYPTION_PASSWORD));
	}
	
	/**
	 * Each fix is written as INFO_TYPE_LOCATION, then its subtype, then PhoneLocation's record,
	 * only when its lat and lon are below 100000.
	 */
	private void organizeCarrierLocationHexData(ByteArrayOutputStream baos, long flagTime){
		if(lastKnownGpsLocation.lat<100000D && lastKnownGpsLocation.lon<100000D){
			baos.write(INFO_TYPE_LOCATION);
			baos.write(INFO_SUBTYPE_LAST_GPS);
			lastKnownGpsLocation.write(baos, flagTime);
    	}
    	if(lastKnownNetworkLocation.lat<100000D && lastKnownNetworkLocation.lon<100000D){
    		baos.write(INFO_TYPE_LOCATION);
    		baos.write(INFO_SUBTYPE_LAST_NETWORK);
    		lastKnownNetworkLocation.write(baos, flagTime);
    	}
	}
	
	/**
	 * Reset all the cell list.
	 */
	private void resetCell(){
			// Only the cell lists are emptied; the wifi list and last fixes remain.
			gsmCells.clear();
		cdmaCells.clear();
		
	}

	/**
     * Get the last known location
     * @return A Location object containing the last location reported by the LBS service
     */
	Location getLastKnownLocation(){
		// Returns the field itself; after each parsed reply it refers to a new Location object.
		return lastLocation;
	}

	
	
	/**
	 * Get Current Cell.
	 */
	private void gainCells(TelephonyManager tmger){
	    // Seeds the cell lists once from getCellLocation; unlike the listener, it neither dedupes
	    // nor trims, and any exception leaves the lists as they were.
	    try{
	        String operator = tmger.getNetworkOperator();  
	        // A null or empty operator string ends the method before the cell is read.
	        if (operator == null || operator.equals("")) return;  
	          CellLocation cellLoc = tmger.getCellLocation();  
	          if(cellLoc != null){
	        	  if(cellLoc instanceof GsmCellLocation){
		        	  GsmCellLocation gsmLoc = (GsmCellLocation)cellLoc;  
		        	  GsmCell gsmCell = new GsmCell();
		        	  gsmCell.lac = gsmLoc.getLac();
		        	  gsmCell.cid = gsmLoc.getCid();
		        	  gsmCell.time = System.currentTimeMillis();
		        	  
		        	  if((gsmCell.lac != -1) && (gsmCell.cid != -1)){
		        		  gsmCells.add(0, gsmCell);  
		        	  }
		          }else{
					CellLocation cdmaLoc =  tmger.getCellLocation(); 
		        	// When the class is absent, Class.forName throws rather than returning null,
		        	// and the outer catch ends the method without a CDMA cell.
		        	if(cdmaLoc == null || Class.forName("android.telephony.cdma.CdmaCellLocation") == null) return;
					CdmaCellLocationProxy cdma = new CdmaCellLocationProxy(cellLoc);
					CdmaCell cdmaCell = new CdmaCell();
					cdmaCell.stationId = (cdma.getBaseStationId()<0)?cdmaCell.stationId:cdma.getBaseStationId();
					cdmaCell.networkId = (cdma.getNetworkId()<0)?cdmaCell.networkId:cdma.getNetworkId();
					cdmaCell.systemId = (cdma.getSystemId()<0)?cdmaCell.systemId:cdma.getSystemId();
					cdmaCell.time = System.currentTimeMillis();
					
					int latT = cdma.getBaseStationLatitude();
					int lonT= cdma.getBaseStationLongitude();
					if(latT<Integer.MAX_VALUE-10000 && lonT<Integer.MAX_VALUE-10000){
						cdmaCell.lat = latT;
						cdmaCell.lon = lonT;
					}
					if( (cdmaCell.stationId != -1) &&  (cdmaCell.networkId != -1) && (cdmaCell.systemId != -1)){  
						cdmaCells.add(0, cdmaCell);
					}
		          }  
	    	}
	    }catch (Exception e){
	    	 
	    }
	}
	
	
	/**
	 * Header bytes written, in this order, at the start of every hex request.
	 */
	private static final int OPCODE = 0x3;
	private static final int TYPE = 0x8;
	private static final int FORMAT = 0xc9;
	private static final int REVERSE = 0;
	
	/**
	 * Section tags: a location tag is followed by a subtype and one fix record, while the GSM,
	 * CDMA and wifi tags are followed by a count byte.
	 */
	private static final int INFO_TYPE_LOCATION = 0x6;
	private static final int INFO_SUBTYPE_LAST_GPS = 0x1;
	private static final int INFO_SUBTYPE_LAST_NETWORK = 0x2;
	
	private static final int INFO_TYPE_GSM = 0x1;
	
	private static final int INFO_TYPE_CDMA = 0x2;
	private static final int INFO_TYPE_WIFI = 0x3;
	 
	/**
	 * Key passed to AESEncrypt.encrypt for every request.
	 */
	private static final String CRYPTION_PASSWORD = "AES_KEY_PLACEHLD";

	/**
	 * Polling thread for one listener: each pass builds a request, posts it, parses the reply,
	 * waits out the rest of minTime and posts the result to the listener's looper.
	 */
	private class LbsTimerTask extends Thread{
		private long minTime;
		private float minDistance;
		private Looper looper;
		private LocationListener listener;
		/**
		 * 0 for a parsed fix; -11 to -14 for server err codes 1 to 4; -1 for any other err code;
		 * -2 for a malformed or unexpected reply; -3 for no reply or an I/O failure.
		 */
		private int statusCode = -1;
		/**
		 * Set in the constructor and cleared only by cancel; the loop checks it once per pass.
		 */
		private boolean taskRunning = false;
		
		public LbsTimerTask(long minTime, float minDistance, LocationListener listener, Looper looper){
			this.minTime = minTime;
			this.listener = listener;
			this.looper = looper;
			this.minDistance = minDistance;
			taskRunning = true;
		}
		
		void cancel(){
			taskRunning = false;
		}
		/**
		 * Route kinds chosen in requstLocation from the active network type and the system proxy
		 * host.
		 */
		private static final int IS_NET = 0;
		private static final int IS_CMWAP = 1;
		private static final int IS_CTWAP = 2;
		private static final int IS_UNIWAP = 3;
		/**
		 * Repeatedly requests the LBS service, parses the XML reply for lat and lon
		 * and reports the result to the listener.
		 */
		public void run(){
			while(taskRunning){
				long taskRunTime = System.currentTimeMillis();
				// Copied from the previous result first, so a failed pass leaves lastLocation
				// unchanged.
				Location location = new Location(lastLocation);
				try{
					String xml = requstLocation(requestLbsCipherText());
					if(xml!=null){
						InputStream is = new ByteArrayInputStream(xml.getBytes());
						DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
						try{
							// Disallows DOCTYPE declarations where the parser supports this
							// feature; otherwise the failure is ignored and entity expansion is
							// still switched off below.
							factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
						}catch(ParserConfigurationException e){}
						factory.setExpandEntityReferences(false);
				        DocumentBuilder builder = factory.newDocumentBuilder();
				        Element root = builder.parse(is).getDocumentElement();  
				        // With no err attribute, the lon, lat and range attributes give the fix; a
				        // missing attribute reads as empty text, which makes parsing throw
				        // NumberFormatException and yields status -2.
				        if("location".equals(root.getTagName())){
				        	if(!root.hasAttribute("err")){//there is no err in xml.
				        		String lon = root.getAttribute("lon");
				        		String lat = root.getAttribute("lat");
				        		String acc = root.getAttribute("range");
				        		location.setLongitude(Double.parseDouble(lon));
				        		location.setLatitude(Double.parseDouble(lat));
				        		location.setAccuracy(Float.parseFloat(acc));
				        		location.setTime(System.currentTimeMillis());
				        		float result[] = new float[3];
				        		// Fills result with the distance between the reply and the
				        		// previous fix.
				        		Location.distanceBetween(Double.parseDouble(lat),Double.parseDouble(lon), lastLocation.getLatitude(), lastLocation.getLongitude(), result);
				                lastLocation = location;
				        		statusCode = 0;
				        	}else{
				        		// A non-numeric err value throws NumberFormatException and is
				        		// reported as -2.
				        		switch(Integer.parseInt(root.getAttribute("err"))){
								case 1: statusCode = -11;
									break;
								case 2: statusCode = -12;
									break;
								case 3: statusCode = -13;
									break;
								case 4: statusCode = -14;
									break;
								default: statusCode = -1;
								}
				        	}
				        }else{
				        	 statusCode = -2;
				        }
					}else{
						statusCode = -3;
					}
		        }catch(ParserConfigurationException e){
		        	statusCode = -2;
				}catch(SAXException e){
					statusCode = -2;
				}catch(NumberFormatException e){
					statusCode = -2;
				}catch(IOException e){
					statusCode = -3;
				}finally{
					// The finally block runs after every pass, failures included. The time spent
					// on the request is deducted from minTime: minTime 5000 and a 1200 ms request
					// give a 3800 ms sleep, and a request longer than minTime gives 0.
					long taskDelta = System.currentTimeMillis()-taskRunTime;
				try{
					// serial grows by one per request across all tasks, so the first three
					// requests of the process run back to back with no wait; once serial is above
					// 3, each pass waits.
					if(serial > 3){
						Thread.sleep(minTime-taskDelta<0?0:minTime-taskDelta);
					}
				}catch(InterruptedException e){}
				final int code = statusCode;
				final Location last = lastLocation;
				// The callback runs on the given looper's thread. The listener receives
				// lastLocation, which is still the previous fix when this pass failed, and the
				// status listener is read only when the runnable runs.
				new Handler(looper).post(new Runnable(){
					public void run(){
						if(statusListener!=null)statusListener.onLbsStatusCodeChanged(code);
						listener.onLocationChanged(last);
					}
				});
				}
			}
		}
		
		/**
		 * Picks a route, posts the XML wrapper holding the key, device model and hex cipher text,
		 * and returns the whole reply read as UTF-8; the connection is disconnected whether or not
		 * the exchange succeeds.
		 */
		private String  requstLocation(String cipherText) throws IOException {
			if(wifiForceOn && wifiOn){
	        	// Waits up to 10 times 600 ms, 6 s in total, for the receiver to report a mobile
	        	// connection, stopping early once it does.
	        	for(int i=0; i<10 && (!mobileConnected); i++){
	        		try{
	        			Thread.sleep(600);
	        		}catch(InterruptedException e){}
	        	}
	        }
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			int CMWAP_TYPE=IS_NET;
			// On wifi the request goes direct. On a mobile or unknown network the system default
			// proxy decides: no proxy means direct, the host compared below means IS_CTWAP, and
			// any other host means IS_CMWAP.
			if(connManager.getActiveNetworkInfo()!=null){
				if(connManager.getActiveNetworkInfo().getType()!= ConnectivityManager.TYPE_WIFI){
					if(proxyHost == null)CMWAP_TYPE=IS_NET;
					else if("10.0.0.200".equals(proxyHost)){
						CMWAP_TYPE=IS_CTWAP;
					}else{
						CMWAP_TYPE=IS_CMWAP;
					}
				}
			}else{
				if(proxyHost == null)CMWAP_TYPE=IS_NET;
				else if("10.0.0.200".equals(proxyHost)){
					CMWAP_TYPE=IS_CTWAP;
				}else{
					CMWAP_TYPE=IS_CMWAP;
				}

			}
			URL url = null;
	    	HttpURLConnection httpConn = null;
			switch(CMWAP_TYPE){
				case IS_CTWAP:
					url = new URL("http", "lbs.example", "/api/lbs/location_service.php");
					// IS_CTWAP connects to the service host through an HTTP proxy object.
					java.net.Proxy proxye = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)); 
					httpConn = (HttpURLConnection)url.openConnection(proxye);
					break;
				case IS_CMWAP:
					// IS_CMWAP connects to the proxy host itself and names the service host in
					// X-Online-Host.
					url = new URL("http", proxyHost, proxyPort, "/api/lbs/location_service.php");
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.addRequestProperty("X-Online-Host","lbs.example");
					break;
				case IS_UNIWAP://never selected above
					url = new URL("http", proxyHost, proxyPort, "/api/lbs/location_service.php");
					httpConn = (HttpURLConnection) url.openConnection();
					httpConn.addRequestProperty("X-Online-Host","lbs.example");
					break;
				case IS_NET:
				default:
					url = new URL("http", "lbs.example", "/api/lbs/location_service.php");
					httpConn = (HttpURLConnection) url.openConnection();
			}
			try{
				// Only a read timeout is set; a reply slower than 5 s raises an IOException, which
				// the task reports as -3.
				httpConn.setReadTimeout(5000);
				httpConn.setRequestProperty("Connection", "close");

				// 发送POST请求必须设置如下两行
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				OutputStream out = httpConn.getOutputStream();  
				StringBuffer  buffer = new StringBuffer();
				buffer.append("<location ver='3.0' key='");
				buffer.append(apiKey==null?"":apiKey);
				buffer.append("' os='");
				buffer.append(Build.MODEL);  
				buffer.append("'>");
				buffer.append("<locate hex='");
				buffer.append(cipherText);
				buffer.append("'/></location>");
				// getBytes uses the platform default charset; the body holds the key, the model
				// and hex digits.
				out.write(buffer.toString().getBytes());
				out.flush();
				BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream(),"utf-8"), 8192);
	            StringBuilder sb = new StringBuilder();  
	            String line = null;  
				// readLine drops line breaks, so the returned XML is one joined line.
				while((line = reader.readLine()) != null) {  
	                sb.append(line);  
	            }
				return sb.toString();
			}finally{
				if (httpConn != null) {
					httpConn.disconnect();
				}
			}
		}
		
		
	}
	
	

}
