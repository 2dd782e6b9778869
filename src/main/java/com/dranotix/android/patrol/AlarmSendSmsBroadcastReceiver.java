/*
 * Handles the sent-result broadcast for texts sent through sendSms. sendSms attaches a
 * PendingIntent for a custom action. onReceive shows a toast on RESULT_OK. On any other code it
 * reads the newest entry from the failed-SMS provider into phoneNumber and messageBody, then
 * offers a dialog to resend, call the number or cancel. A resend goes back through sendSms, so its
 * result is broadcast again with the same action.
 */
package com.dranotix.android.patrol;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.apps.lifecycle.DialogBuilder;

public class AlarmSendSmsBroadcastReceiver extends BroadcastReceiver {
	/**
	 * These fields are shared by the loader and the dialog callbacks. They are never reset, so a
	 * query that finds no row leaves the values from an earlier load in place.
	 */
	public String phoneNumber = null;
	public String messageBody = null;

	public AlarmSendSmsBroadcastReceiver() {
	}
	public void loadLastFailedSms(final Context context) {
		try {
			final ContentResolver cr = context.getContentResolver();
			final String[] projection = new String[]{"_id", "address", "person", "body", "date", "type"};
			final String where = null;
			// Sorting by "date desc" makes moveToFirst pick the most recent failed message; the
			// null selection means no filtering.
			final Cursor cur = cr.query(Uri.parse("content://sms/failed"), projection, where, null, "date desc");
			if (cur != null) {
				try {
					if (cur.moveToFirst()) {
						final int index_PhoneNumber = cur.getColumnIndex("address");
						final int index_Body = cur.getColumnIndex("body");
						this.phoneNumber = cur.getString(index_PhoneNumber);
						this.messageBody = cur.getString(index_Body);
					}
				}
				finally {
					// The cursor is closed even if reading a column throws.
					cur.close();
				}
			}
		}
		catch(SQLiteException e) {}
		// No dialog is shown unless both a number and a body are non-empty.
		if (phoneNumber == null || "".equals(phoneNumber)) return;
		if (messageBody == null || "".equals(messageBody)) return;
		// The message is built as: failure notice, newline, phone label plus number, newline,
		// content label plus body, newline, option text.
		final StringBuilder body = new StringBuilder();
		body.append(context.getString(R.string.SendSmsFailed))
			.append("\n").append(context.getString(R.string.SendSmsFailedPhone));

		body.append(phoneNumber).append("\n");
		body.append(context.getString(R.string.SendSmsFailedContent));

		body.append(messageBody).append("\n");
		body.append(context.getString(R.string.SendSmsFailedOption));

		final DialogBuilder.Builder builder = new DialogBuilder.Builder(context);
		builder.message = body.toString();
		builder.positiveText = context.getString(R.string.ResendMesssage);
		builder.positiveListener = (dialog, which) -> resendSms(context, dialog, which);
		builder.neutralText = context.getString(R.string.CallPhone);
		builder.neutralListener = (dialog, which) -> callPhone(context, dialog, which);

		builder.negativeText = context.getString(android.R.string.cancel);
		builder.negativeListener = (dialog, which) -> dialog.dismiss();
		builder.create().show();
	}
	private void resendSms(final Context context, DialogInterface dialog, int which) {
		dialog.dismiss();

		this.sendSms(context, phoneNumber, messageBody);
	}
	private void callPhone(final Context context, DialogInterface dialog, int which) {
		dialog.dismiss();

		final Intent intent = new Intent();
		intent.setAction(Intent.ACTION_CALL);
		// The tel: URI is built from the stored number, and ACTION_CALL dials it directly, which
		// Android allows only with the CALL_PHONE permission.
		final Uri data = Uri.parse(new StringBuilder("tel:").append(phoneNumber).toString());
		intent.setData(data);
		context.startActivity(intent);
	}

	public void sendSms(final Context context, String phone, String sms) {

		SmsManager smsManager = SmsManager.getDefault();
		try {
			Intent sentIntent = new Intent("com.dranotix.android.patrol.AlarmSendSmsBroadcastReceiver.SMS_SEND_ACTION");
			// Every call uses the same action and request code 0, so each send maps to an
			// equivalent PendingIntent.
			PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
			// The service centre is left at its default, and no delivery intent is given, so only
			// the sent result is reported.
			smsManager.sendTextMessage(phone, null, sms, sentPI, null);
		}
		catch(Exception e) {

			// Exceptions are only printed; the user sees no dialog for them from this path.
			e.printStackTrace();
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// The result code is the one the SMS sender set on the PendingIntent; every code other
			// than RESULT_OK is treated as a failure.
			switch(getResultCode()) {
			case Activity.RESULT_OK:
				Toast.makeText(context, R.string.patrol_alarm_send_sms_success, Toast.LENGTH_SHORT).show();
				break;
			default:
				loadLastFailedSms(context);
				break;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
