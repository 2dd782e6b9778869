/*
 * Position filter that accepts every location by returning true unconditionally.
 */
package com.rallatra.patrol;

public class AcceptAllFilter implements PositionFilter {
    @Override
    public boolean accept(int location) {
        return true;
    }
}
