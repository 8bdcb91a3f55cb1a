/*
 * setup wraps whatever default uncaught-exception handler is present. On a crash,
 * uncaughtException writes the device, the thread and the stack trace to bug_report.txt in the
 * app's files directory. It then passes the exception to the wrapped handler so that the usual
 * crash handling still runs. On a later start, bugreport reads that file if it exists and asks
 * whether to mail it. Either button deletes the file, while closing the dialog some other way
 * keeps it for the next start.
 */
package com.dalvirio.surya.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.ByteArrayOutputStream;

/**
 * Crash reports: setup makes an uncaught exception leave its stack trace in a file of the app,
 * and bugreport offers that file by mail on the next start.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {
	private static final String REPORT_FILE = "bug_report.txt";

	/**
	 * setup passes the application context, so the handler holds no activity alive.
	 */
	private final Context mContext;
	private final Thread.UncaughtExceptionHandler mDefaultHandler;

	private ErrorReporter(Context context, Thread.UncaughtExceptionHandler defaultHandler) {
		mContext = context;
		mDefaultHandler = defaultHandler;
	}

	/** Installs the reporter once; the handler that was there still gets each exception. */
	public static void setup(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// When a reporter is already installed, setup does nothing, so repeated calls do not chain
		// reporters that would each write the file.
		if (!(current instanceof ErrorReporter)) {
			Thread.setDefaultUncaughtExceptionHandler(new ErrorReporter(context.getApplicationContext(), current));
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileOutputStream overwrites the file, so only the latest crash is kept.
			PrintWriter writer = new PrintWriter(new FileOutputStream(getReportFile(mContext)));
			writer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			writer.println("Thread: " + thread.getName());
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			Logger.e("crash report not written", e);
		}
		// Passing the exception on lets the earlier handler end the crash as usual. When there was
		// none, this handler just returns after writing.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * Offers a kept crash report by mail.
	 * @param texts title, message, send button, cancel button and mail address
	 */
	public static void bugreport(final Activity activity, int iconRid, final String[] texts) {
		final File file = getReportFile(activity);
		if (!file.exists()) {
			return;
		}
		final String report;
		try {
			report = read(file);
		} catch (IOException e) {
			Logger.e("crash report not read", e);
			// An unreadable report is deleted so that it is not tried again on every start.
			file.delete();
			return;
		}
		new AlertDialog.Builder(activity)
				.setIcon(iconRid)
				.setTitle(texts[0])
				.setMessage(texts[1])
				.setPositiveButton(texts[2], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The file is deleted before the mail app opens, so the report is gone
						// even if the mail is then discarded. Its text is already held in report.
						file.delete();
						// ACTION_SENDTO with a mailto URI limits the choice to mail apps, and
						// texts[4] becomes the recipient.
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + texts[4]));
						intent.putExtra(Intent.EXTRA_SUBJECT, texts[0]);
						intent.putExtra(Intent.EXTRA_TEXT, report);
						try {
							activity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Logger.e(e.getMessage());
						}
					}
				})
				.setNegativeButton(texts[3], new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						file.delete();
					}
				})
				.show();
	}

	private static File getReportFile(Context context) {
		return new File(context.getFilesDir(), REPORT_FILE);
	}

	/**
	 * copyStream closes the file stream, even when the read fails.
	 */
	private static String read(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtil.copyStream(new FileInputStream(file), out);
		return out.toString("UTF-8");
	}
}
