/*
 * Extracts the downloaded archive with zip4j on a background thread and reports per-entry progress
 * to RESManager. The final code is 0 on success, 1 when the archive file is missing and 2 when any
 * exception occurs. A missing archive is reported at once by onStart; success and errors come from
 * the worker thread. Entries that would resolve outside the target directory are skipped.
 */
package ft.xwlw.res;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

public class RESUnzip {

    private RESManager manager;

    public RESUnzip() {

    }

    public void onStart(RESManager mgr, String outPath, String zipFileName) {
        manager = mgr;
        if (!doUnzipFile(outPath+"/"+zipFileName, outPath)) {
            manager.onUnzipFinish(1);;
        }
    }

    /**
     * Returns true as soon as the worker thread starts, not when extraction succeeds.
     */
    private boolean doUnzipFile(final String filePath, final String outPath)
    {
        if (new File(filePath).exists())
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    unZip(filePath, outPath);
                }
            }.start();
            return true;
        }else{
            return false;
        }
    }

    private void unZip(String zipFile, String targetDir) {
        try {
            ZipFile zip = new ZipFile(zipFile);
            List<FileHeader> infoList = zip.getFileHeaders();
            // Progress counts every header, including directories and skipped entries, so posNo
            // always reaches max on success.
            int max = infoList.size();
            int posNo = 0;

            createDirectoryIfNeeded(targetDir);
            // A root with a trailing separator keeps "/out" from matching "/outer/x"; an entry
            // such as "../x" fails the prefix test.
            String targetRoot = new File(targetDir).getCanonicalPath() + File.separator;
            String fileName, filePath, dir;
            for (FileHeader info : infoList) {
                posNo++;
                manager.onUnzipProgress(posNo, max);
                fileName = info.getFileName();
                filePath = targetDir + File.separator + fileName;
                // skip entries that would be written outside the target directory
                if (!new File(filePath).getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }
                if (info.isDirectory()) {
                    createDirectoryIfNeeded(filePath);
                } else {
                    InputStream inputStream = zip.getInputStream(info);

                    // Parents are created per file, since an archive may list files without their
                    // directory entries.
                    dir = new File(filePath).getParent();
                    createDirectoryIfNeeded(dir);

                    File f = new File(filePath);
                    // createNewFile does nothing for an existing file, and FileOutputStream then
                    // truncates it, so earlier extractions are overwritten.
                    f.createNewFile();

                    try (InputStream in = inputStream; OutputStream os = new FileOutputStream(f)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while (true) {
                            length = in.read(buffer);
                            if (length == -1)
                                break;
                            os.write(buffer, 0, length);
                            os.flush();
                        }
                    }
                }
            }
            manager.onUnzipFinish(0);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, when entries already written stay on disk.
        manager.onUnzipFinish(2);
        return;
    }

    /**
     * The result of mkdirs is ignored, so a failure shows up later when a file is opened for
     * writing.
     */
    public static void createDirectoryIfNeeded(String directory) {
        File direct = new File(directory);

        if (!direct.exists()) {
            direct.mkdirs();
        }
    }
}
