/*
 * Extracts a zip archive into a new folder under newPath named after the archive without its
 * extension. For example, /x/backup.zip with newPath /y extracts into /y/backup. Entries are
 * written one by one through ZipFile, and true comes back only when every entry has been handled
 * without an exception.
 */
package com.valvirel.watasiha.normalmemo.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * zip圧縮解除するユーティリティ.
 */
public class ZipUnCompressUtils {

    /**
     * zipファイルを解凍する.
     *
     * @param oldPath 圧縮されたzipファイルのパス
     * @param newPath 解凍されたファイルのパス
     * @return 成功した場合はtrue
     */
    public static boolean unzip(String oldPath, String newPath) {
        final int BUFFER = 1024;
        boolean unzipResult = false;

        File zipFile = new File(oldPath);
        // Requires a dot in the archive name, since lastIndexOf gives -1 otherwise and substring
        // then throws before extraction starts.
        File copyFile = new File(newPath, zipFile.getName().substring(0, zipFile.getName().lastIndexOf(".")));

        // This is the folder that extraction below targets, newPath plus the same name; a false
        // result is only logged.
        if (!copyFile.mkdir()) {
            System.out.println("Couldn't create directory because directory with the same name exists.: " + copyFile);
        }

        // 展開処理
        ZipFile zip = null;
        try {
            try {
                BufferedOutputStream out = null;
                zip = new ZipFile(oldPath);
                Enumeration<?> e = zip.entries();
                while (e.hasMoreElements()) {
                    BufferedInputStream bis = null;

                    ZipEntry ze = (ZipEntry) e.nextElement();
                    File srcFile = new File(newPath);
                    // This is the same folder as copyFile, rebuilt from the absolute form of
                    // newPath.
                    File destDir = new File(srcFile.getAbsolutePath() + "/" + copyFile.getName());
                    File skeletonFile = new File(destDir, ze.getName());

                    // 展開先フォルダの外を指すエントリは飛ばす
                    if (!skeletonFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        skeletonFile.mkdir();
                    } else {
                        bis = new BufferedInputStream(zip.getInputStream(ze));
                        byte[] data = new byte[BUFFER];
                        int len = 0;
                        // Files whose folders had no directory entry of their own get those
                        // folders created here.
                        if (!skeletonFile.getParentFile().exists()) {
                            skeletonFile.getParentFile().mkdirs();
                        }
                        out = new BufferedOutputStream(new FileOutputStream(skeletonFile));
                        while ((len = bis.read(data)) != -1) {
                            out.write(data, 0, len);
                        }
                        try {
                            out.close();
                        } catch (Exception eee) {
                        }
                        try {
                            bis.close();
                        } catch (Exception eee) {
                        }
                    }
                }
                // Set only after the loop. Any exception skips it, is printed, and leaves the
                // entries written so far in place.
                unzipResult = true;
            } catch (Exception e) {
                System.out.println(e.toString());
            }
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception e) {
                }
            }
        }

        return unzipResult;
    }
}
