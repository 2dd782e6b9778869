/*
 * The constructor fills the inherited ClassPairMap by calling add once per API type, each followed
 * by one or more classes listed for it; ViewItem and InfoWindow each get two.
 */
package com.apps.lifecycle;

import com.dranotix.android.ApiImplBundle;

/**
 * Map all APIs with all implementations.
 */
public class ApiImplRegistry extends ClassPairMap
{
	public ApiImplRegistry()
	{
		add(ApiImplProvider.class, ApiImplBundle.class);
		add(DatabaseResolver.class, ForestryProvider.class);
		add(ViewItem.class, AppExitButton.class, MapperMainMenuButton.class);
		add(UpdateService.class, AppUpdater.class);
		add(UpdateService.UpdateDelegate.class, UpdateDelegateImpl.class);
		add(InfoWindow.class, MainMenuMapViewButton.class, MyPlaceMapViewButton.class);
	}
}
