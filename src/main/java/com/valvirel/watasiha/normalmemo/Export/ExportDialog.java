/*
 * Shows a dialog where the user picks a line feed code and confirms one export kind; OK passes the
 * choice to that kind's onOkClicked. The layout is inflated once in the constructor and reused by
 * each show, which builds a new AlertDialog around it. As a permission check target, the dialog
 * asks for external storage write access and, once it is allowed, shows itself for the kind set
 * earlier by setExportType or show.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valvirel.watasiha.normalmemo.R;
import com.valvirel.watasiha.normalmemo.checkPermission.CheckPermissionInterface;

public class ExportDialog implements CheckPermissionInterface {

	/**
	 * Intent extra keys read by ExportService; the line feed key matches the literal used in
	 * AbstractExport.onOkClicked.
	 */
	static final String mailAddressName = "MAIL_ADDRESS";
	static final String lineFeedCodeName = "LINE_FEED_CODE";
	private RadioGroup radioGroup;
	private Button ok, cancel;
	private Activity activity;
	private AlertDialog dialog;
	private View layout;
	private String lineFeedCode;
	private AbstractExport exportType;
	
	public ExportDialog(Activity activity) {
		this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.dialog_export, null);
        findviews();
        setListener();
        // Checked after setListener so the listener runs and lineFeedCode starts as CRLF rather
        // than null.
        radioGroup.check(R.id.CRLF);
	}
	
	public void setExportType(AbstractExport t) {
		exportType = t;
	}
	
	public void show(AbstractExport t) {
		exportType = t;
		// The reused layout leaves the earlier dialog first, since a view with a parent can't be set.
		if (layout.getParent() != null) ((ViewGroup) layout.getParent()).removeView(layout);
		TextView tv = layout.findViewById(R.id.explanation);
        // The explanation string takes the export directory as its format argument.
        tv.setText(activity.getString(t.getExplanationStringId(), AbstractExport.getDir()));
        dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setTitle(activity.getString(t.getStringId()))
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
        dialog.show();
	}
	

    private void findviews() {  	
    	radioGroup = layout.findViewById(R.id.line_feed_code);
    	ok = layout.findViewById(R.id.ok);
    	cancel = layout.findViewById(R.id.cancel);
    }
    
	private void setListener() {		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps each radio button to its characters; an unknown id leaves the previous
				// value.
				switch (checkedId) {
				case R.id.CR:
					lineFeedCode = "\r";
					break;
					
				case R.id.LF:
					lineFeedCode = "\n";
					break;
					
				case R.id.CRLF:
					lineFeedCode = "\r\n";
					break;
					
				default:
					break;
				}
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For ExportZip this starts the zip task; for the other kinds it starts
				// ExportService and finishes the activity.
				exportType.onOkClicked(activity, lineFeedCode);	
				dialog.dismiss();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onPermissionAllowed() {
		// exportType must already be set, by setExportType or an earlier show, when the permission
		// is granted.
		show(exportType);
	}

	@Override
	public String getPermission() {
		return Manifest.permission.WRITE_EXTERNAL_STORAGE;
	}

}
