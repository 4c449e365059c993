/*
 * Hosts the game by showing a splash and then walking a startup chain in order: SDK init, version
 * check, native engine setup, resource update and game start. Each step starts from the previous
 * step's callback, mostly behind a network check. Most failures show a confirm dialog whose action
 * retries the same step. checkVersion stores the patch URL that later steps read, and checkUpdate
 * lets the running game either confirm its version or rebuild the engine for a new patch URL.
 * Lifecycle events go to SDKInstance and, once it exists, the native engine.
 */
package ft.xwlw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.theageofmagic.enand.R;

import ft.game.net.MyCB;
import ft.xwlw.res.RESManager;
import ft.xwlw.sdk.SDKInstance;
import ft.xwlw.sdk.Splash;
import ft.xwlw.sdk.Utils;
import ft.xwlw.wrapper.GameExt;
import ft.xwlw.wrapper.PlayVideoWrapper;
import ft.xwlw.wrapper.view.ScreenListener;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    public EgretNativeAndroid nativeAndroid;
    private GameExt gameExt;
    /**
     * Keeps the keep-screen-on flag from being added a second time when restart runs onCreate
     * again.
     */
    private boolean keepScreenOnSet;
    private ScreenListener screenListener;

    /**
     * outPath becomes the engine's preload path in checkStartGame, and mainName is appended to it
     * in getMainFile.
     */
    public RESManager resManager =new RESManager();
    public String downloadURL = "";
    /**
     * Stays null until checkVersion succeeds; it then feeds resManager.onInit and
     * nativeAndroid.initialize, and checkUpdate compares against it.
     */
    private String bigPatcherURL = null;
    public Splash splash;
    public boolean resumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.context=this;
        Utils.SetHideVirtualKey(getWindow());

        // 设置屏幕常亮
        if ( !keepScreenOnSet ) {
            keepScreenOnSet = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Index 1 is the default splash until the version check picks another one.
        setSplash(1);

        screenListener = new ScreenListener();
        screenListener.startListener();
        // Created here but bound to the engine only in initNative, after the version check.
        gameExt=new GameExt();

        // 初始化SDKInstance
        SDKInstance.getInstance().onCreate();
        // 初始化SDK
        initSDK();
    }

    /**
     * Reuses a single Splash across calls, so later calls switch the image shown by the same
     * splash.
     */
    private void setSplash(int index) {
        Log.d(TAG, "setSplash("+index+")");
        if (splash == null) {
            splash = new Splash();
        }
        splash.show(this, index);
    }

    // 初始化SDK
    private void initSDK() {
        Log.i(TAG, "initSDK");
        Utils.CheckNetState(()->{
            SDKInstance.getInstance().Init(
                    new MyCB.InitSdkCallback() {
                        @Override
                        public void success() {
                            checkVersion();
                        }
                        @Override
                        public void failed() {
                            // Retrying from failed makes SDK init repeat with no limit, each time
                            // behind a fresh network check.
                            initSDK();
                        }
                    }
            );
        });
    }

    private void checkVersion() {
        Log.i(TAG, "checkVersion");
        Utils.CheckNetState(()-> {
            SDKInstance.getInstance().checkVersion((JSONObject body) -> {
                try {
                    // Only retcode 0 continues the chain; any other code shows the code and
                    // retries the version check on confirm.
                    if( body.getInt("retcode")==0 ){
                        JSONObject obj = body.getJSONObject("body");
                        SDKInstance.getInstance().checkVersionBody = obj;
                        int index = 1;
                        downloadURL = Utils.GetJsonValue(obj, "download_url");
                        // download_url is itself a JSON string whose splash field picks the image;
                        // {"splash":2} shows splash 2, and an empty value keeps index 1.
                        if( !downloadURL.isEmpty() ){
                            JSONObject jsonObject = new JSONObject(Utils.GetJsonValue(obj, "download_url"));
                            index = SDKInstance.gameInfo.getJsonValueInt(jsonObject,"splash");
                        }
                        setSplash(index);
                        bigPatcherURL = Utils.GetJsonValue(obj, "big_patcher_url");
                        Log.i(TAG,"big_patcher_url:"+bigPatcherURL);
                        initNative();
                    }else {
                        Utils.Confirm(String.format(getString(R.string.get_game_version_fail),"api invalid code:"+body.getInt("retcode")),()->{
                            checkVersion();
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Utils.Confirm(String.format(getString(R.string.get_game_version_fail),"invalid download_url format"),()->{
                        checkVersion();
                    });
                }
            });
        });
    }

    /**
     * Tears down any previous engine first, so checkUpdate can run this again with a new patch
     * URL.
     */
    private void initNative(){
        if(nativeAndroid!=null){
            try {
                nativeAndroid.exitGame();
            }catch (Exception e){

            }
        }
        // 初始化navtive
        nativeAndroid = new EgretNativeAndroid(this);
        // Without GLES 2.0 it returns before the resource update, so the splash stays and the game
        // never starts.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.", Toast.LENGTH_LONG).show();
            return;
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = false;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // 初始化 与game交互接口
        gameExt.init(nativeAndroid);
        Utils.CheckNetState(()-> {
            checkStartGame();
        });
    }

    private void checkStartGame() {
        Log.i(TAG,"checkStartGame");
        // The listener is registered in onInit and preloadPath is copied from resManager.outPath
        // before onStart runs the update.
        resManager.onInit(bigPatcherURL, new MyCB.RESProgressListener() {
            @Override
            public void onProgress(int type, int download, int total) {
                Log.d(TAG, " appUdate onProgress"+type+": "+download+"/"+total);
                if(splash!=null){
                splash.onProgress(type, download, total);
                }
            }
            @Override
            public void onResult(int code) {
                Log.d(TAG, " appUdate onResult: "+ code);
                // Every result code, failure included, goes on to start the game.
                splash.setUpdateFinish();
                startGame();
            }
        });
        nativeAndroid.config.preloadPath=resManager.outPath;
        resManager.onStart();
    }

    private void startGame() {
        Log.d(TAG, "startGame: "+this.bigPatcherURL);
        // 初始化
        if (nativeAndroid.initialize(this.bigPatcherURL)) {
            Log.i(TAG, "initialize succeed ");
        } else {
            Utils.Confirm(Utils.Str(R.string.start_failed),()->{
                startGame();
            });
            return;
        }
        // Swaps the content view to the engine's root, then puts the splash back on top of it.
        setContentView(nativeAndroid.getRootFrameLayout());
        splash.addToContainer(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKInstance.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TAG,"onResume");
        super.onResume();
        resumed = true;
        // nativeAndroid is null until initNative runs, so pause and resume skip the engine before
        // then.
        if(nativeAndroid!=null) {
            nativeAndroid.resume();
        }
        Utils.SetHideVirtualKey(getWindow());
        SDKInstance.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        if(nativeAndroid!=null){
            nativeAndroid.pause();
        }
        PlayVideoWrapper.pause();
        SDKInstance.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKInstance.getInstance().onStop();
    }

    public void exitGame() {
        try {
            if(nativeAndroid!=null){
                nativeAndroid.exitGame();
            }
        }catch (Exception e){
            Log.e(TAG,"",e);
        }
        try{
            finish();
        }catch (Exception e){
            Log.e(TAG,"",e);
        }
        // Ends the process after finish so no background thread or SDK state survives.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(screenListener!= null){
            screenListener.unregisterListener();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SDKInstance.getInstance().onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed; the game exits only when the user confirms, and "no"
        // just closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                new AlertDialog.Builder(getWindow().getContext()).setTitle(getString(R.string.system_prompt)).setMessage(getString(R.string.game_exit_prompt)).setPositiveButton(getString(com.eldedex.game.R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitGame();
                    }
                }).setNegativeButton(getString(com.eldedex.game.R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "", e);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reruns the startup chain from onCreate. The old screen listener is unregistered first
     * because onCreate creates and starts a new one.
     */
    public void restart(){
        try {
            if(nativeAndroid!=null) {
                nativeAndroid.exitGame();
            }
        }catch (Exception e){
            Log.e(TAG,"",e);
        }
        screenListener.unregisterListener();
        onCreate(null);
    }

    public void checkUpdate(String message)
    {
        // The retry passes the same message again, so an empty message prompts once more on each
        // confirm.
        if( message.isEmpty() ) {
            Utils.Confirm(String.format(getString(R.string.get_game_version_fail),"checkUpdate message is empty"),()->{
                checkUpdate(message);
            });
            return;
        }

        try {
            JSONObject json = new JSONObject(message);
            if( json.getInt("retcode")==0 ){
                JSONObject obj = json.getJSONObject("body");

                String bigPatcherURL = Utils.GetJsonValue(obj, "big_patcher_url");
                // Same URL as startup: the game is told via sendToJS_versionResult and the stored
                // version numbers are updated. A different URL is stored, the splash resets to 1
                // and initNative rebuilds the engine, which runs the resource update and game
                // start again.
                if( this.bigPatcherURL.equals(bigPatcherURL) ) {
                    Log.d(TAG,"checkUpdate success");
                    nativeAndroid.callExternalInterface("sendToJS_versionResult","");

                    SDKInstance.gameInfo.majorVersion = Short.parseShort(Utils.GetJsonValue(obj,"major_version"));
                    SDKInstance.gameInfo.minorVersion = Short.parseShort(Utils.GetJsonValue(obj,"minor_version"));
                    SDKInstance.gameInfo.revisionVersion = Short.parseShort(Utils.GetJsonValue(obj,"revision_version"));
                }else{
                    Log.d(TAG,"checkUpdate restart: "+bigPatcherURL);
                    Log.d(TAG,"channel: "+Utils.GetJsonValue(obj,"channel")+"/"+SDKInstance.gameInfo.channel);
                    this.bigPatcherURL = bigPatcherURL;
                    setSplash(1);
                    initNative();
                }
            }else{
                Utils.Confirm(String.format(getString(R.string.get_game_version_fail),"checkUpdate message invalid retcode:"+json.getInt("retcode")),()->{
                    checkUpdate(message);
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Utils.Confirm(String.format(getString(R.string.get_game_version_fail),"checkUpdate failed"),()->{
                checkUpdate(message);
            });
        }
    }

    /**
     * Posts to the UI thread, so callers on other threads can hide the splash.
     */
    public void hideSplash(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splash.hide();
            }
        });
    }

    /**
     * Joins the preload path and the main file name with no separator added between them.
     */
    public String getMainFile(){
        return nativeAndroid.config.preloadPath+resManager.mainName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes go to SDKInstance unchanged after the base class handles them.
        SDKInstance.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKInstance.getInstance().onWindowFocusChanged(hasFocus);
    }
}
