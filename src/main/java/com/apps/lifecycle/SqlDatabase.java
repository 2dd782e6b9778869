package com.apps.lifecycle;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;

public interface SqlDatabase
{
	String insert(String tableName, ContentValues entity);

	String insertWithId(String clientId, String tableName, ContentValues entity);

	Cursor query(String tableName, String groupBy, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor query(String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor query(String tableName, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor queryRows(String tableName, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor queryTableInfo(String tableName, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor getTableVersion(String tableName);

	/**
	 * Overloads are told apart by their first argument: a data URI here, a client id in the next
	 * one.
	 */
	int delete(String dataUri, String sql, String[] args);

	int delete(String clientId, String tableName, String whereClause, String[] conditions);

	int update(String dataUri, ContentValues values, String sql, String[] args);

	/**
	 * Sets the stored version of the table.
	 */
	int setTableVersion(String tableName, int version);

	void open(File file) throws IOException;

	void executeBatch(String[] sql);
}
