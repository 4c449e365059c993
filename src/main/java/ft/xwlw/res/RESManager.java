/*
 * Coordinates a one-time resource update and reports progress and a final code to a listener.
 * onInit must run first: it derives the server URL, local output directory and file names from the
 * main download URL. onStart reads a stored flag: when it is set, the "_ob" archive is downloaded
 * and then unzipped, otherwise the result is 0 at once. Download errors pass through unchanged,
 * while unzip results are offset by 100. Only 100, full success, clears the flag. checkCodeStart
 * separately checks one unpacked file against the "_ver" record.
 */
package ft.xwlw.res;

import android.util.Log;

import com.theageofmagic.enand.R;

import ft.game.net.MyCB;
import ft.game.net.MyMD5;
import ft.xwlw.sdk.ErrorCode;
import ft.xwlw.sdk.SDKInstance;
import ft.xwlw.sdk.Utils;

public class RESManager {

    private static final String TAG = "RESManager";

    // 资源校验信息
    public String verFileName;
    public String dbKey;

    public String serverUrl;    // 资源服路径
    public String mainName;     // 主包文件名
    public String zipFileName;  // 压缩包文件名
    public String outPath;      // 解压目录

    public MyCB.RESProgressListener listener;

    public RESDownloader downloader;
    public RESUnzip unziper;

    public void onInit(String downloadURL, MyCB.RESProgressListener ls) {
        listener = ls;
        // 获取服务器地址
        int pos = downloadURL.lastIndexOf('/')+1;
        serverUrl = downloadURL.substring(0, pos);
        outPath = Utils.context.getFilesDir().getPath() + "/games/" + serverUrl.replaceFirst("://", "/").replace(":", "#0A");
        mainName = downloadURL.substring(pos);
        zipFileName = mainName+"_ob";
        verFileName = mainName+"_ver";
    }

    public void onStart() {
        new Thread() {
            public void run() {
                dbKey = "resUpdate_"+mainName;
                // The flag defaults to true, so the first run, or one after removeData, downloads.
                boolean check = SDKInstance.storage.readData(dbKey, true);
                if (check) {
                    Log.i(TAG, " download onStart");
                    downloader = new RESDownloader();
                    downloader.onStart(RESManager.this, serverUrl, outPath, zipFileName);
                }else{
                    resUpdateFinish(0);
                }
            }
        }.start();
    }

    public void onDownloadProgress(int progress, int max) {
        Utils.context.runOnUiThread(() -> {
            // Download progress goes to both channels 1 and 0, whereas unzip progress goes only to
            // channel 1.
            listener.onProgress(1, progress, max);
            listener.onProgress(0, progress, max);
        });
    }

    public void onDownloadFinish(int error) {
        Utils.context.runOnUiThread(() -> {
            if (error == 0) {
                // Only a successful download leads to extraction; RESUnzip does the extraction on
                // its own thread.
                onStartUnzip(outPath, zipFileName);
            } else {
                resUpdateFinish(error);
            }
        });
    }

    // 开始解压
    private void onStartUnzip(String dstPath, String zipName) {
        Log.i(TAG, " upzip start");
        unziper = new RESUnzip();
        unziper.onStart(this, dstPath, zipName);
    }

    public void onUnzipProgress(int progress, int max) {
        Utils.context.runOnUiThread(() -> listener.onProgress(1, progress, max));
    }

    public void onUnzipFinish(int error) {
        // The offset gives 100 for success, 101 for a missing archive and 102 for an extraction
        // error.
        resUpdateFinish(error + 100);
    }

    private void resUpdateFinish(final int error) {
        Utils.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared only on full success, so any failed update is retried on the
                // next start.
                if (error == 100) {
                    SDKInstance.storage.saveData(dbKey, false);
                }
                listener.onResult(error);
            }
        });
    }

    /**
     * The "_ver" text must have exactly three comma-separated fields. The MD5 of the local file at
     * outPath plus infos[1], with infos[0] appended, must equal infos[2]. A missing record,
     * malformed record or unreadable file is ignored silently.
     */
    public void checkCodeStart() {
        RESDownloader.checkHasFile(serverUrl, verFileName, (error, info) -> {
            if (error == 0 && !info.isEmpty()) {
                String[] infos = info.split(",");
                if (infos.length != 3) {
                    return;
                }
                String md5 = Utils.GetFileMD5(outPath + infos[1]);
                if (md5 == null) {
                    return;
                }
                MyMD5 mm = new MyMD5();
                if (!mm.md5(md5 + infos[0]).equalsIgnoreCase(infos[2])) {
                    checkCodeError();
                }
            }
        });
    }

    private void checkCodeError() {
        // Removing the flag makes the next onStart download and unpack the archive again.
        Utils.context.runOnUiThread(() -> SDKInstance.storage.removeData(dbKey));

        String errInfo = String.format(Utils.context.getString(R.string.get_game_resource_fail), ErrorCode.CODE);
        Utils.Confirm(errInfo, () -> Utils.context.restart());
    }
}
