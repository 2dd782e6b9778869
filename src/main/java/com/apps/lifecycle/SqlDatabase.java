/*
 * Declares table access on Android ContentValues and Cursor: insert, query, update and delete by
 * table name. Some forms also take a partition key, and there are reads of table info and rows and
 * a read and write of a table's version. open binds the object to a database file, and
 * executeBatch runs an array of SQL statements. Note that insert returns a String while delete,
 * update and setTableVersion return an int.
 */
package com.apps.lifecycle;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.IOException;

public interface SqlDatabase
{
	String insert(String tableName, ContentValues entity);

	String insertWithId(String tableName, String partitionKey, ContentValues entity);

	Cursor query(String tableName, String partitionKey, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor query(String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor query(String tableName, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor queryRows(String tableName, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor queryTableInfo(String tableName, String[] filter, String whereClause, String[] conditions, String orderBy);

	Cursor getTableVersion(String tableName);

	int delete(String tableName, String whereClause, String[] args);

	int delete(String tableName, String partitionKey, String whereClause, String[] conditions);

	int update(String tableName, ContentValues values, String whereClause, String[] args);

	/**
	 * Sets the stored version of the table.
	 */
	int setTableVersion(String tableName, int version);

	void open(File file) throws IOException;

	void executeBatch(String[] sql);
}
