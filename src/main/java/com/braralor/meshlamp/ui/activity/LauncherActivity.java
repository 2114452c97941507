/*
 * Acts as the splash screen: it prepares app-wide state, then sends the user to the main page or
 * the login page. onCreate sets the mesh controller state and forces fullscreen. It initializes
 * the application if no light service instance exists and hands a database helper to
 * DatabaseManager. On first start it also stores a language code taken from the default locale.
 * Each onResume calls initAllData, which picks the mesh, device and group tables for the stored
 * account, fills AppContext.meshMap and sets the current mesh before navigating, either at once or
 * after a 1000 ms delay.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DatabaseManager;
import com.tuya.smart.common.LocalStorageKeys;
import com.tuya.smart.common.MeshDataManager;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.Logger;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.UserBean;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.INeedLoginListener;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Locale;


public class LauncherActivity extends BaseActivity {

	private LitecrystalApplication mLitecrystalApplication;
	/**
	 * Set true only by the SDK need-login callback and never reset, so once set, every later
	 * resume of this instance routes to login.
	 */
	private boolean isNeedLogin = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.getMeshController().setState(2);
		super.onCreate(savedInstanceState);
		//when go into next Activity, status bar will have statusbar color not change
		StatusBarUtil.setStatusBarColor(this,getApplicationContext().getResources().getColor(
				R.color.main_item_content_color));
		//make statusbar will not appear to push content view
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//init the sdk ,here is to be done , connect telink.
		//and here is very important , if the AppContext not init, you should do here.
		mLitecrystalApplication = (LitecrystalApplication) this.getApplication();

		//before onCreate application ,you should create one service
		if(null == TelinkLightService.Instance()){
			// Runs only while the service has no instance, so relaunching the activity does not
			// initialize the application a second time.
			mLitecrystalApplication.doInit();
		}
		//here can use mLitecrystalApplication or AppContext.application ,because now they are same ,
		//if you has set the last intance
		//it will be conveniently next time
		AppContext.application = mLitecrystalApplication;
		//After the configuration is opened will be used when the DatabaseHelper OpenHelper object
		DatabaseManager.init(AppContext.createDatabaseHelper(getApplicationContext()));
		AppContext.getMeshController();
		AppContext.getUserDao();

		//---------------------------sysLanguage should be set when the APP first start--------------------------

		if(AppUtils.getIntPref(LocalStorageKeys.localDataKey,LocalStorageKeys.localTypeKey) == -1){//judge if app first start
			// Locale.toString gives values like "zh_CN", "en_US" or "nl_NL", tested by substring
			// in this order: "en_GB" stores 1 (english), "zh_TW" stores 3, and an unmatched one
			// such as "fr_FR" falls to 2 (chinese).
			String systemLanguage = Locale.getDefault().toString();
			if(systemLanguage.contains("zh_CN")){
				AppUtils.putIntPref(LocalStorageKeys.localDataKey,LocalStorageKeys.localTypeKey,2);
				PrefsStore.setSysLanguage("chinese");
			}else if(systemLanguage.contains("zh_TW")){
				AppUtils.putIntPref(LocalStorageKeys.localDataKey,LocalStorageKeys.localTypeKey,3);
				PrefsStore.setSysLanguage("hongkong");
			}else if(systemLanguage.contains("nl")){
				AppUtils.putIntPref(LocalStorageKeys.localDataKey,LocalStorageKeys.localTypeKey,4);
				PrefsStore.setSysLanguage("nederland");
			}else if(systemLanguage.contains("en")){
				AppUtils.putIntPref(LocalStorageKeys.localDataKey,LocalStorageKeys.localTypeKey,1);
				PrefsStore.setSysLanguage("english");
			}else {
				AppUtils.putIntPref(LocalStorageKeys.localDataKey,LocalStorageKeys.localTypeKey,2);
				PrefsStore.setSysLanguage("chinese");
			}
		}//judge if app first start

		Log.i("neu_data", "LauncherActivityCreate");
	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	//enter the main page of app
	private void enterMainPage() {
		// A second routing (a resume within the delay) finds the page already opened.
		if (isFinishing()) {
			return;
		}
		Intent it = new Intent(LauncherActivity.this, MainActivity.class);
        startActivity(it);
        finish();
    }

	//enter the login page of app
    private void enterLoginPage() {
    	Intent it = new Intent(LauncherActivity.this, LoginActivity.class);
        startActivity(it);
        finish();
    }

    //when in main page to init the mesh information
    private void initMesh(){
		//----open lamp default-----------------------
		Mesh fulife = AppContext.meshMap.get("Fulife");

		AppContext.getDeviceTable().setTableName(fulife.deviceTable);
		AppContext.getGroupTable().setTableName(fulife.groupTable);

		AppContext.getMeshController().setCurrentMesh(fulife);
		AppContext.getMeshController().setAlarms(DeviceDataJson.parseShortAlarms(fulife.mAlarmStr));
		AppContext.getMeshController().reloadDevices();
		AppContext.getMeshController().reloadGroups();
		//---------------------------------------------------

		ThreadPoolHelper.getDelayedExecutor().postDelayed(new Runnable() {
			@Override public void run() {
				enterMainPage();
			}
		},1000);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// The no-argument Handler binds to the looper of the calling thread, which is the main
		// thread in onResume, so runnables posted to it later run on the UI thread.
		if (AppContext.mainHandler == null) {
			AppContext.mainHandler = new Handler();
		}

		// Runs on every resume, so a resume during a pending delay can route twice; enterMainPage
		// returns early once the activity is finishing.
		initAllData();
	}

    private void initAllData() {
    	// An empty stored account means no account yet: the default mesh is inserted, the tables
    	// are pointed at the "Fulife" names and the account is stored, then initMesh opens the
    	// main page.
    	if(TextUtils.isEmpty(PrefsStore.getUserAccount())) {//init database
    		MeshDataManager.getInstance().insertDefaultMesh();
    		AppContext.getMeshDao().setTableName("DefaultMesh");
    		AppContext.getDeviceTable().setTableName(MeshTableManager.getInstance().deviceTableName("Fulife"));
    		AppContext.getGroupTable().setTableName(MeshTableManager.getInstance().groupTableName("Fulife"));

	    	// After this, later launches take the else branch, find a user whose account is
	    	// "MeshLamp" and follow the local path below instead of this one.
	    	PrefsStore.setUserAccount("MeshLamp");
	    	AppContext.getUserDao().updateRecentlyMesh("Fulife", "MeshLamp");

	    	AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
	    	Logger.infoWithTag("neu_data", ("1 --- name" + PrefsStore.getUserAccount()));
	    	initMesh();
    	}//init database



    	else {
    		//open lamp default
    		UserBean user = AppContext.getUserDao().queryUser(PrefsStore.getUserAccount());
    		// An account is stored but has no user row: the same default tables are used as on
    		// first run, but no default mesh is inserted and the account is left as is.
    		if (user == null) {
    			AppContext.getMeshDao().setTableName("DefaultMesh");
    			AppContext.getDeviceTable().setTableName(MeshTableManager.getInstance().deviceTableName("Fulife"));
    			AppContext.getGroupTable().setTableName(MeshTableManager.getInstance().groupTableName("Fulife"));
    			AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
    			Logger.infoWithTag("neu_data", ("2 --- name" + PrefsStore.getUserAccount()));
    			initMesh();
    		}else if (!TextUtils.isEmpty(user.account)) {
    			Logger.infoWithTag("neu_data", ("3 --- name" + PrefsStore.getUserAccount()));
    			// The local "MeshLamp" account needs no SDK login; meshes come from the user's own
    			// mesh table.
    			if (user.account.equals("MeshLamp")) {
					AppContext.getMeshDao().setTableName(user.meshTable);
					AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
					Mesh mesh = AppContext.meshMap.get(user.recentlyMesh);
					// Falls back to "Fulife" when the recent mesh is missing; if that is missing
					// too, reading mesh.deviceTable below throws.
					if (mesh == null) {
						mesh = AppContext.meshMap.get("Fulife");
					}

					AppContext.getMeshController().setCurrentMesh(mesh);

					AppContext.getDeviceTable().setTableName(mesh.deviceTable);
					AppContext.getGroupTable().setTableName(mesh.groupTable);
					AppContext.getMeshController().setAlarms(DeviceDataJson.parseShortAlarms(mesh.mAlarmStr));
					AppContext.getMeshController().reloadDevices();
					AppContext.getMeshController().reloadGroups();
					// With a service instance the main page opens at once; otherwise it opens 1000
					// ms later on the main handler.
					if(TelinkLightService.Instance() != null) {
						enterMainPage();
					}else {
						AppContext.mainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {

								enterMainPage();
							}
						}, 1000);
					}
				}//close lamp default
				else{
					//-----open TuyaSdk----------------------------------------

					TuyaSdk.setOnNeedLoginListener(new INeedLoginListener(){
						@Override
						public void onNeedLogin(Context context) {

							isNeedLogin = true;

						}
					});

					if(isNeedLogin){enterLoginPage();}
					else if (TuyaUser.getUserInstance().isLogin()) {
						if(TelinkLightService.Instance() != null) {
							enterMainPage();
						}else {
							AppContext.getMeshDao().setTableName(user.meshTable);
							AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
							Mesh mesh = AppContext.meshMap.get(user.recentlyMesh);

							if (mesh == null) {
								mesh = AppContext.meshMap.get("Fulife");
							}

							AppContext.getMeshController().setCurrentMesh(mesh);
							AppContext.getDeviceTable().setTableName(mesh.deviceTable);
							AppContext.getGroupTable().setTableName(mesh.groupTable);
							AppContext.getMeshController().setAlarms(DeviceDataJson.parseShortAlarms(mesh.mAlarmStr));

							// Every mesh except one named "light" gets a TuyaBlueMesh instance
							// built from its netId; for "light", AppContext.blueMesh keeps its
							// earlier value.
							if(!"light".equals(mesh.name)) {
								AppContext.blueMesh = TuyaBlueMesh.newBlueMeshInstance(mesh.netId);
							}
							AppContext.getMeshController().reloadDevices();
							AppContext.getMeshController().reloadGroups();

							AppContext.mainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									enterMainPage();
								}
							}, 1000);
						}
					} else {
						// The SDK reports no logged-in user and no need-login callback has
						// arrived, so the user must sign in.
						enterLoginPage();
					}//close TuyaSdk
				}
			}
		}
    }
}
