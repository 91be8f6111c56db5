/*
 * Shows a full-screen dialog for choosing a text file on external storage and importing it into
 * the memo screen. The dialog appears only when the permission check calls onPermissionAllowed,
 * which shows it and lists the shared Explore position. A tap on the back button or on a directory
 * moves that shared position and redraws the list. A tap on a file reads it as UTF-8, normalizes
 * its line endings, hands the text to the memo activity and closes the dialog. The file filter is
 * fixed at "txt".
 */
package com.valvirel.watasiha.normalmemo.dialog.SdCardExplore;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvirel.watasiha.normalmemo.MainActivity;
import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermissionInterface;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ExploreView implements CheckPermissionInterface {

    private Dialog dialog;
    private MainActivity activity;
    /**
     * Held without the dot, because Explore adds the dot when it matches names.
     */
    private String extension = "txt";

    public ExploreView(MainActivity activity, String title) {
        this.activity = activity;
        dialog = new Dialog(this.activity);
        dialog.setContentView(R.layout.explore);
        dialog.setTitle(title);
        // Only the back and close buttons get their listeners here; each list row gets its own
        // listener in getPathView on every refresh.
        setListener();
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
    }

    private void show(){
        dialog.show();
        Explore explore = Explore.getInstance();
        refresh_view(explore.getDirectoriesAndFiles(explore.getCurrentPath(),extension));
    }

    private void setListener(){
        dialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh_view(Explore.getInstance().back(extension));
            }
        });
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.dismiss();
            }
        });
    }

    /**
     * Updates the header first and then rebuilds every row from scratch, so the caller must
     * already have moved Explore's current path to the directory these paths came from.
     */
    private void refresh_view(ArrayList<String> paths){
        refreshCurrentPath();
        LinearLayout paths_view = dialog.findViewById(R.id.paths);
        paths_view.removeAllViews();
        for(String path : paths){
            View textView = getPathView(path);
            paths_view.addView(textView);
        }
    }

    private View getPathView(final String path){
        TextView textView = new TextView(activity);
        textView.setPadding(0,20,0,20);
        // The label is the path with the current directory removed, so "/r/Docs" listed under "/r"
        // shows as "/Docs".
        textView.setText(path.replace(Explore.getInstance().getCurrentPath(),""));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(path);
                // Anything that is not a regular file is treated as a directory to enter.
                if (file.isFile()){
                    read(file);
                    // Runs after read returns, so the dialog closes whether the import succeeded
                    // or failed.
                    dialog.dismiss();
                } else {
                    refresh_view(Explore.getInstance().jumpTo(path,extension));
                }
            }
        });
        return textView;
    }


    private void refreshCurrentPath(){
        TextView current_path = dialog.findViewById(R.id.current_path);
        current_path.setText(Explore.getInstance().getCurrentPath());
    }

    private void read(File file){
        try (FileInputStream in = new FileInputStream(file)) {
            // The whole file is read in a single call into a buffer sized by available().
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            String str = new String(buffer, "UTF-8");
            // CRLF is replaced before any lone CR, so "a\r\nb" becomes "a\nb" and not two
            // newlines.
            str = str.replaceAll("\r\n", "\n");
            str = str.replaceAll("\r","\n");

            activity.getMemoActivity().importTxtFile(file.getName(),str);
            Toast.makeText(activity,activity.getString(R.string.succeed_in_importing),Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure while opening, reading, decoding or importing ends in this one toast.
            Toast.makeText(activity,activity.getString(R.string.failed),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionAllowed() {
        show();
    }

    @Override
    public String getPermission() {
        // The checker requests this permission before it calls onPermissionAllowed.
        return Manifest.permission.READ_EXTERNAL_STORAGE;
    }
}
