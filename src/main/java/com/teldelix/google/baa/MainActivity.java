/*
 * Bridges a Unity game to the Nortalio SDK. Unity calls the public methods such as Login,
 * PurchaseGoods and CustomCall, which store their arguments in fields and post a message code to
 * sdkHandler. sdkHandler then runs the matching M-method, which reads those fields and calls
 * GBSdkAPI. SDK results come back through mGbCallback and go to Unity via SendMsgToUnity as one
 * separator-joined string. Because the fields are shared, each caller must set them before
 * posting, and a later call overwrites them.
 */
package com.teldelix.google.baa;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.nortalio.sdk.callback.IGBCallback;
import com.nortalio.sdk.callback.InitResult;
import com.nortalio.sdk.callback.LoginResult;
import com.nortalio.sdk.callback.PayResult;
import com.nortalio.sdk.callback.Result;
import com.nortalio.sdk.core.GBSdkAPI;
import com.nortalio.sdk.data.GBStatisticsParames;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {
	private static final String clientID     = "YOUR_CLIENT_ID";
	private static final String clientSecret = "YOUR_CLIENT_SECRET";
	private static final String gameCode     = "BAA";
	private static final String payKey       = "YOUR_PAY_PUBLIC_KEY";

	private GBSdkAPI gbSdkAPI;
	private Context mContext;

	private String mOrderID;
	private String mSDKGoodsID;
	private String mGoodsID;
	private String mGoodsName;
	private int    mAmount;

	private String mServerID;
	private String mUserId;
	private String mUserName;
	private int    mUserLV;
	private int    mUserLVBefore;
	private String mExtra;

	private String mServerName;
	private String mTime;

	private String mAlertTips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = this;

		gbSdkAPI = GBSdkAPI.getInstance();
		gbSdkAPI.registeredCallback(mGbCallback);
		// The callback is registered before init, so the INIT response can reach mGbCallback;
		// onDestroy unregisters it.
		gbSdkAPI.init(this, clientID, clientSecret, gameCode, payKey, 0);

		String[] permissions = new String[] {
				"android.permission.READ_EXTERNAL_STORAGE",
				"android.permission.WRITE_EXTERNAL_STORAGE"
		};
		String msg = "必要權限：\n【儲存裝置】僅⽤於存載遊戲資源，確保更新資源成功存載⾄⼿機客⼾端。";
		gbSdkAPI.applySelfPermission(this, permissions, msg);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gbSdkAPI.unregisteredCallback(mGbCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
		gbSdkAPI.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		gbSdkAPI.onPause(this);
	}

	/**
	 * Created as the activity is constructed, so it runs messages on that thread's looper. Codes 0
	 * to 7 map to the M-methods and -1 to gameExit; any other code is ignored.
	 */
	Handler sdkHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MInit();
				break;
			case 1:
				MLogin();
				break;
			case 2:
				MLogout();
				break;
			case 3:
				MPurchaseGoods();
				break;
			case 4:
				MCreateRole();
				break;
			case 5:
				MEnterServer();
				break;
			case 6:
				MLevelUp();
				break;
			case 7:
				MBuildingLevelUp();
				break;
			case -1:
				gameExit();
				break;
			}
		};
	};

	public void MInit()
	{
		Log.v("Unity", "SDK Init OK!");
	}
	
	public void MLogin()
	{
		gbSdkAPI.login();
	}
	
	public void MLogout()
	{
		gbSdkAPI.logout();
	}
	
	PayResult mPayResult;
	/**
	 * Built from the fields PurchaseGoods set just before posting code 3; roleLevel is always sent
	 * as "1".
	 */
	public void MPurchaseGoods()
	{
		Bundle bundle = new Bundle();
		bundle.putInt    ("amount",      mAmount);
		bundle.putString ("serverId",    mServerID);
		bundle.putString ("roleName",    mUserName);
		bundle.putString ("roleLevel",   "1");
		bundle.putBoolean("debug_mode",  false);
		bundle.putString ("sku",         mSDKGoodsID);
		bundle.putString ("productName", mGoodsName);
		bundle.putString ("orderNumber", mOrderID);
		bundle.putString ("payextinfo",  mExtra);
		gbSdkAPI.pay(bundle);
	}
	
	public void MCreateRole()
	{
		Log.v("Unity", "MCreateRole");
		gbSdkAPI.logCreateRoleEvent();
	}
	
	public void MEnterServer()
	{
		Log.v("Unity", "MEnterServer");
		TjEnterGame();
	}
	
	public void MLevelUp()
	{
		Log.v("Unity", "MLevelUp");
		// Each threshold fires only when it is crossed: before 6 and now 11 logs both "7" and
		// "10", before 7 and now 8 logs neither, before 6 and now 8 logs only "7".
		if (mUserLVBefore < 7 && mUserLV >= 7)
			gbSdkAPI.logAchievedLevelEvent("7");
		if (mUserLVBefore < 10 && mUserLV >= 10)
			gbSdkAPI.logAchievedLevelEvent("10");
    }
	
	public void MBuildingLevelUp()
	{
		Log.v("Unity", "MBuildingLevelUp");
	}
	
	IGBCallback mGbCallback =  new IGBCallback() {
		@Override
		public void onResponse(Result result) {
			// Result types not listed here are ignored; INIT only logs on success.
			switch (result.getType()) {
			case INIT:
				InitResult initResult = (InitResult)result;
				if (initResult.getCode() == 0)
					Log.v("Unity", initResult.toString());
				break;
			case LOGIN:
				LoginResult loginResult = (LoginResult)result;
				if (loginResult.getCode() == 0)
				{
					String token  = loginResult.getToken();
					String userId = loginResult.getUserId();
					
					SendMsgToUnity("LoginCallback", token, userId);
				}
				else
				{
					Log.v("Unity", loginResult.toString());
				}
				break;
			case PAY:
				// Reads the SDK's shared PayResult instance instead of the passed result; code 0
				// reports "0" to Unity, any other code reports "1".
				mPayResult = PayResult.getInstance();
				if (mPayResult.getCode() == 0)
				{
					SendMsgToUnity("PurchaseCallback", "0");
				}
				else
				{
					Log.v("Unity", mPayResult.toString());
					SendMsgToUnity("PurchaseCallback", "1");
				}
				break;
			case LOGOUT:
				Log.v("Unity", result.toString());
				SendMsgToUnity("LogoutCallback");
				break;
			}
		};

		@Override
		public void onError(Exception e) {
			Log.v("Unity", "mGbCallback error e = " + e.toString());
		};
	};
	
	// Unity Call
	public void Init(String arg[], String errInfo)
	{
		sdkHandler.sendEmptyMessage(0);
	}
	
	public void Login(String arg[], String errInfo)
	{
		sdkHandler.sendEmptyMessage(1);
	};

	public void Logout(String arg[], String errInfo)
	{
		sdkHandler.sendEmptyMessage(2);
	};

	/**
	 * arg must hold at least 8 entries, and arg[4] must parse as an int or Integer.parseInt throws
	 * before anything is posted.
	 */
	public void PurchaseGoods(String arg[], String errInfo)
	{
		mOrderID       = arg[0];
		mSDKGoodsID    = arg[1];
		mGoodsID       = arg[2];
		mGoodsName     = arg[3];
		mAmount        = Integer.parseInt(arg[4]);
		mUserId        = arg[5];
		mUserName      = arg[6];
		mServerID      = arg[7];
		// For server "s1", user "u9", goods "g2" and order "o5", this gives "s1|u9|g2|o5".
		mExtra         = String.format("%s|%s|%s|%s", mServerID, mUserId, mGoodsID, mOrderID);
		Log.v("Unity", "in sdk extra = " + mExtra);
		
		sdkHandler.sendEmptyMessage(3);
	}

	public void CustomCall(String arg[], String errInfo)
	{
		// Every branch reads arg[1] to arg[6], and LevelUp also reads arg[7] as the previous
		// level; an unknown sub-function name posts nothing.
		String subFuncName = arg[0];
		if (subFuncName.equals("CreateRole"))
		{
			mUserId     = arg[1];
			mUserName   = arg[2];
			mUserLV     = Integer.parseInt(arg[3]);
			mServerID   = arg[4];
			mServerName = arg[5];
			mTime       = arg[6];
			sdkHandler.sendEmptyMessage(4);
		}
		else if (subFuncName.equals("EnterServer"))
		{
			mUserId     = arg[1];
			mUserName   = arg[2];
			mUserLV     = Integer.parseInt(arg[3]);
			mServerID   = arg[4];
			mServerName = arg[5];
			mTime       = arg[6];
			sdkHandler.sendEmptyMessage(5);
		}
		else if (subFuncName.equals("LevelUp"))
		{
			mUserId       = arg[1];
			mUserName     = arg[2];
			mUserLV       = Integer.parseInt(arg[3]);
			mServerID     = arg[4];
			mServerName   = arg[5];
			mTime         = arg[6];
			mUserLVBefore = Integer.parseInt(arg[7]);
			sdkHandler.sendEmptyMessage(6);
		}
		else if (subFuncName.equals("BuildingLevelUp"))
		{
			mUserId     = arg[1];
			mUserName   = arg[2];
			mUserLV     = Integer.parseInt(arg[3]);
			mServerID   = arg[4];
			mServerName = arg[5];
			mTime       = arg[6];
			sdkHandler.sendEmptyMessage(7);
		}
	}
	
	private void TjEnterGame()
	{
		GBStatisticsParames params = new GBStatisticsParames();
		params.setRoleName(mUserName);
		params.setRoleId(mUserId);
		params.setServerId(mServerID);
		params.setRoleLevel(String.valueOf(mUserLV));
		gbSdkAPI.doEnterGame(params);
		Log.v("Unity", "TjEnterGame end!");
	}
	
	/**
	 * Returns "mac|ip". The IP part stays empty when the connection reports 0, and both parts are
	 * empty if no WifiManager is found, giving "|".
	 */
	public String QueryMacIpAddress()
	{
		String sMac = "";
		String sIP = "";
		WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr != null)
		{
			WifiInfo wi = wifiMgr.getConnectionInfo();
			sMac =  wi.getMacAddress();
			int intip = wi.getIpAddress();
			if (intip != 0)
			{
				sIP = int2ip(intip); 
			}
		}
		return sMac + "|" + sIP;
	}
	
	/**
	 * Takes the low byte first: 0x0100A8C0 becomes 192.168.0.1. The int is sign-extended to long,
	 * but masking each shift with 0xFF still yields the right octet.
	 */
	private String int2ip(long ipInt)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
	
	Handler keyDownHandler = new Handler(){
		public void handleMessage(Message msg) {
		}
	};
	public void BackKeyDown()
	{
		keyDownHandler.sendEmptyMessage(0);
	}

	Handler alertHandler = new Handler() {
		// Builds the dialog on the handler's looper thread, using the tip stored by
		// ShowKeyBackAlert just before posting.
		public void handleMessage(Message msg) {
			AlertDialog.Builder build = new AlertDialog.Builder(mContext);
			build.setTitle("提示");
			build.setMessage(mAlertTips);
			build.setPositiveButton("確定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// With one empty argument, Unity receives "KeyBackConfirm卍".
					SendMsgToUnity("KeyBackConfirm", "");
				}
			});
			build.setNegativeButton("取消", null);
			build.show();
		};
	};
	public void ShowKeyBackAlert(String tip)
	{
		mAlertTips = tip;
		alertHandler.sendEmptyMessage(0);
	}
	
	public void ExitGame()
	{
		sdkHandler.sendEmptyMessage(-1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// Only the first Back press, with repeat count 0, opens the SDK exit dialog and is
		// consumed; held-key repeats and other keys go to the default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
			gbSdkAPI.showExitDialog(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	};
	
    private void gameExit()
    {
		Log.v("Unity", "gameExit");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("英雄，這世界還是需要您！");
		// The leave button runs this activity's onDestroy, which unregisters the SDK callback,
		// then finishes; cancel only dismisses.
		builder.setPositiveButton("離開", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onDestroy();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		Dialog dialog = builder.create();
		dialog.show();
    }
	
	private void SendMsgToUnity(String funcName, String ...arg)
	{
		// Arguments are appended with the 卍 separator: ("LoginCallback", "tok", "42") gives
		// "LoginCallback卍tok卍42", and with no arguments only the name is sent.
		String msg = funcName;
		for (String s : arg)
			msg += "卍" + s;
		// Delivered to the Receive method of the Unity object named GameManager.
		UnityPlayer.UnitySendMessage("GameManager", "Receive", msg);
	}
}
