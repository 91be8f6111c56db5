/*
 * Keeps one shared browsing position on external storage and lists what can be shown there:
 * subdirectories plus files with a given extension, sorted by path. The single instance's
 * current_path starts at the storage root and changes only through back and jumpTo, each of which
 * moves it and then returns the listing of the new position, so getCurrentPath afterward names the
 * directory just listed.
 */
package com.valvirel.watasiha.normalmemo.dialog.SdCardExplore;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

class Explore {
    //シングルトンパターンにする
    private static Explore instance = null;
    /**
     * Creates the instance on the first call and returns that same object afterward, so the
     * browsing position carries over between dialogs.
     */
    public static Explore getInstance() {
        if(instance == null){
            instance = new Explore();
        }
        return instance;
    }
    private Explore(){}

    private String current_path = Environment.getExternalStorageDirectory().getAbsolutePath();
    String getCurrentPath(){
        return current_path;
    }

    //現在のパスにあるディレクトリとファイル(拡張子指定)のパスのリストを返す
    ArrayList<String> getDirectoriesAndFiles(String current_path, String extension_without_dot) {
        ArrayList<String> paths = new ArrayList<>();

        //現在のパスの情報を取得
        File root_path = new File(current_path);
        // listFiles gives null when the path is not a readable directory, and the result then
        // stays empty.
        File[] files = root_path.listFiles();

        if (files != null) {
            for (File file : files) {
                //ファイルで指定した拡張子
                boolean isTarget = (
                        file.isFile()
                                && file.getName().endsWith("." + extension_without_dot));
                // Directories are kept whatever their name, and only regular files must carry the
                // dot plus extension.
                if (file.isDirectory() || isTarget) {
                    paths.add(file.getPath());
                }
            }
        }
        // The sort is by String order on the full path, so "/x/B" comes before "/x/a".
        Collections.sort(paths);
        return paths;
    }

    //外部ストレージのルートより上には戻らない
    private String getPreviousPath(){
        if(current_path.equals(Environment.getExternalStorageDirectory().getAbsolutePath())){
            return current_path;
        }
        // Drops the last segment: "/s/0/Docs" splits into "", "s", "0", "Docs", and joining the
        // first three gives "/s/0".
        String array[] = current_path.split("/");
        String string[] = new String[array.length - 1];
        for (int i = 0; i < string.length; i++) string[i] = array[i];
        return TextUtils.join("/", string);
    }

    ArrayList<String> back(String extension_without_dot) {
        current_path = getPreviousPath();
        return getDirectoriesAndFiles(current_path, extension_without_dot);
    }

    ArrayList<String> jumpTo(String path, String extension_without_dot) {
        current_path = path;
        return getDirectoriesAndFiles(path, extension_without_dot);
    }
    public String getRelativePath(String absolute_path) {
        // Removes every occurrence of the root prefix, so root plus "/Docs/a.txt" becomes
        // "/Docs/a.txt".
        return absolute_path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
    }
}
