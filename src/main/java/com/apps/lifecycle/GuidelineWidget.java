/*
 * Builds solver rows that tie one side of this widget to the same side of each counted element,
 * and resolves that side directly once the elements are placed. orientation 0 to 3 picks left,
 * top, right or bottom, and an element counts when useAllWidgets is true or the element is active.
 * updateAnchors fills the anchors list with each counted element's same-side resolution anchor,
 * resolveTarget later reads that list, and reset empties it. applyConstraints runs on its own
 * through the LinearSystem and creates variables for every anchor before it writes any row.
 */
package com.apps.lifecycle;

import java.util.ArrayList;

public class GuidelineWidget extends ElementList {
    public static final int TOP = 2;
    /**
     * Selects the side: 0 left, 1 top, 2 right, 3 bottom, matching the anchorArray slots filled in
     * applyConstraints. With any other value, applyConstraints, resolveTarget and updateAnchors do
     * no side-specific work.
     */
    public int orientation = 0;
    /**
     * Filled by updateAnchors with one resolution anchor per counted element and read by
     * resolveTarget; 4 is only an initial capacity.
     */
    public ArrayList<ResolutionAnchor> anchors = new ArrayList<>(4);
    /**
     * When true, inactive elements are counted as well; when false, only elements whose isActive()
     * is true take part.
     */
    public boolean useAllWidgets = true;

    @Override
    public void applyConstraints(LinearSystem linearSystem) {
        SolverVariable createExtraVariable;
        // The slot order set here (left 0, top 1, right 2, bottom 3) is what orientation indexes
        // below, both on this widget and on each element.
        ConstraintAnchor[] constraintAnchorArr = this.anchorArray;
        constraintAnchorArr[0] = this.left;
        constraintAnchorArr[2] = this.right;
        constraintAnchorArr[1] = this.top;
        constraintAnchorArr[3] = this.bottom;
        int i = 0;
        // Every slot gets a solver variable in join first, because the rows built further down
        // read this.left.join, this.top.join and the chosen anchor's join.
        while (true) {
            ConstraintAnchor[] constraintAnchorArr2 = this.anchorArray;
            if (i >= constraintAnchorArr2.length) {
                break;
            }
            constraintAnchorArr2[i].join = linearSystem.createObjectVariable(constraintAnchorArr2[i]);
            i++;
        }
        int i2 = this.orientation;
        // Out-of-range orientations stop here: the variables exist, but no rows are added.
        if (i2 >= 0 && i2 < 4) {
            ConstraintAnchor constraintAnchor = this.anchorArray[i2];
            int i3 = 0;
            // z becomes true if at least one counted element is MATCH_CONSTRAINT on the axis
            // checked for this orientation (horizontal for 0 and 1, vertical for 2 and 3); the
            // loop stops at the first such element.
            boolean z = false;
            while (true) {
                if (i3 >= this.size) {
                    break;
                }
                ConstraintWidget constraintWidget = this.elements[i3];
                if ((this.useAllWidgets || constraintWidget.isActive()) && (((i2 = this.orientation) == 0 || i2 == 1) ? constraintWidget.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT : (i2 == 2 || i2 == 3) && constraintWidget.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)) {
                    z = true;
                    break;
                }
                i3++;
            }
            int i4 = this.orientation;
            ConstraintWidget parentWidget = this.parent;
            // A parent that is WRAP_CONTENT on that same axis forces z back to false, whatever the
            // elements do.
            if (!(i4 == 0 || i4 == 1 ? parentWidget.getHorizontalDimensionBehaviour() != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT : parentWidget.getVerticalDimensionBehaviour() != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT)) {
                z = false;
            }
            for (int i5 = 0; i5 < this.size; i5++) {
                ConstraintWidget constraintWidget2 = this.elements[i5];
                if (this.useAllWidgets || constraintWidget2.isActive()) {
                    // Each counted element's anchor on the chosen side gets its own variable,
                    // which is written back into that element's join.
                    SolverVariable createObjectVariable = linearSystem.createObjectVariable(constraintWidget2.anchorArray[i2]);
                    ConstraintAnchor[] constraintAnchorArr3 = constraintWidget2.anchorArray;
                    constraintAnchorArr3[i2].join = createObjectVariable;
                    int i6 = this.orientation;
                    // Orientations 0 and 2 build an equality row between this widget's chosen
                    // anchor and the element's anchor; 1 and 3 build a greater-than row. Both use
                    // a fresh extra variable with value 0 and a margin of 0.
                    if (i6 == 0 || i6 == 2) {
                        SolverVariable solverVariable = constraintAnchor.join;
                        SolverRow createRow = linearSystem.createRow();
                        createExtraVariable = linearSystem.createExtraVariable();
                        createExtraVariable.value = 0;
                        createRow.createRowEquals(solverVariable, createObjectVariable, createExtraVariable, 0);
                        // With z set, an error variable is put into the row with the extra
                        // variable's coefficient negated and cast to int. So a coefficient of 1.0
                        // gives -1, and a fractional one such as 0.5 truncates to 0.
                        if (z) {
                            int f = (int) (createRow.variables.get(createExtraVariable) * -1.0f);
                            SolverVariable errorVariable = linearSystem.createVariable(1, null);
                            createRow.variables.put(errorVariable, f);
                        }
                        linearSystem.addConstraint(createRow);
                    } else {
                        SolverVariable solverVariable2 = constraintAnchor.join;
                        SolverRow createRow2 = linearSystem.createRow();
                        createExtraVariable = linearSystem.createExtraVariable();
                        createExtraVariable.value = 0;
                        createRow2.createRowGreaterThan(solverVariable2, createObjectVariable, createExtraVariable, 0);
                        if (z) {
                            int f2 = (int) (createRow2.variables.get(createExtraVariable) * -1.0f);
                            SolverVariable errorVariable2 = linearSystem.createVariable(1, null);
                            createRow2.variables.put(errorVariable2, f2);
                        }
                        linearSystem.addConstraint(createRow2);
                    }
                }
            }
            // The anchor paired with the chosen side is passed to addGreaterThan with it, last
            // argument 6 (pairs: 0 top/left, 1 left/top, 2 bottom/right, 3 right/bottom). Only
            // when z is false does a second call link left (for 0 and 1) or right (for 2 and 3) to
            // a parent anchor, last argument 5.
            int i7 = this.orientation;
            if (i7 == 0) {
                linearSystem.addGreaterThan(this.top.join, this.left.join, 0, 6);
                if (!z) {
                    linearSystem.addGreaterThan(this.left.join, this.parent.top.join, 0, 5);
                }
            } else if (i7 == 1) {
                linearSystem.addGreaterThan(this.left.join, this.top.join, 0, 6);
                if (!z) {
                    linearSystem.addGreaterThan(this.left.join, this.parent.left.join, 0, 5);
                }
            } else if (i7 == 2) {
                linearSystem.addGreaterThan(this.bottom.join, this.right.join, 0, 6);
                if (!z) {
                    linearSystem.addGreaterThan(this.right.join, this.parent.bottom.join, 0, 5);
                }
            } else if (i7 == 3) {
                linearSystem.addGreaterThan(this.right.join, this.bottom.join, 0, 6);
                if (!z) {
                    linearSystem.addGreaterThan(this.right.join, this.parent.right.join, 0, 5);
                }
            }
        }
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void reset() {
        // super.reset() runs first; the collected anchors are then dropped so resolveTarget cannot
        // read anchors left over from an earlier updateAnchors pass.
        super.reset();
        this.anchors.clear();
    }

    @Override
    public void resolveTarget() {
        ConstraintAnchor constraintAnchor;
        float f;
        // Orientations 0 and 2 start from Float.MAX_VALUE and keep the smallest offset; 1 and 3
        // start from 0 and keep the largest. Any other value returns without touching anything.
        int i = this.orientation;
        if (i == 0) {
            constraintAnchor = this.left;
            f = Float.MAX_VALUE;
        } else if (i == 1) {
            constraintAnchor = this.top;
            f = 0.0f;
        } else if (i == 2) {
            constraintAnchor = this.right;
            f = Float.MAX_VALUE;
        } else if (i != 3) {
            return;
        } else {
            constraintAnchor = this.bottom;
            f = 0.0f;
        }
        ResolutionAnchor resolutionAnchor = constraintAnchor.solver;
        int size = this.anchors.size();
        ResolutionAnchor resolutionAnchor2 = null;
        float f2 = f;
        for (int i2 = 0; i2 < size; i2++) {
            ResolutionAnchor resolutionAnchor3 = this.anchors.get(i2);
            // Any collected anchor whose state is not 1 aborts the whole call, so nothing is
            // resolved until every element anchor has reached that state.
            if (resolutionAnchor3.state != 1) {
                return;
            }
            int i3 = this.orientation;
            // Example for orientation 0: offsets 30, 10, 20 leave f2 = 10 and the target of the
            // anchor holding 10; for orientation 1 the same offsets give 30. On ties the earlier
            // anchor wins, because the comparisons are strict.
            if (i3 == 0 || i3 == 2) {
                float f3 = resolutionAnchor3.offset;
                if (f3 < f2) {
                    f2 = f3;
                    resolutionAnchor2 = resolutionAnchor3.target;
                }
            } else {
                float f4 = resolutionAnchor3.offset;
                if (f4 > f2) {
                    f2 = f4;
                    resolutionAnchor2 = resolutionAnchor3.target;
                }
            }
        }
        // With an empty list, the chosen anchor gets a null target and the starting value
        // (Float.MAX_VALUE or 0) as its offset. For 1 and 3, offsets of 0 or below never replace
        // the start, so the target also stays null in that case.
        resolutionAnchor.target = resolutionAnchor2;
        resolutionAnchor.offset = f2;
        resolutionAnchor.resolve();
        // The paired anchor (top for 0, left for 1, bottom for 2, right for 3) is resolved to the
        // same target and offset.
        int i4 = this.orientation;
        if (i4 == 0) {
            constraintAnchor = this.top;
        } else if (i4 == 1) {
            constraintAnchor = this.left;
        } else if (i4 == 2) {
            constraintAnchor = this.bottom;
        } else if (i4 != 3) {
            return;
        } else {
         constraintAnchor = this.right;
        }
        constraintAnchor.solver.resolve(resolutionAnchor2, f2);
    }

    @Override
    public void updateAnchors(int i) {
        ConstraintAnchor constraintAnchor;
        ResolutionAnchor resolutionAnchor;
        // Runs only when a parent exists and reports isOrientationLocked(2); the parent must be a
        // ConstraintContainer, or the cast throws ClassCastException.
        if (this.parent != null && ((ConstraintContainer) this.parent).isOrientationLocked(2)) {
            int i2 = this.orientation;
            if (i2 == 0) {
                constraintAnchor = this.left;
            } else if (i2 == 1) {
                constraintAnchor = this.top;
            } else if (i2 == 2) {
                constraintAnchor = this.right;
            } else if (i2 != 3) {
                return;
            } else {
                constraintAnchor = this.bottom;
            }
            ResolutionAnchor resolutionAnchor2 = constraintAnchor.solver;
            // The chosen side's resolution anchor is marked type 5, and the two anchors on the far
            // side (right and bottom for 0 and 1, left and top for 2 and 3) are resolved to no
            // target at offset 0.
            resolutionAnchor2.type = 5;
            int i3 = this.orientation;
            if (i3 == 0 || i3 == 1) {
                this.right.solver.resolve(null, 0.0f);
                this.bottom.solver.resolve(null, 0.0f);
            } else {
                this.left.solver.resolve(null, 0.0f);
                this.top.solver.resolve(null, 0.0f);
            }
            // The list is rebuilt from scratch on each call, so earlier passes leave no entries in
            // anchors.
            this.anchors.clear();
            for (int i4 = 0; i4 < this.size; i4++) {
                ConstraintWidget constraintWidget = this.elements[i4];
                if (this.useAllWidgets || constraintWidget.isActive()) {
                    int i5 = this.orientation;
                    if (i5 == 0) {
                        resolutionAnchor = constraintWidget.left.solver;
                    } else if (i5 == 1) {
                        resolutionAnchor = constraintWidget.top.solver;
                    } else if (i5 == 2) {
                        resolutionAnchor = constraintWidget.right.solver;
                    } else if (i5 != 3) {
                        resolutionAnchor = null;
                    } else {
                        resolutionAnchor = constraintWidget.bottom.solver;
                    }
                    if (resolutionAnchor != null) {
                        this.anchors.add(resolutionAnchor);
                        // Each element anchor found is kept for resolveTarget, and this widget's
                        // chosen resolution anchor is added to that element anchor's dependents
                        // list.
                        resolutionAnchor.dependents.add(resolutionAnchor2);
                    }
                }
            }
        }
    }
}
