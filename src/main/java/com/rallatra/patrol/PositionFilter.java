/*
 * Single-method test that decides whether an integer flag is accepted.
 */
package com.rallatra.patrol;

public interface PositionFilter {

    boolean accept(int flag);
}
