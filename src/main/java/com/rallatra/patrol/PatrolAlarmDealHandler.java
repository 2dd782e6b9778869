/*
 * When a PatrolAlarmDeal record is loaded, inserts two entries for that deal into a
 * SyncRecordStore, both under the same changeId. One ties its medium to patrolMedias and the other
 * ties its humans to baseHumans. The store is fetched in init from the uri passed there. An
 * SQLException from either insert is caught and only logged when debug output is enabled.
 */
package com.rallatra.patrol;

import android.net.Uri;

import com.apps.lifecycle.ApiImplContext;
import com.apps.lifecycle.Connection;
import com.apps.lifecycle.AbstractEntitySyncListener;
import com.apps.lifecycle.SyncRecordStore;
import com.apps.lifecycle.RecordStoreFactory;
import com.apps.lifecycle.DataStore;
import com.dranotix.android.patrol.R;

import org.sqlite.database.SQLException;

public class PatrolAlarmDealHandler extends AbstractEntitySyncListener<PatrolAlarmDeal>
{
	public SyncRecordStore syncManager;
	
	@Override
	public void onRecordLoaded(long changeId, PatrolAlarmDeal deal)
	{
		if (syncManager == null)
		{
			return;
		}
		
		try
		{
			syncManager.insert(context.getString(R.string.patrol_alarms_media), changeId, null, "patrolAlarmDeals", deal.id, "medium", "patrolMedias");
		}
		catch (SQLException e)
		{
			if (context.isDebugEnabled())
			{
				context.debug(e);
			}
		}
		
		// A separate try means a failure of the first insert does not skip this one.
		try
		{
			syncManager.insert(context.getString(R.string.patrol_alarm_human), changeId, null, "patrolAlarmDeals", deal.id, "humans", "baseHumans");
		}
		catch (SQLException e)
		{
			if (context.isDebugEnabled())
			{
				context.debug(e);
			}
		}
	}
	
	public PatrolAlarmDealHandler()
	{
		super(PatrolAlarmDeal.class);
	}

	@Override
	public void init(ApiImplContext context, Uri uri, Connection cn, DataStore ds)
	{
		super.init(context, uri, cn, ds);
		// The record store comes from the uri given to init, so onRecordLoaded returns early until
		// init has run.
		syncManager = context.getApi(RecordStoreFactory.class).getRecordStore(uri);
	}
}
