/*
 * Receives an interaction from a BaseFragment, identified by an integer code.
 */
package com.apps.lifecycle;

public interface FragmentInteractionListener {
    public abstract void onFragmentInteraction(BaseFragment fragment, int interactionWay);
}
