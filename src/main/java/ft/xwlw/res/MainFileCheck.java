/*
 * Verifies the main game file and the code files it lists against expected MD5 digests. Before
 * hashing, any missing file is restored from the bundled assets. checkMainFile first runs
 * doCheckMainFile with the download config string, which holds a JSON "mainmd5" value. Only if
 * that passes does doCheckCode run: it reads the first "<script>" line of the main file and checks
 * each "path,md5" entry under the preload directory. A file whose digest does not match is
 * deleted, and any failed check shows a confirm dialog that restarts the app; parse and IO errors
 * are printed and count as passing.
 */
package ft.xwlw.res;

import android.util.Log;

import com.theageofmagic.enand.R;

import ft.xwlw.sdk.ErrorCode;
import ft.xwlw.sdk.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class MainFileCheck {

    private final String TAG = "MainFileCheck";

    public MainFileCheck() {

    }

    public void checkMainFile()
    {
        Log.d(TAG,"checkMainFile->"+Utils.context.downloadURL);
        // The && short-circuits, so the code-file entries are only checked once the main file
        // itself has passed.
        if ((this.doCheckMainFile(Utils.context.downloadURL))&&(this.doCheckCode()))
        {
            return;
        }else{
            this.mainCheatError();
        }
    }

    private String getDirPath(String filePath) {
        // Keeps everything before the last '/', e.g. "/a/b/c.js" gives "/a/b"; a path with no '/'
        // makes lastIndexOf return -1 and substring throw, which checkAssetsFile's catch absorbs.
        return filePath.substring(0, filePath.lastIndexOf("/"));
    }

    // Copies a file from the bundled assets to filePath unless it already exists
    private void checkAssetsFile(String assetsPath, String filePath)
    {
        Log.d(TAG,"checkAssetsFile->"+assetsPath+" : "+filePath);
        // getAssetsFile returns null when the asset cannot be opened, so a path with no bundled
        // copy is a silent no-op.
        try (InputStream is = RESDownloader.getAssetsFile("game/"+assetsPath))
        {
            if (is==null)
            {
                return;
            }
            String fileDir = this.getDirPath(filePath);
            File fd = new File(fileDir);
            if (!fd.exists())
            {
                fd.mkdirs();
            }
            // An existing file is left as is even if its content is wrong; callers delete
            // mismatching files so a later check copies a fresh one.
            if (new File(filePath).exists())
            {
                return;
            }
            try (FileOutputStream fos = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[1024];

                int count;
                while((count = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, count);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns false only for the first entry that fails; a missing marker line, an empty one, or
     * any exception all yield true.
     */
    private boolean doCheckCode()
    {
        try
        {
            String md5 = MainFileCheck.getCodeFileMD5Str(Utils.context.getMainFile());
            if ((md5!=null)&&(!md5.isEmpty())) //找到
            {
                // Turns a line such as "<script>//js/a.js,abc;js/b.js,def" into
                // "js/a.js,abc;js/b.js,def", which splits into one entry per file.
                md5 = md5.replaceAll("<script>//", "");
                String[] infos = md5.split(";");
                if (infos.length>0) //开始解析
                {
                    for (int i=0;i<infos.length;i++)
                    {
                        Log.d(TAG, "doCheckCode->"+infos[i]);
                        if (!this.doCheckCodeMd5(infos[i]))
                        {
                            Log.e(TAG, "doCheckCode error->"+infos[i]);
                            return false;
                        }
                    }
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Entries that are empty or do not split into exactly two comma-separated parts are skipped
     * and count as passing.
     */
    private boolean doCheckCodeMd5(String md5)
    {
        if (!md5.isEmpty()) //找到
        {
            String[] infos = md5.split(",");
            if (infos.length==2) //开始解析
            {
                String preloadPath = Utils.context.nativeAndroid.config.preloadPath;
                // Plain concatenation, so preloadPath must end with a separator; the containment
                // check rejects entries such as "../x" that resolve outside it.
                String path = preloadPath+infos[0];
                if (!this.isInsideDir(preloadPath, path))
                {
                    Log.e(TAG, "doCheckCodeMd5 invalid path->"+infos[0]);
                    return false;
                }
                // Restores a missing file from "game/" plus the entry path before hashing it.
                this.checkAssetsFile(infos[0], path);
                String fmd5 = Utils.GetFileMD5(path);
                Log.d(TAG, "doCheckCodeMd5->"+infos[1]);
                // If no digest can be computed (null), the entry passes; only a real mismatch
                // fails.
                if ((fmd5!=null)&&(!fmd5.equalsIgnoreCase(infos[1])))
                {
                    Log.e(TAG, "doCheckCodeMd5 error->"+infos[1]);
                    // Deleting the bad file lets the next check copy it again from the assets.
                    this.removeFile(path);
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Canonical paths resolve ".." and symlinks. The trailing separator stops "/data/pre" from
     * matching "/data/preload/x", and an IOException counts as outside.
     */
    private boolean isInsideDir(String baseDir, String path)
    {
        try
        {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns the first line containing "<script>", or "" when the file is absent, has no such
     * line, or cannot be read.
     */
    public static String getCodeFileMD5Str(String path)
    {
        Log.e("MainFileCheck", "getCodeFileMD5Str ->"+path);
        try
        {
            File fd = new File(path);
            if (fd.exists())
            {
                try (BufferedReader br = new BufferedReader(new FileReader(fd)))
                {
                    String line;
                    while ((line = br.readLine()) != null)
                    {
                        if (line.contains("<script>"))
                        {
                            return line;
                        }
                    }
                }
            }
        }catch (IOException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns false only when a non-empty "mainmd5" is present and the file's digest differs or is
     * null. A null or empty infoStr, a missing key, or malformed JSON (caught below) all return
     * true.
     */
    private boolean doCheckMainFile(String infoStr)
    {
        try
        {
            File fd = new File(Utils.context.getMainFile());
            if (!fd.exists())
            {
                // The main file is copied from the assets only if its name appears exactly in the
                // "game" asset listing.
                String[] arr = Utils.context.getAssets().list("game");
                if (arr!=null)
                {
                    for (String s : arr)
                    {
                        if (s.equals(Utils.context.resManager.mainName))
                        {
                            this.checkAssetsFile(Utils.context.resManager.mainName, Utils.context.getMainFile());
                            break;
                        }
                    }
                }
            }
            if ((infoStr!=null)&&(!infoStr.isEmpty())) {
                JSONObject config = new JSONObject(infoStr);
                if (config.has("mainmd5")) {
                    String md5 = config.getString("mainmd5");
                    if (md5.isEmpty()) {
                        return true;
                    }
                    String cmd5 = Utils.GetFileMD5(Utils.context.getMainFile());
                    if ((cmd5!=null)&&(cmd5.equalsIgnoreCase(md5)))
                    {
                        return true;
                    } else {
                        // Removing the mismatching main file makes the next run restore or fetch a
                        // fresh copy.
                        this.removeFile(Utils.context.getMainFile());
                        return false;
                    }
                }
            }
        }catch (Exception e)
        {

            e.printStackTrace();
        }
        return true;
    }

    private void removeFile(String path)
    {
        Log.e(TAG, "removeFile ->"+path);
        File fd = new File(path);
        if (fd.exists())
        {
            // The result of delete is ignored, so a file that cannot be removed stays and fails
            // again next time.
            fd.delete();
        }
    }

    private void mainCheatError()
    {
        // The dialog is created inside runOnUiThread, whichever thread ran the check.
        Utils.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainCheatDialog();
            }
        });
    }
    private void mainCheatDialog()
    {
        // The resource-failure message is formatted with ErrorCode.CHEAT; confirming it restarts
        // the app.
        Utils.Confirm(String.format(Utils.Str(R.string.get_game_resource_fail), ErrorCode.CHEAT),
                () -> Utils.context.restart());
    }
}
