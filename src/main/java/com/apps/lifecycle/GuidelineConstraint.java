/*
 * A constraint-layout guideline: a widget with one anchor that sits at a fixed offset from its
 * parent's start edge, at a fixed offset back from its end edge, or a fraction of the way between
 * them. orientation picks the axis: 1 places it along x through the left anchor, and 0 places it
 * along y through the top anchor. setOrientation keeps anchor, mAnchors and mListAnchors pointing
 * at that one anchor. Layout runs either through addToSolver, which writes linear equations into
 * the system and is followed by updateFromSolver, which reads the solved position back, or through
 * analyze, which links resolution anchors directly to the parent's edges.
 */
package com.apps.lifecycle;

import java.util.ArrayList;

public class GuidelineConstraint extends ConstraintWidget {
    /**
     * A value of -1 marks guidePercent, guideBegin and guideEnd as unset; addToSolver and analyze
     * use the first one that is set, in the order begin, end, percent.
     */
    public float guidePercent = -1.0f;
    public int guideBegin = -1;
    public int guideEnd = -1;
    public ConstraintAnchor anchor = mTop;
    public int orientation = 0;
    public boolean reversed = false;

    /**
     * Replaces the inherited anchor list so the guideline exposes only its single anchor, repeated
     * in every slot of mListAnchors.
     */
    public GuidelineConstraint() {
        new Rectangle();
        mAnchors.clear();
        mAnchors.add(anchor);
        int length = mListAnchors.length;
        for (int i = 0; i < length; i++) {
            mListAnchors[i] = anchor;
        }
    }

    @Override
    public void addToSolver(LinearSystem system) {
        boolean wrapContent = true;
        // mParent must be a ConstraintWidgetContainer or this cast throws; with no parent, no
        // equations are added.
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) mParent;
        if (parent != null) {
            ConstraintAnchor left = parent.getAnchor(ConstraintAnchor.Type.LEFT);
            ConstraintAnchor right = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
            ConstraintWidget guidelineParent = mParent;
            if (guidelineParent == null || guidelineParent.mListDimensionBehaviors[0] != DimensionBehaviour.WRAP_CONTENT) {
                wrapContent = false;
            }
            // left and right start as the parent's horizontal edges and are swapped for top and
            // bottom when the guideline is horizontal; wrapContent is then taken from the parent's
            // vertical behaviour instead.
            if (this.orientation == 0) {
                left = parent.getAnchor(ConstraintAnchor.Type.TOP);
                right = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
                ConstraintWidget guidelineParent2 = mParent;
                wrapContent = guidelineParent2 != null && guidelineParent2.mListDimensionBehaviors[1] == DimensionBehaviour.WRAP_CONTENT;
            }
            if (this.guideBegin != -1) {
                SolverVariable guideVariable = system.createObjectVariable(this.anchor);
                // Pins the guideline guideBegin past the parent's start at strength 6; under wrap
                // content, the parent's end is also kept at or beyond the guideline so the parent
                // grows to contain it.
                system.addEquality(guideVariable, system.createObjectVariable(left), this.guideBegin, 6);
                if (wrapContent) {
                    system.addGreaterThan(system.createObjectVariable(right), guideVariable, 0, 5);
                }
            } else if (this.guideEnd != -1) {
                SolverVariable guideVariable = system.createObjectVariable(this.anchor);
                SolverVariable endVariable = system.createObjectVariable(right);
                // Works like the begin case but is measured back from the end: with guideEnd 40
                // and the end at 500, the guideline sits at 460.
                system.addEquality(guideVariable, endVariable, -this.guideEnd, 6);
                if (wrapContent) {
                    system.addGreaterThan(guideVariable, system.createObjectVariable(left), 0, 5);
                    system.addGreaterThan(endVariable, guideVariable, 0, 5);
                }
            } else if (this.guidePercent != -1.0f) {
                SolverVariable guideVariable = system.createObjectVariable(this.anchor);
                SolverVariable beginVariable = system.createObjectVariable(left);
                SolverVariable endVariable = system.createObjectVariable(right);
                float percent = this.guidePercent;
                boolean inverseBias = this.reversed;
                ArrayRow row = system.createRow();
                if (inverseBias) {
                    row.addError(system, 0);
                }
                // The row reads begin*(1-p) + end*p - guide = 0, so guide = begin + p*(end -
                // begin); with p 0.25, begin 0 and end 400, the guideline lands at 100.
                row.variables.put(guideVariable, -1.0f);
                row.variables.put(beginVariable, 1.0f - percent);
                row.variables.put(endVariable, percent);
                system.addConstraint(row);
            }
        }
    }

    @Override
    public boolean allowedInBarrier() {
        return true;
    }

    @Override
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        // Only anchor types on the guideline's own axis are answered, all with the single anchor.
        // Asking a horizontal guideline for LEFT or RIGHT, or a vertical one for TOP or BOTTOM,
        // breaks out of the switch into the AssertionError, and any other type yields null.
        switch (type) {
            case LEFT:
            case RIGHT:
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            case TOP:
            case BOTTOM:
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
            default:
                return null;
        }
        throw new AssertionError(type.name());
    }

    @Override
    public ArrayList<ConstraintAnchor> getAnchors() {
        return this.mAnchors;
    }

    public void setOrientation(int orientation) {
        // Does nothing when the orientation is unchanged; otherwise it swaps the one anchor to
        // mLeft for 1, or to mTop for any other value, and rebuilds both anchor collections around
        // it.
        if (this.orientation != orientation) {
            this.orientation = orientation;
            this.mAnchors.clear();
            this.anchor = this.orientation == 1 ? this.mLeft : this.mTop;
            this.mAnchors.add(this.anchor);
            int length = this.mListAnchors.length;
            for (int i = 0; i < length; i++) {
                this.mListAnchors[i] = this.anchor;
            }
        }
    }

    @Override
    public void updateFromSolver(LinearSystem system) {
        if (mParent == null) {
            return;
        }

        // The solved anchor position becomes the guideline's offset on its axis; on the other axis
        // it spans the parent's full size with zero thickness.
        int position = system.getObjectVariableValue(anchor);
        if (orientation == 1) {
            mX = position;
            mY = 0;
            setHeight(mParent.getHeight());
            setWidth(0);
        } else {
            mX = 0;
            mY = position;
            setWidth(mParent.getWidth());
            setHeight(0);
        }
    }

    @Override
    public void analyze(int displayState) {
        ConstraintWidget parent = mParent;
        if (parent != null) {
            int margin;
            if (orientation == 1) {
                // Cross-axis anchors follow the parent's start edge with no offset; only the
                // main-axis anchors carry the guideline's position.
                mTop.mResolutionAnchor.dependsOn(1, parent.mTop.mResolutionAnchor, 0);
                mBottom.mResolutionAnchor.dependsOn(1, parent.mTop.mResolutionAnchor, 0);
                if (guideBegin != -1) {
                    mLeft.mResolutionAnchor.dependsOn(1, parent.mLeft.mResolutionAnchor, guideBegin);
                    mRight.mResolutionAnchor.dependsOn(1, parent.mLeft.mResolutionAnchor, guideBegin);
                } else if (guideEnd != -1) {
                    mLeft.mResolutionAnchor.dependsOn(1, parent.mRight.mResolutionAnchor, -guideEnd);
                    mRight.mResolutionAnchor.dependsOn(1, parent.mRight.mResolutionAnchor, -guideEnd);
                } else if (guidePercent != -1.0f && parent.getHorizontalDimensionBehaviour() == DimensionBehaviour.FIXED) {
                    margin = (int) (((float) parent.mWidth) * guidePercent);
                    mLeft.mResolutionAnchor.dependsOn(1, parent.mLeft.mResolutionAnchor, margin);
                    mRight.mResolutionAnchor.dependsOn(1, parent.mLeft.mResolutionAnchor, margin);
                }
            } else {
                mLeft.mResolutionAnchor.dependsOn(1, parent.mLeft.mResolutionAnchor, 0);
                mRight.mResolutionAnchor.dependsOn(1, parent.mLeft.mResolutionAnchor, 0);
                if (guideBegin != -1) {
                    mTop.mResolutionAnchor.dependsOn(1, parent.mTop.mResolutionAnchor, guideBegin);
                    mBottom.mResolutionAnchor.dependsOn(1, parent.mTop.mResolutionAnchor, guideBegin);
                } else if (guideEnd != -1) {
                    mTop.mResolutionAnchor.dependsOn(1, parent.mBottom.mResolutionAnchor, -guideEnd);
                    mBottom.mResolutionAnchor.dependsOn(1, parent.mBottom.mResolutionAnchor, -guideEnd);
                } else if (guidePercent != -1.0f && parent.getVerticalDimensionBehaviour() == DimensionBehaviour.FIXED) {
                    margin = (int) (((float) parent.mHeight) * guidePercent);
                    mTop.mResolutionAnchor.dependsOn(1, parent.mTop.mResolutionAnchor, margin);
                    mBottom.mResolutionAnchor.dependsOn(1, parent.mTop.mResolutionAnchor, margin);
                }
            }
        }
    }
}
