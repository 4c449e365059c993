/*
 * Singleton bridge between the game and the QuickGameManager channel SDK. Init loads GameInfo,
 * opens storage keyed by the package name plus appId, and queries the channel config. Only a
 * result code of 0 goes on to initialize the channel SDK. The channel SDK's callback sends login
 * and logout results to the listeners that login() and logout() last stored.
 * SetQueryChannelConfigResult fills the app language, cpInfo and the product map from the config
 * response. Payment, role reporting, the version check and lifecycle calls are forwarded using
 * Utils.context.
 */
package ft.xwlw.sdk;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.eldedex.game.QuickGameManager;
import com.eldedex.game.bean.QGOrderInfo;
import com.eldedex.game.bean.QGRoleInfo;
import com.eldedex.game.bean.QGUserData;
import com.eldedex.game.model.QGUserHolder;
import com.theageofmagic.enand.R;

import ft.game.net.HttpClient;
import ft.game.net.MyCB;
import ft.game.net.MyRequest;
import ft.xwlw.net.message.KVPair;
import ft.xwlw.net.message.PayProductInfo;
import ft.xwlw.net.message.QueryChannelConfigResponse;
import ft.xwlw.wrapper.DataStorage;
import ft.xwlw.wrapper.view.WebPage;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInstance {
	private static final String TAG = "SDKInstance";
	/**
	 * volatile makes the double-checked locking publish a fully constructed instance to other
	 * threads.
	 */
	private static volatile SDKInstance instance = null;
	public static SDKInstance getInstance() {
		if (instance == null) {
			synchronized (SDKInstance.class) {
				if (instance == null) {
					instance = new SDKInstance();
				}
			}
		}
		return instance;
	}

	public static DataStorage storage = new DataStorage();
	/**
	 * Static, so every caller shares one GameInfo. Its fields stay unset until Init calls onInit.
	 */
	public static GameInfo gameInfo = new GameInfo();

	public JSONObject checkVersionBody;
	/**
	 * Null until SetQueryChannelConfigResult swaps in a new table.
	 */
	public Hashtable<String, String> cpInfo;
	/**
	 * Keyed by product id, so a later product with the same id replaces the earlier one.
	 */
	private final HashMap<String, PayProductInfo> mProductMaps = new HashMap<String, PayProductInfo>();

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void Init(MyCB.InitSdkCallback callback) {
		gameInfo.onInit();
		// With package "com.a.b" and appId "123" the storage key is "com.a.b123". This depends on
		// onInit having loaded appId on the line above.
		storage.init(Utils.context.getPackageName() + gameInfo.appId);
		// Any nonzero code shows a confirm dialog. Once the user confirms, callback.failed runs
		// and no retry is made.
		MyRequest.create().queryChannelConfig((code) -> {
			if (code == 0) {
				initSdk(callback);
				return;
			}
			Utils.Confirm(String.format(Utils.Str(R.string.get_game_version_fail), "channel invalid code:" + code),
					() -> {
                        callback.failed();
					});
		});

	}

	private void initSdk(MyCB.InitSdkCallback callback) {
		// On failure a dialog is shown, and confirming it calls initSdk again, with no retry
		// limit. callback.success runs only after an init succeeds.
		QuickGameManager.getInstance().init(Utils.context, Utils.Str(R.string.quick_product_code), new QuickGameManager.SDKCallback() {
			@Override
			public void onInitFinished(boolean success, String productCode) {
				if (success) {
					callback.success();
				} else {
					if (productCode != null) {
						Utils.Confirm("init quick sdk failed" + "(" + productCode + ")",
								() -> {
									initSdk(callback);
								});
					} else {
						Utils.Confirm("init quick sdk failed",
								() -> {
									initSdk(callback);
								});
					}
				}
			}

			@Override
			public void onLoginFinished(QGUserData data, QGUserHolder holder) {
				// State 1 is success, 2 is cancel and 3 is failure. Cancel also reaches the
				// listener as onLoginFailed. Any other code is ignored, and no listener is called.
				if (holder.getStateCode() == 1) {
					String uid = data.getUid();
					String token = data.getToken();
					// A login result that arrives before any login() call finds no listener and is
					// dropped.
					if (loginListener != null) {
						loginListener.onLoginSucceed(uid, token);
					}
				} else if (holder.getStateCode() == 2) {
					Log.d(TAG, "login cancel");
					if (loginListener != null) {
						loginListener.onLoginFailed("login failed");
					}
				} else if (holder.getStateCode() == 3) {
					Log.d(TAG, "login failed");
					if (loginListener != null) {
						loginListener.onLoginFailed("login failed" + "(" + holder.getMsg() + ")");
					}
				}
			}

			@Override
			public void onLogout() {
				if (logoutListener != null) {
					logoutListener.success();
				}
			}

			@Override
			public void onGooglePlaySub(String appsku, String ggsku, boolean paySuccess, boolean isExternal) {

			}
		});

	}

	/**
	 * Every list must be non-null. Each app_langs key goes to setAppLang, so the last one wins. Later
	 * duplicate keys overwrite earlier ones, and a null key or value makes Hashtable throw
	 * NullPointerException.
	 */
	public void SetQueryChannelConfigResult(QueryChannelConfigResponse response) {


		List<KVPair> appLangs = response.body().app_langs;

		for (int i = 0; i < appLangs.size(); i++) {
            setAppLang(appLangs.get(i).key);
		}

		List<KVPair> pairs = response.body().channel_params;

		Hashtable<String, String> table = new Hashtable<String, String>();
		for (int i = 0; i < pairs.size(); i++) {
			KVPair pair = pairs.get(i);
			table.put(pair.key, pair.value);
		}
		SDKInstance.getInstance().cpInfo = table;

        // The map is cleared so products from an earlier response do not remain. cpInfo is
        // replaced by a new table rather than cleared.
        mProductMaps.clear();
        List<PayProductInfo> products = response.body().channel_products;
        for (int i = 0; i < products.size(); i++) {
            PayProductInfo product = products.get(i);
            mProductMaps.put(product.id, product);
        }
	}

	/**
	 * Both vipLevel and jsonContent are required. A missing key makes getString throw, the
	 * exception is only printed, and only vipLevel is logged.
	 */
	public void vipLevel(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String vipLevel = jsonObject.getString("vipLevel");
			String jsonContent = jsonObject.getString("jsonContent");
			Log.d(TAG, "vipLevel:" + vipLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as vipLevel. Both keys are required, and only level is logged.
	 */
	public void level(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			String level = jsonObject.getString("level");
			String jsonContent = jsonObject.getString("jsonContent");
			Log.d(TAG, "level:" + level);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public void setAppLang(String app_lang)
    {
        gameInfo.setAppLang(app_lang);
    }


	/**
	 * Each login or logout call replaces the stored listener, so only the most recent one receives
	 * results.
	 */
	private MyCB.LoginListener loginListener;
	private MyCB.LogoutListener logoutListener;
	/**
	 * Replaced on each pay call. The payment callbacks themselves use the listener captured from
	 * pay's argument.
	 */
	public MyCB.PayListener payCallBack;

		public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
			QuickGameManager.getInstance().onActivityResult(requestCode, resultCode, resultData);
		}
		public void onDestroy(){
		QuickGameManager.getInstance().onDestroy(Utils.context);
        }

		/**
		 * The id comes from the channel SDK, not from MyDevice's ANDROID_ID, which GameInfo sends
		 * in getDeviceJson.
		 */
		public String getDeviceId() {
			return QuickGameManager.getInstance().getDeviceId(Utils.context);
		}

	public String getModel() {
		return MyDevice.getModel();
	}

	public String getIdfa() {
		return MyDevice.getIdfa();
	}

		/**
		 * Role info is submitted on every call. An Adjust event is tracked only for dataType
		 * "createRole" or "roleUp", and a null dataType throws NullPointerException.
		 */
		public void submitRoleData(String roleId,String roleName,String userLevel,String serverId,String serverName,String vipLevel,String dataType) {

			QGRoleInfo roleInfo = new QGRoleInfo();
			roleInfo.setRoleId(roleId);
			roleInfo.setServerId(serverId);
			roleInfo.setRoleName(roleName);
			roleInfo.setRoleLevel(userLevel);
			roleInfo.setServerName(serverName);
			roleInfo.setVipLevel(vipLevel);
			QuickGameManager.getInstance().submitRoleInfo(roleInfo);
			if (dataType.equals("createRole")) {
				QuickGameManager.getInstance().trackAdjustEvent(Utils.context.getString(R.string.adjust_token_create_role));
			} else if (dataType.equals("roleUp")) {
				QuickGameManager.getInstance().trackAdjustEvent(Utils.context.getString(R.string.adjust_token_lv_up));
			}
		}


		/**
		 * The URL is passed to the WebPage activity as the "param" extra.
		 */
		public void openUrl(String url) {
		Intent intent = new Intent();
		intent.putExtra("param", url);
		intent.setClass(Utils.context, WebPage.class);
		Utils.context.startActivity(intent);
    }

  public void openBrowser(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
    // The chooser lets the user pick which app handles the ACTION_VIEW intent.
    Utils.context.startActivity(Intent.createChooser(intent, "Please select a browser"));
    }


		public  void checkVersion(  MyCB.CheckVersionListener listener) {

			// The network call runs on a background thread, and the listener is invoked on the UI
			// thread. On failure the listener receives null.
			new Thread() {
				@Override
				public void run() {
					// A JSONException leaves data_json partly filled, and the request is still
					// sent.
					JSONObject data_json = new JSONObject();
					try {
						data_json.put( "device_info", gameInfo.getDeviceJson());
						data_json.put( "version_info", gameInfo.getVersionJson());
						data_json.put( "auth_key", MyRequest.create().getAuthKey());
						Log.i( TAG, data_json.toString() );
					}catch  (JSONException e) {
						e.printStackTrace();
					}

					// An enterUrl of base posts to base/entry/check_version.do.
					JSONObject result = HttpClient.post( gameInfo.enterUrl+ "/entry/check_version.do", data_json.toString());
					if (result == null) {
						Log.e( TAG, "checkVersion load error: " + gameInfo.enterUrl + "/entry/check_version.do" + data_json.toString());
					} else {
						Log.w(TAG, "checkVersion load success: " + result.toString());
					}
					Utils.context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onResult(result);
						}
					});
				}
			}.start();
		}
		public void login(MyCB.LoginListener listener) {
			this.loginListener = listener;
			QuickGameManager.getInstance().login(Utils.context);
		}
		public void logout(MyCB.LogoutListener listener) {
			this.logoutListener = listener;
			QuickGameManager.getInstance().logout(Utils.context);
		}


		/**
		 * All eleven keys are required. A parse error or missing key prints the trace and returns
		 * without calling the listener. A non-numeric price throws NumberFormatException, which is
		 * not caught here.
		 */
		public void pay(String json, MyCB.PayListener listener) {
			payCallBack = listener;
			try {
				JSONObject jsonObject = new JSONObject(json);
				String productId = jsonObject.getString("productId");
				String productName = jsonObject.getString("productName");
				String price = jsonObject.getString("price");
				String orderId = jsonObject.getString("orderID");
				String roleId = jsonObject.getString("roleId");
				String roleName = jsonObject.getString("roleName");
				String serverId = jsonObject.getString("serverId");
				String serverName = jsonObject.getString("serverName");
				String userLevel = jsonObject.getString("userLevel");
				String vipLevel = jsonObject.getString("vipLevel");
				String partyName = jsonObject.getString("partyName");

				QGOrderInfo orderInfo = new QGOrderInfo();
				orderInfo.setProductOrderId(orderId);
				orderInfo.setGoodsId(productId);
				orderInfo.setOrderSubject(productName);
				// A price of "4.99" becomes 4.99. The currency is always USD, and orderId is sent
				// both as the order id and as the extras.
				orderInfo.setAmount(Double.parseDouble(price));
				orderInfo.setSuggestCurrency("USD");
				orderInfo.setExtrasParams(orderId);

				QGRoleInfo roleInfo = new QGRoleInfo();
				roleInfo.setRoleId(roleId);
				roleInfo.setRoleName(roleName);
				roleInfo.setRoleLevel(userLevel);
				roleInfo.setServerId(serverId);
				roleInfo.setServerName(serverName);
				QuickGameManager.getInstance().pay(Utils.context, orderInfo, roleInfo, new QuickGameManager.QGPaymentCallback() {
					@Override
					public void onPaySuccess(String proName, String productId, String price, String orderId) {
						if (listener != null) {
							listener.onPaySucceed();
						}
					}

					@Override
					public void onPayFailed(String proName, String productId, String msg) {
						if (listener != null) {
							listener.onPayFailed(msg);
						}
					}

					@Override
					public void onPayCancel(String proName, String productId, String msg) {
						if (listener != null) {
							listener.onPayCanceled();
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}


		}

	/**
	 * Both analytics overloads do nothing.
	 */
	public void analytics(String eventName) {

	}

	public void analytics(String eventName, Hashtable<String, Object> dict) {

	}

	/**
	 * The lifecycle methods forward to QuickGameManager and belong in the matching Activity
	 * callbacks.
	 */
	public void onStart() {
		QuickGameManager.getInstance().onStart(Utils.context);
	}

	public void onResume() {
		QuickGameManager.getInstance().onResume(Utils.context);
	}

	public void onPause() {
		QuickGameManager.getInstance().onPause(Utils.context);
	}

	public void onStop() {
		QuickGameManager.getInstance().onStop(Utils.context);
	}
    public void onCreate() {
		QuickGameManager.getInstance().onCreate(Utils.context);
    }
}
