package com.mivenex.Utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.allure.thirdlogin.PlatformConfig;
import com.allure.thirdlogin.SocialApi;
import com.allure.thirdpay.weixin.WXPay;
import com.mivenex.Activity.AppForeBackStatusCallback;
import com.mivenex.Activity.MainActivity;
import com.mivenex.Cmd.CmdBuilder;
import com.mivenex.Controller.ConfigActivity;
import com.mivenex.Controller.ControllerHelper;
import com.mivenex.Data.IData;
import com.mivenex.Formatter.IFormatter;
import com.mivenex.ViewCreator.ViewHelper;
import com.mivenex.ble.BLESend;
import com.mivenex.ble.BluetoothControl;
import com.mivenex.ble.BluetoothLeOBD_BT3;
import com.mivenex.ble.BluetoothLeOBD_Ble;
import com.mivenex.ble.BluetoothLeService;
import com.mivenex.export.UtilsDialog;
import com.mivenex.export.UtilsVar;
import com.mivenex.push.PushUtils;

import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.logging.LogManager;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.service.RunningAverageRssiFilter;
import org.altbeacon.beacon.service.scanner.NonBeaconLeScanCallback;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * Application singleton that also acts as the beacon library's bootstrap notifier, beacon consumer
 * and receiver of non-beacon LE scans, so it both starts the app's shared services and routes
 * scanned Bluetooth devices to the right connection logic.
 */
public class MyApplication extends MultiDexApplication implements BootstrapNotifier, NonBeaconLeScanCallback, BeaconConsumer {
	public static  boolean initbugly = false; //启动bugly;
	private static MyApplication mInstance;
	/**
	 * When a callback is set, onNonBeaconLeScan passes every scanned device's name and address to
	 * it and returns before any connect or OBD handling.
	 */
	public interface BleCallback
	{
		void addBle(String name,String mac) ;
	}
	private BleCallback _blecb;
	private long mLastTime = 0;
	CmdBuilder cmdbuild;
	private BackgroundPowerSaver backgroundPowerSaver;
	// 启动后台检查线程（加锁操作）
	public void checkThread()
	{	
		// The lock below is the instance itself, so nothing can run before the constructor has set
		// it.
		if (mInstance == null) return;
		// Callers such as onCreate and the scan callback can arrive on different threads, and the
		// lock stops two of them from both starting a polling thread.
		synchronized (mInstance) {
			long t =System.currentTimeMillis();
			// A running thread refreshes _stimer about every 500 ms, so a heartbeat younger than
			// 1500 ms means it is alive. Example: _stimer 1000 and t 2200 give 1200, so the call
			// returns.
			if ((mCheckThread != null) &&  (t -_stimer<1500)){
				return ;
			}			
			// A new thread starts only when the heartbeat is older than 2000 ms, and a gap between
			// 1500 and 2000 ms does nothing. On the first call _stimer is 0, so the thread always
			// starts.
			if ((t -_stimer)>2000){
				// Raising the generation counter retires any older thread, because each thread
				// keeps looping only while its captured seq still equals _sseq.
				_sseq ++;
				_stimer = t;
				mCheckThread = new Thread(){
					public long seq=_sseq;
					public void run(){
						while (seq==_sseq||_sseq==0){
							// The heartbeat is refreshed at the top of every pass and is read back
							// by checkThread's staleness tests.
							_stimer = System.currentTimeMillis();
							BLESend.checkThread();
							ControllerHelper.checkWakeUp();
							if (obdble!=null)
							{
								obdble.onTimer();
							}
							// A last-scan time older than 20 s is treated as a stalled scan, and
							// the beacon binding is rebuilt. A value of 0 means no scan has
							// happened yet and is skipped.
							if (BluetoothLeService._tlescan>0&&_stimer-BluetoothLeService._tlescan>20000)
							{
								BluetoothLeService.onLeScan();
								if (MainActivity._mainActivity!=null)
									try {
										// initAltBle is posted to the main activity's UI thread,
										// and the rebuild is skipped when no main activity exists.
										MainActivity._mainActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												initAltBle();
											}
										});
									}catch(Exception ex)
									{
										ex.printStackTrace();
									}
							}
							// Fields are refreshed only after more than 3000 ms. With 500 ms
							// sleeps the refresh lands on about every seventh pass, because
							// exactly 3000 ms does not pass the strict test.
							if ((_stimer-_updimer)>3000)
							{
								_updimer =_stimer;

								if (!UtilsField.background())
									ViewHelper.updateField(0,null);
								else
								{
									LogManager.e("ontimer", "" + isBackground());
								}
							}
							try {
								// This sleep sets the loop's pace, which the 1500/2000 ms
								// thresholds in checkThread depend on.
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
				mCheckThread.start();
			}
		}
	}
	/**
	 * The instance is set here so that getInstance works before onCreate runs.
	 */
	public MyApplication() {
		mInstance = this;
	}
	Timer mTimer = null;

    @Override
    public void onCreate() {
        super.onCreate();
        long sttm = System.currentTimeMillis();
        // onCreate runs in every process of the app, so the early returns keep all the setup below
        // to the process whose name equals packName().
        String processName = Utils.getProcessName(this, android.os.Process.myPid());
        if (processName == null) {
            return;
        }
		Log.e("processName",processName);
		boolean defaultProcess = processName.equals(packName());
        if (!defaultProcess) {
            return;
        }

		// The polling thread is started before the other services it calls into are initialized.
		checkThread();
		Server.checkDomain();
		mInstance = this;
        mutils = new MediaUtil(this);
        SpUtil.getInstance().init(this);
        DbUtil.getInstance();
        cmdbuild = new CmdBuilder(this);
     	// This lifecycle callback is what isBackground and setForceground ask about.
     	_forcebackground = new AppForeBackStatusCallback();
		registerActivityLifecycleCallbacks(_forcebackground);
		UtilsZip.checkSkin(getInstance());
		UtilsApp.init();
		PushUtils.initApplication(this);


		try {
			initBle();
		}catch(Exception ex)
		{
			ex.printStackTrace();
			// The flag is cleared so that a later initBle call is not blocked. Once beaconManager
			// exists, such a retry takes initAltBle's rebind branch.
			_initble = false;
		}

    }
    /**
     * Wraps initThird so that a failure shows an alert ("WeChat Pay failed to load") with the
     * exception message instead of crashing the calling activity.
     */
    public void loadThird(Activity activity)
	{
		try {
			initThird(activity);
		} catch (Exception ex) {
			ex.printStackTrace();
			UtilsDialog.showAlert("微信支付加载失败", ex.getMessage(), "确定", null);
		}
	}
    BluetoothLeOBD_BT3 obdbt3;
	BluetoothLeOBD_Ble obdble;

	/**
	 * Returns the classic OBD client, despite its name. It is created lazily in onNonBeaconLeScan
	 * and stays null until a matching device is seen.
	 */
	public static BluetoothLeOBD_BT3 getObdble() {
		return getInstance().obdbt3;
	}

	/**
	 * Returns the BLE OBD client. The polling thread calls its onTimer on every pass once it
	 * exists.
	 */
	public static BluetoothLeOBD_Ble getObdble4() {
		return getInstance().obdble;
	}

    public void onSaveInstanceState(Bundle bundle) {
        AssetsUtil.clear();
    }

	MediaUtil mutils;
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
    public static MyApplication getInstance() {
        return mInstance;
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
		BluetoothControl.unregisterReceiver(this);
        unregisterReceiver(BluetoothControl.mGattUpdateReceiver);
        DbUtil.getInstance().clear();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private SocialApi mSocialApi;

    public SocialApi getSocialApi() {
        return mSocialApi;
    }
    private AppForeBackStatusCallback _forcebackground;

	/**
	 * Reports background when the lifecycle callback does not exist yet, as before onCreate's
	 * setup or in a secondary process.
	 */
	public static boolean isBackground() {
		if (getInstance()._forcebackground!=null)
			return getInstance()._forcebackground.isBackground();
		else
			return true;
	}
	public static void setForceground() {
		if (getInstance()._forcebackground!=null)
		 getInstance()._forcebackground.setForceground();
	}
	/**
	 * QQ is configured only when its app id is non-empty. WeChat login and pay are initialized
	 * with the given activity only when the WeChat id is non-empty. mSocialApi is assigned last,
	 * so getSocialApi returns null until this has run.
	 */
	public void initThird(Activity act) {

		String qq = UtilsApp.gsAppCfg().get("application.third.qq.appid");
		if (!qq.isEmpty()) {
			PlatformConfig.setQQ(qq);
		}
		if (!UtilsApp.gsAppCfg().get("application.third.weixin.appid").isEmpty()) {
			String wei = UtilsApp.gsAppCfg().get("application.third.weixin.appid");
			PlatformConfig.setWeixin(wei);
			WXPay.init(act, wei);
		}

		mSocialApi = SocialApi.get(getApplicationContext());
	}
	private BluetoothLeService _bleSrv ;
	public boolean lockBle()
	{
		return false;
	}
	/**
	 * _stimer is the polling thread's heartbeat, _updimer the time of the last field refresh, and
	 * _sseq the generation that running threads compare against.
	 */
	private long _stimer = 0;
	private long _updimer = 0;
	private Thread mCheckThread = null;
	private long _sseq = 0;
	private long _ldisconn = 0;

	private BeaconManager beaconManager;
	private RegionBootstrap regionBootstrap;
	private Region region;

	public  static boolean gsActive = false;
	public static boolean isActivie()
	{
		return gsActive;
	}
	/**
	 * Uses isInteractive on API 21 and above and the older isScreenOn below that. It returns false
	 * when no PowerManager is available, and it needs mInstance to be set.
	 */
	public static boolean isScreenOn() {
		PowerManager pm = (PowerManager)mInstance.getSystemService(Context.POWER_SERVICE);
		if (pm == null) {
			return false;
		}
		boolean r=true;
		if (Build.VERSION.SDK_INT>=21)
			r= pm.isInteractive();
		else
			r = pm.isScreenOn();
		return r;
	}


	/**
	 * lastime holds the time of the last connect attempt or beacon (re)init. Scans of known
	 * devices within 1300 ms of it are ignored.
	 */
	private long lastime  = 0;
	/**
	 * ble_tid holds the name of the last candidate device seen, so that a device must be seen a
	 * second time before a connect.
	 */
	private String ble_tid = "" ;
	private  int retry = 1;
	private int delay   = 1000;
	private boolean _initble = false;
	private int _init = 1;
	/**
	 * Synchronized and guarded by _initble, which initAltBle sets on its first-build path, so
	 * repeated calls do not rebuild the receivers or the manager.
	 */
	public synchronized void initBle()
	{
		if (_initble) return ;
		initAltBle();
		if (UtilsField.btShake())
		{
			BluetoothControl.connect();
		}
	}

	public static void startBleBgForce()
	{
		getInstance().setBleBgForce();
	}

	@Override
	public void onBeaconServiceConnect() {

	}
	/**
	 * Does nothing until both the main activity and the beacon manager exist. Foreground-service
	 * scanning is enabled only when both bleForeground and btpke hold, and otherwise it is turned
	 * off.
	 */
	public  void setBleBgForce()
	{
		if (ConfigActivity._mainActivity==null) return ;
		if (beaconManager==null) return ;
		if (UtilsField.bleForeground()&&UtilsField.btpke()) {
			setForcegroundService();
		} else
		{
			beaconManager.disableForegroundServiceScanning();
		}
	}
	public static void startForcegroundService()
	{
		getInstance().setForcegroundService();
	}
	/**
	 * The notification needs the main activity for its icon and target class, which is why the
	 * method returns without one. Any exception while building or enabling is printed and
	 * swallowed.
	 */
	public void setForcegroundService()
	{
		if (!UtilsField.bleForeground()) return;
		if (beaconManager==null) return ;
		if (ConfigActivity._mainActivity==null) return ;
		try {
			if (Build.VERSION.SDK_INT>=26)
			{
				Notification.Builder builder = new Notification.Builder(getInstance());
				builder.setSmallIcon(ConfigActivity._mainActivity.getIcon());
				builder.setContentTitle(Lang.get("lang.tips.blefore"));
				String pkg =Distribute.getDistribute();
				CharSequence nam = "com.mivenex." + pkg;
				// On API 26+ a notification must name a channel, so channel "1" is created, or
				// recreated, on every call before it is used.
				String id ="1";
				NotificationChannel mChannel = new NotificationChannel(id,nam,NotificationManager.IMPORTANCE_HIGH);

				NotificationManager notificationManager = (NotificationManager) getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

				 notificationManager.createNotificationChannel(mChannel);
				builder.setChannelId(id);
				Intent intent = new Intent(getInstance(),ConfigActivity._mainActivity.getMainClass());
				PendingIntent pendingIntent = PendingIntent.getActivity(getInstance(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);

				beaconManager.enableForegroundServiceScanning(builder.build(), 6366038);
			} else
			{
				// Below API 26 no channel or title is set, only the icon and the tap intent.
				Notification.Builder builder = new Notification.Builder(getInstance());
				builder.setSmallIcon(ConfigActivity._mainActivity.getIcon());
				Intent intent = new Intent(getInstance(),ConfigActivity._mainActivity.getMainClass());
				PendingIntent pendingIntent = PendingIntent.getActivity(getInstance(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(pendingIntent);
				beaconManager.enableForegroundServiceScanning(builder.build(), 6366038);
			}
		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The first call builds the beacon manager, receivers and region. Later calls (for example
	 * from the stalled-scan restart) only clear notifiers, disable the old region bootstrap and
	 * bind again with a new one. _initble is set at the start of the first path.
	 */
	private void  initAltBle()
	{
		if (beaconManager!=null)
		{
			beaconManager.removeAllRangeNotifiers();
			beaconManager.removeAllMonitorNotifiers();
			try {
				region = new Region("com.mivenex." + Distribute.getDistribute(), null, null, null);
				// The previous bootstrap is disabled before it is replaced, so that the old region
				// registration stops receiving callbacks.
				if (regionBootstrap != null) regionBootstrap.disable();
				regionBootstrap = new RegionBootstrap(mInstance, region);
				try {
					beaconManager.bind(mInstance);
					beaconManager.setNonBeaconLeScanCallback(mInstance);
					regionBootstrap.addRegion(region);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		else
		{
			// The flag is set first, so it stays true even if a later step throws, unless
			// onCreate's catch resets it.
			_initble = true;
			UtilsField.updateBtSt();
			_bleSrv = new BluetoothLeService();
			BluetoothControl.init();


			BluetoothControl.checkBLE(mInstance);

			BluetoothControl.registerReceiver(mInstance);
			beaconManager = BeaconManager.getInstanceForApplication(mInstance);
			// Scheduled scan jobs are turned off, and the scan periods below take effect instead.
			beaconManager.setEnableScheduledScanJobs(false);

			beaconManager.setBackgroundMode(false); //后端模式
			// A configured layout replaces all default parsers, and RSSI is then smoothed by a
			// running average that drops samples older than 1 s.
			if (!UtilsField.ibeaconLayout().isEmpty() )
			{

				Log.e("lzhibeaon",UtilsField.ibeaconLayout());
				beaconManager.getBeaconParsers().clear();
				beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout(UtilsField.ibeaconLayout()));
				BeaconManager.setRssiFilterImplClass(RunningAverageRssiFilter.class);
				RunningAverageRssiFilter.setSampleExpirationMilliseconds(1000);
			}
			try {
				region = new Region("com.mivenex." + Distribute.getDistribute(), null, null, null);
				regionBootstrap = new RegionBootstrap(mInstance, region);
				// Both modes scan for 5 s and then pause for 2 s.
				beaconManager.setBackgroundBetweenScanPeriod(2000);
				beaconManager.setBackgroundScanPeriod(5000);
				beaconManager.setForegroundBetweenScanPeriod(2000);
				beaconManager.setForegroundScanPeriod(5000);
				beaconManager.bind(mInstance);
				beaconManager.setNonBeaconLeScanCallback(mInstance);
				regionBootstrap.addRegion(region);
				// Called after bind, because setBleBgForce returns early while beaconManager is
				// null.
				setBleBgForce();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			LogManager.setVerboseLoggingEnabled(true);
		}
		// Resetting this time makes scans in the next 1300 ms skip connecting, in both branches.
		lastime = System.currentTimeMillis();
	}
	public void reinitBle()
	{
		if (beaconManager==null) return;
			lastime = System.currentTimeMillis();
	}
	/**
	 * Clearing the candidate name means the next device again needs two sightings before a
	 * connect.
	 */
	public  void onDisconnect()
	{
		retry = 0;
		ble_tid = "";
	}

	public void setBleCallback(BleCallback cb)
	{
		_blecb = cb;
	}
	public static void initData(Map<String,IData> data)
	{

	}
	public static void initFormatter(Map<String,IFormatter> fm)
	{

	}
	public void initController(TreeMap<String,ControllerHelper.CfgCreator> cfg)
	{

	}
	public void initAction(TreeMap<String,Class> atcfg)
	{

	}
	public void initViewCreateor(Map<String,Class> vcfg)
	{

	}
	public void onRestoreInstanceState(Bundle bundle)
	{

	}
	/**
	 * The time argument is ignored, and the call always disconnects.
	 */
	public void setBtIdle(long time )
	{
		BluetoothControl.disconnect();
	}
	public void reStartApp()
	{

	}
	@Override
	public void didEnterRegion(Region region) {
		Log.e("lzhIBeacon","didEnterRegion");
	}
	public void onSacnStart()
	{

	}
	public void onConnected()
	{

	}
	public void onConnecting()
	{

	}
	@Override
	public void didExitRegion(Region region) {
		Log.e("lzhIBeacon","didExitRegion");
	}

	int _locked = 0;
	@Override
	public void didDetermineStateForRegion(int i, Region region) {
		Log.e("lzhIBeacon","didDetermineStateForRegion");
	}
	public void setDisconnect()
	{

	}
	public void setConnected()
	{

	}

	@Override
	public void onNonBeaconLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		long t = System.currentTimeMillis();
		checkThread();
		BluetoothLeService.onLeScan();
			if (device != null ) {
					if (_blecb!=null) {
						_blecb.addBle(device.getName(), device.getAddress());
						return;
					}
					String name = device.getName();
					if ( BluetoothControl.checkDevice(device)) {
							// Example: with lastime at 10000, a scan at 11000 is skipped, while
							// one at 11400 goes on to the two-sighting check.
							if (UtilsField.supportBtBle() && t-lastime>1300)
							{
								// 同一设备需连续扫描到两次才连接
								if (!ble_tid.equals(name))
								{
									ble_tid = name;
									return ;
								}
								this.retry++ ;
								lastime = t;
								LogManager.e("device", "connect to" + device.getAddress()+"="+device.getName());
								// The scan record is handed to BLESend, and the MAC is saved under
								// the current tid, before the connect starts.
								BLESend.scanRecord = scanRecord;
                                UtilsVar.setBTMac(UtilsField.tid(), device.getAddress());
								setConnected();
								BluetoothControl.connect();
							}

					}
					else if (name!=null){
						// Devices that fail checkDevice are matched by name substrings to one of
						// two OBD clients. Each client is created once and reused, and connect is
						// called on every sighting.
						if (name.contains("HUHANG OBD")||name.contains("CARSTON")){
							if (obdbt3==null)
							{
								obdbt3 = new BluetoothLeOBD_BT3(this);
							}
							obdbt3.connect(device.getAddress());
						}
						else if (name.contains("OBDIICLOUD")){
							if (obdble==null)
							{
								obdble = new BluetoothLeOBD_Ble(this);
							}
							obdble.connect(device.getAddress());
						}
					}
					// Only logging: every device is logged while nothing is connected, and only
					// devices that pass checkDevice are logged once connected.
					if ( !BluetoothControl.isConnected()){
						Log.i("lzhdevice",device.getAddress()+"="+device.getName());
					}
					else if(BluetoothControl.checkDevice(device)) {
						Log.i("lzhdevice",device.getAddress()+"="+device.getName());
					}
			}
	}
	/**
	 * onCreate compares this name with the current process name to pick out the main process.
	 */
	public String packName() {
		return "com.mivenex." + distribute();
	}

	public String distribute() {
		return "";
	}

}
