/*
 * Mutable record of one widget's place in a layout chain. The widget, priority and relative flag
 * are set at construction. Anchor neighbours, chain position, bias, visibility and members are
 * public fields that callers set.
 */
package com.apps.lifecycle;

import android.support.constraint.solver.widgets.ConstraintWidget;

import java.util.ArrayList;

public class WidgetChain {
    public boolean chainHead;
    public boolean crossCenter;
    public ConstraintWidget target;
    public int priority;
    public int chainIndex;
    public int chainSize;
    public ConstraintWidget bottomAnchor;
    public ConstraintWidget rightAnchor;
    public ConstraintWidget leftAnchor;
    public ConstraintWidget topAnchor;
    public ConstraintWidget centerAnchor;
    public ConstraintWidget baselineAnchor;
    public boolean visible;
    public float bias = 0.0F;
    public boolean relative = false;
    public boolean resolved;
    /**
     * Stays null until assigned, because the constructor creates no list.
     */
    public ArrayList<ConstraintWidget> chainMembers;

    public WidgetChain(ConstraintWidget target, int priority, boolean relative) {
        this.target = target;
        this.priority = priority;
        this.relative = relative;
    }
}
