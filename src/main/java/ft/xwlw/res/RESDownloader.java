/*
 * Gets a resource file into a local directory. A copy bundled under assets "game/" is preferred;
 * otherwise the file is downloaded from serverUrl plus fileName. onStart streams the file to disk,
 * reporting progress and then one result code to RESManager: 0 written, 1 zero length, 2 no
 * network stream, 3 exception. checkHasFile reads a small text file the same way on a new thread
 * and passes its content to a listener. getAssetsFile is shared by both and by MainFileCheck.
 */
package ft.xwlw.res;

import android.content.res.AssetManager;

import ft.game.net.MyCB;
import ft.xwlw.sdk.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class RESDownloader {

    public RESDownloader() {

    }

    public void onStart(RESManager manager, String serverUrl, String outPath, String fileName)
    {
        InputStream inputStream = null;
        try {

            // 优先使用assets目录下的文件
            String assetsPath = "game/"+fileName;
            // Only a name that appears exactly in the "game" asset listing is opened from the
            // assets; otherwise the file is fetched over the network.
            String[] files = Utils.context.getAssets().list("game");
            if (files!=null)
            {
                for (String name : files)
                {
                    if (name.equals(fileName)) // 找到了对应的文件
                    {
                        inputStream = getAssetsFile(assetsPath);
                        break;
                    }
                }
            }
            int fileSize;
            if (inputStream==null)
            {
                // serverUrl is expected to end with '/', as RESManager.onInit produces it.
                String requestUrl = serverUrl + fileName;
                URL url = new URL(requestUrl);
                URLConnection con = url.openConnection();
                // 30 second connect and read timeouts
                con.setConnectTimeout(30000);
                con.setReadTimeout(30000);
                con.connect();
                inputStream= con.getInputStream();
                if (inputStream==null)
                {
                    manager.onDownloadFinish(2);
                    return;
                }
                fileSize = con.getContentLength();
            }else{
                // For a bundled file the total is taken from available() on the asset stream.
                fileSize = inputStream.available();
            }
            if (fileSize==0) //find error; -1 is an unknown length (chunked), which still downloads
            {
                // Result code 1 tells RESManager the source reported an empty file.
                manager.onDownloadFinish(1);
                return;
            }
            File outDir = new File(outPath);
            if (!outDir.exists()) {
                outDir.mkdirs();
            }
            byte[] buffer = new byte[1024];
            int len = 0;
            int total = 0;
            // Both streams are closed when the copy ends or fails; the file at outPath/fileName is
            // overwritten, and a failure here falls through to code 3.
            try (InputStream in = inputStream; FileOutputStream outputStream = new FileOutputStream(outPath+"/"+fileName)) {
                while((len = in.read(buffer)) != -1){
                    outputStream.write(buffer, 0, len);
                    total+=len;
                    // Progress is reported after every chunk of up to 1024 bytes, so a 10 KB file
                    // gives about ten callbacks, each posted to the UI thread by RESManager.
                    manager.onDownloadProgress(total, fileSize);
                };
            }
            manager.onDownloadFinish(0);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, reported as code 3.
        manager.onDownloadFinish(3);
    }

    /**
     * Calls the listener on the worker thread, with 0 and the text on success. It passes 1 and ""
     * when the file is neither bundled nor returned with HTTP 200, or when any exception occurs.
     */
    public static void checkHasFile(final String serverUrl, final String fileName, final MyCB.CheckFileListener listener) {
        new Thread()
        {
            @Override
            public void run()
            {
                InputStream is = null;
                HttpURLConnection urlcon = null;
                try {
                    String assetsPath = "game/"+fileName;
                    is = getAssetsFile(assetsPath);
                    if (is == null) {
                        URL url = new URL(serverUrl+fileName);
                        urlcon = (HttpURLConnection)url.openConnection();
                        if (urlcon==null)
                        {
                            listener.onResult(1, "");
                            return;
                        }
                        urlcon.setRequestMethod("GET");
                        urlcon.setConnectTimeout(30000);
                        urlcon.setReadTimeout(30000);
                        urlcon.connect();

                        // Any status other than 200 leaves is null, which reports code 1 below.
                        if (urlcon.getResponseCode() == 200) {
                            is = urlcon.getInputStream();
                        }
                    }

                    if (null == is) {
                        listener.onResult(1, "");
                        return;
                    }
                    InputStreamReader isr = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(isr);
                    String line;
                    StringBuilder builder = new StringBuilder();
                    // readLine drops line terminators and the builder adds none, so "a\nb" arrives
                    // as "ab"; callers expect a single comma-separated line.
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }

                    br.close();
                    listener.onResult(0, builder.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onResult(1, "");
                } finally {
                    if (urlcon!=null)
                    {
                        urlcon.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Returns an open stream the caller must close, or null after printing the IOException when
     * the asset cannot be opened.
     */
    public static InputStream getAssetsFile(String fileName)
    {

        // read file from asset dir
        AssetManager am = Utils.context.getAssets();
        try {
            return am.open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
