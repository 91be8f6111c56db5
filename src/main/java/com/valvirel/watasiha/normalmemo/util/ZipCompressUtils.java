package com.valvirel.watasiha.normalmemo.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * zip圧縮するユーティリティ.
 */
public class ZipCompressUtils {

    /**
     * zipアーカイブを作成する.
     *
     * @param zipFilePath 作成するzipファイルのパス
     * @param dirPath     zipアーカイブに変換するフォルダのパス
     * @return 成功した場合はtrue
     */
    public static boolean compressDirectory(String zipFilePath, String dirPath) {

        File zipFile = new File(zipFilePath);
        boolean zipResult = false;
        File dir = new File(dirPath);

        // アーカイブ処理
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));
            // Each file is stored under its path relative to the zip file's parent folder. A file
            // that can't be added makes the result false.
            zipResult = archive(zos, zipFile, dir);
        } catch (Exception e) {
        } finally {
            // Each close step has its own try, so a failing closeEntry or flush still lets close
            // run.
            if (zos != null) {
                try {
                    zos.closeEntry();
                } catch (Exception e) {
                }
                try {
                    zos.flush();
                } catch (Exception e) {
                }
                try {
                    zos.close();
                } catch (Exception e) {
                }
            }
        }

        return zipResult;
    }

    /**
     * Fileオブジェクトのリストから、zip圧縮する.
     */
    public static boolean compressFileList(String zipFilePath, File[] fileArr) {
        File zipFile = new File(zipFilePath);
        boolean zipResult = false;

        // アーカイブ処理
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFile));

            for (int i = 0; i < fileArr.length; i++) {
                File file = fileArr[i];
                // Entries take only the file name, so the source folders are not recreated inside
                // the archive.
                if (!archive(zos, zipFile, file, file.getName(), "Shift_JIS")) return false;
            }

            zipResult = true;
        } catch (Exception e) {
        } finally {
            if (zos != null) {
                try {
                    zos.closeEntry();
                } catch (Exception e) {
                }
                try {
                    zos.flush();
                } catch (Exception e) {
                }
                try {
                    zos.close();
                } catch (Exception e) {
                }
            }
        }

        return zipResult;
    }

    /**
     * @param zos
     * @param zipfileDef 作成するzipファイルのパス
     * @param dir        zipアーカイブに変換するフォルダのパス
     */
    private static boolean archive(ZipOutputStream zos, File zipfileDef, File dir) {
        // If dir is not a folder, nothing is added. Folders get no entry of their own, so empty
        // folders are absent from the archive. The walk stops at the first file that can't be
        // added, and false is returned.
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                if (child.isDirectory()) {
                    if (!archive(zos, zipfileDef, child)) return false;
                } else {
                    // Skips the zip being written when it lies inside the tree, so the archive
                    // does not include itself.
                    if (!child.getAbsoluteFile().equals(zipfileDef)) {
                        // 新しくzip内のパスを作成します。
                        String path = child.getAbsolutePath();
                        // With the zip at /a/out.zip, /a/d/x.txt becomes /d/x.txt, and the
                        // substring below then gives d/x.txt.
                        path = path.replace(zipfileDef.getParent(), "");
                        // 先頭の \を削除します。
                        path = path.substring(1);
                        if (!archive(zos, zipfileDef, child, path, "Shift_JIS")) return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * @param zos
     * @param zipfileDef    zipファイルのパス
     * @param file          packingするファイル
     * @param packingResDef パッキング後のrootからパス
     * @param encoding      文字コード設定
     * @return
     */
    private static boolean archive(ZipOutputStream zos, File zipfileDef, File file, String packingResDef, String encoding) {

        // Set again for every entry; the encoding decides how entry names are stored.
        zos.setLevel(5);
        zos.setEncoding(encoding);

        ZipEntry entry;
        // 圧縮ファイルのパスと名前を取得します。
        try {
            entry = new ZipEntry(packingResDef);
            // 圧縮ファイルを保存用ストリームに準備をさせます。
            zos.putNextEntry(entry);
        } catch (Exception pe) {
            return false;
        }

        // ファイルを読み込むStreamを準備します。
        try (InputStream eis = new BufferedInputStream(new FileInputStream(file))) {

            // 圧縮ファイルを出力します。
            byte data[] = new byte[1024];
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of file.
            while ((count = eis.read(data, 0, 1024)) != -1) {
                zos.write(data, 0, count);
            }
            // 次のファイルを保存するためにentryをcloseします。
            zos.closeEntry();
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
