/*
 * Concrete main menu fragment that adds nothing to AbstractMainMenuFragment.
 */
package com.apps.lifecycle;

public class MainMenuFragment
extends AbstractMainMenuFragment {
}
