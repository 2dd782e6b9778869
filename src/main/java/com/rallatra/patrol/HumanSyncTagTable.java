/*
 * Sync entity for BaseHumans; at login it reads its sync key from a string resource and only then
 * runs the base login with the same username and token.
 */
package com.rallatra.patrol;

import com.apps.lifecycle.MenuButtonInfo;
import com.apps.lifecycle.AbstractSyncEntity;
import com.apps.lifecycle.ServiceHook;
import com.dranotix.android.patrol.R;

@MenuButtonInfo(api = ServiceHook.class)
public class HumanSyncTagTable extends AbstractSyncEntity<BaseHumans>
{
	@Override
	public synchronized void onLogin(String username, String authToken)
	{
    	syncKey = apiContext.getString(R.string.sync_tag_base_human);
    	super.onLogin(username, authToken);
	}
	
	public HumanSyncTagTable()
	{
		super(BaseHumans.class, true);
	}
}
