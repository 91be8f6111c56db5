/*
 * A lazily created single instance offers file existence checks and byte-for-byte copying, plus
 * static recursive deletion of a folder tree. The copy that takes a timestamp builds on the plain
 * copy and turns a missing result into an IOException.
 */
package com.valvirel.watasiha.normalmemo.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class mFile {

    private static mFile instance;

    private mFile() {
    }

    public static mFile getInstance() {
        if (instance == null) {
            instance = new mFile();
        }
        return instance;
    }

    public boolean exist(String path) {
        return new File(path).exists();
    }

    /**
     * An existing destination is overwritten. distFile is returned even when the source is missing
     * or the copy failed, so check that it exists: a failed copy is deleted.
     */
    public File copy(String sourcePathname, String distPathname) {
        File srcFile = new File(sourcePathname);
        File distFile = new File(distPathname);

        if (srcFile.exists()) {//元が存在
            Log.e("fc", "sourceFile.exists()");

            if (!distFile.exists()) {//コピー先が存在しない
                Log.e("fc", "!destinationFile.exists()");

                // Creates missing parent folders so the FileOutputStream below can open the
                // destination.
                distFile.getParentFile().mkdirs();

            }
            try (InputStream bis = new BufferedInputStream(new FileInputStream(srcFile));
                 OutputStream bos = new BufferedOutputStream(new FileOutputStream(distFile))) {
                // Copies in 4 KB chunks until read returns -1.
                byte[] buf = new byte[1024 * 4];
                int size;
                while (-1 != (size = bis.read(buf))) {
                    bos.write(buf, 0, size);
                }
                bos.flush();
            } catch (Exception ex) {
                distFile.delete();
            }
        }
        return distFile;
    }

    /**
     * Throws when the copy failed, so the caller can report it.
     */
    public void copy(String srcPath, String distPath, long lastModified) throws IOException {
        // The IOException fires whenever nothing exists at distPath after the attempt.
        File distFile = copy(srcPath, distPath);
        if (!distFile.exists()) throw new IOException("Cannot copy to " + distPath);

        // Applied only on API 26 and higher; on older devices the copy keeps its new modification
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//lastModified を設定
            distFile.setLastModified(lastModified);
        }
    }

    public static void deleteDirectory(final String directoryPath) {
        try {
            recursiveDeleteFile(new File(directoryPath));
        } catch (final Exception ex) {
            // Any exception ends deletion quietly and may leave part of the tree behind.
            return;
        }
    }

    /**
     * フォルダ配下のファイル/サブフォルダを再帰的にすべて削除します。
     *
     * @param file 削除するファイル
     */
    private static void recursiveDeleteFile(final File file) throws Exception {
        // 存在しない場合は処理終了
        if (!file.exists()) return;
        // 対象がディレクトリの場合は再帰処理
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a folder that still has contents.
            for (File child : file.listFiles()) {
                recursiveDeleteFile(child);
            }
        }
        // 対象がファイルもしくは配下が空のディレクトリの場合は削除する
        file.delete();
    }
}
