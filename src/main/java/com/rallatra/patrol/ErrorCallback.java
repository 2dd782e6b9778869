/*
 * Receives the CronScheduler and the Throwable when an error occurs.
 */
package com.rallatra.patrol;

/**
 * 错误发生时回调
 *
 */
public interface ErrorCallback
{
	void onError(CronScheduler scheduler, Throwable thrown);
}
