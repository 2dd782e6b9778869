/*
 * Positions a widget on one axis by chaining its two solver nodes to the parent's start node, and
 * tests whether a widget's size on an axis is left to its constraints with no ratio and no
 * margins.
 */
package com.apps.lifecycle;

public class ConstraintChains {
    public static boolean[] flags = new boolean[3];

    /**
     * direction picks an anchor pair: 0 uses anchors 0 and 1, and 1 uses anchors 2 and 3. The
     * first node follows the parent's start node at the given offset. The second node follows the
     * first at getSize(direction), so the far edge ends up at start plus size.
     */
    public static void connectChain(ConstraintWidget widget, int direction, int offset) {
        int index = direction * 2;
        int nextIndex = index + 1;
        ConstraintAnchor[] anchors = widget.anchors;
        anchors[index].solver.source = widget.parent.start.solver;
        anchors[index].solver.offset = offset;
        anchors[index].solver.kind = 1;
        anchors[nextIndex].solver.source = anchors[index].solver;
        anchors[nextIndex].solver.offset = widget.getSize(direction);
        widget.anchors[nextIndex].solver.kind = 1;
    }

    /**
     * Returns true only when the axis behaviour is MATCH_CONSTRAINT, dimensionRatio is zero, and
     * that axis's margin, start and end values are all zero. Direction 0 checks the horizontal
     * fields; any other value checks the vertical ones.
     */
    public static boolean isMatchConstraintCandidate(ConstraintWidget widget, int direction) {
        ConstraintWidget.DimensionBehaviour[] behaviors = widget.dimensionBehaviours;
        if (behaviors[direction] == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            if (widget.dimensionRatio != 0) {
                ConstraintWidget.DimensionBehaviour other = behaviors[direction != 0 ? 0 : 1];
                ConstraintWidget.DimensionBehaviour match = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
                return false;
            } else if (direction == 0) {
                if (widget.horizontalMargin != 0 || widget.horizontalStart != 0 || widget.horizontalEnd != 0) {
                    return false;
                }
            } else if (widget.verticalMargin != 0 || widget.verticalStart != 0 || widget.verticalEnd != 0) {
                return false;
            }
            return true;
        }
        return false;
    }
}
