/*
 * Runs SQL function HasAndroidEmulator with the app's package name and keeps the boolean answer in
 * a static flag. A static initializer calls SQLiteDatabase.loadLibrary with "gtg" first.
 */
package com.apps.lifecycle;

import android.content.Context;
import android.database.Cursor;

import org.sqlite.database.sqlite.SQLiteDatabase;

public class EmulatorDetector
{
	public static boolean emulatorDetected;

	static public boolean detect(Context context, SQLiteDatabase database)
	{
		// Asks the database whether the app runs on an emulator
		String preDetectedSql = StringUtils4.concat("select HasAndroidEmulator(\'", context.getApplicationInfo().packageName, "\');");
		int preDetectedRes = 0;
		Cursor cursor = database.rawQuery(preDetectedSql, new String[0]);
		// An empty result leaves the value at 0, so detect returns false; any nonzero first column
		// gives true.
		if(cursor.moveToNext())
		{
			preDetectedRes = cursor.getInt(0);
		}

		cursor.close();
		boolean detected = preDetectedRes != 0;
		emulatorDetected = detected;
		return detected;
	}

	public static int getLibraryVersion()
	{
		return 4030001;
	}

	/**
	 * Runs once at class initialization, before detect or getLibraryVersion can execute.
	 */
	static
	{
		org.sqlite.database.sqlite.SQLiteDatabase.loadLibrary("gtg");
	}
}
