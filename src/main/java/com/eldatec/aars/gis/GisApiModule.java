/*
 * Declares an empty MarkerInterface class registered through MenuButtonInfo.
 */
package com.eldatec.aars.gis;

import com.apps.lifecycle.MarkerInterface;
import com.apps.lifecycle.MenuButtonInfo;

@MenuButtonInfo(api = MarkerInterface.class)
public class GisApiModule implements MarkerInterface {
}
