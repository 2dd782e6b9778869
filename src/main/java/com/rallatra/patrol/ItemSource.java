/*
 * Interface whose single method hands a PairStore to its caller.
 */
package com.rallatra.patrol;

public interface ItemSource {
    PairStore getSource();
}
