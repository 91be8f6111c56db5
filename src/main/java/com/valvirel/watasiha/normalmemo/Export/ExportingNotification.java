/*
 * Posts the export status notification for ExportService: the title is the current export kind's
 * name and the text is the given message. The fixed id 0 makes each call replace the earlier
 * notification.
 */
package com.valvirel.watasiha.normalmemo.Export;

import android.app.NotificationManager;
import android.app.Service;

import androidx.core.app.NotificationCompat;

import com.valvirel.watasiha.normalmemo.R;

class ExportingNotification {
	private Service service;
	
	ExportingNotification(Service service) {
		this.service = service;
	}
	void sendNotification(String title, String info) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(service);
		// Needs ExportService.export set, which onOkClicked does before starting the service.
		builder.setContentTitle(service.getString(ExportService.export.getStringId()));
		builder.setContentText(title);
		builder.setContentInfo(info);
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setAutoCancel(true);
		NotificationManager manager = (NotificationManager)service.getSystemService(Service.NOTIFICATION_SERVICE);
		manager.notify(0, builder.build());
	}
	
}
