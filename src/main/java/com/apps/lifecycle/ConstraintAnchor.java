package com.apps.lifecycle;

/**
 * This class contains connections to other widgets through anchors and margins.
 */
public class ConstraintAnchor {

    /**
     * Represents the strength of a connection.
     * NONE means the connection is inactive.
     */
    public enum ConnectionStrength {
        NONE,
        STRONG,
        WEAK
    }

    public enum Strictness {
        RELAXED,
        STRICT
    }

    /**
     * Define the type of anchor
     */
    public enum Type {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }

    /**
     * The owner of this anchor
     */
    public final ConstraintWidget mWidget;
    /**
     * The type of anchor being used
     */
    public final Type mType;
    /**
     * The anchor we are being connected to.
     */
    public ConstraintAnchor mTarget;
    /**
     * Solver variable of this anchor, created on first use.
     */
    public SolverVariable mJoin;

    /**
     * The number of margins separating this anchor with the other side of the connection.
     */
    public int mMargin = 0;

    /**
     * The number of margins separating this anchor with the other side of the connection
     * when the widget is GONE (instead of mMargin).
     * If -1, we use mMargin instead.
     */
    public int mGoneMargin = -1;
    /**
     * Represents the strength of the connection.
     * NONE means the connection is inactive.
     */
    public ConnectionStrength mStrength = ConnectionStrength.NONE;

    /**
     * Indicate if the connection is strict or not
     */
    public Strictness mResolution = Strictness.RELAXED;

    /**
     * The connection mode to the target
     */
    public int mConnectionMode = 0;

    public boolean isConnected() {
        // Only the target is checked. Strength is not consulted.
        return mTarget != null;
    }


    /**
     * Resets this anchor's connection parameters.
     */
    public void reset() {
        mTarget = null;
        mMargin = 0;
        mGoneMargin = -1;
        // Unlike connect(null), this leaves strength STRONG and connection mode 0. It also clears
        // the solver node.
        mStrength = ConnectionStrength.STRONG;
        mConnectionMode = 0;
        mResolution = Strictness.RELAXED;
        solver.clear();
    }

    /**
     * Connects this anchor to a given anchor of another widget
     *
     * @param target the other anchor to connect to
     * @param margin the margin we want to apply
     * @param forceConnection true if you want to force the creation of the connection (if the
     *               connection is not allowed, for instance a left to top connection)
     * @return true if the connection has been done, false if not allowed
     */
    public boolean connect(ConstraintAnchor target, int margin, int goneMargin, ConnectionStrength strength, int connectionMode, boolean forceConnection) {

        // A null target always succeeds and disconnects, setting strength NONE and connection mode
        // 2.
        if (target == null) {
            mTarget = null;
            mMargin = 0;
            mGoneMargin = -1;
            mStrength = ConnectionStrength.NONE;
            mConnectionMode = 2;
            return true;
        }
        // forceConnection skips every type check below, including the baseline requirement.
        if (!forceConnection) {
            Type targetType = target.mType;
            boolean valid;
            if (targetType != mType) {
                switch (mType) {
                    // These types can only connect to an anchor of the same type.
                    case NONE:
                    case BASELINE:
                    case CENTER_X:
                    case CENTER_Y:
                        valid = false;
                        break;
                    // Horizontal sides connect only to horizontal sides, plus CENTER_X when the
                    // target belongs to a GuideWidget.
                    case LEFT:
                    case RIGHT:
                        valid = targetType == Type.LEFT || targetType == Type.RIGHT;
                        if (target.mWidget instanceof GuideWidget) {
                            valid = valid || targetType == Type.CENTER_X;
                        }
                        break;
                    case TOP:
                    case BOTTOM:
                        valid = targetType == Type.TOP || targetType == Type.BOTTOM;
                        if (target.mWidget instanceof GuideWidget) {
                            valid = valid || targetType == Type.CENTER_Y;
                        }
                        break;
                    // CENTER accepts any other type except BASELINE, CENTER_X and CENTER_Y.
                    case CENTER:
                        valid = targetType != Type.BASELINE && targetType != Type.CENTER_X && targetType != Type.CENTER_Y;
                        break;
                    default:
                        // Every Type value is listed above, so this fires only if the enum gains a
                        // value without a matching case.
                        throw new AssertionError(mType.name());
                }
            } else if (mType == Type.BASELINE
                    && (target.mWidget.mBaselineDistance <= 0 || mWidget.mBaselineDistance <= 0)) {
                /* A baseline can connect to another baseline only if both widgets have
                 * a valid baseline. */
                valid = false;
            } else {
                valid = true;
            }
            if (!valid) {
                return false;
            }
        }
        mTarget = target;
        // Negative margins are clamped to 0; for example, -8 is stored as 0. The gone margin is
        // stored as given, so -1 keeps it unset.
        if (margin > 0) {
            mMargin = margin;
        } else {
            mMargin = 0;
        }
        mGoneMargin = goneMargin;
        mStrength = strength;
        mConnectionMode = connectionMode;
        return true;
    }

    /**
     * Creates the solver variable on first use, otherwise resets it.
     */
    public void ensureJoin() {
        if (mJoin == null) {
            mJoin = new SolverVariable(SolverVariable.Kind.UNRESTRICTED);
        } else {
            mJoin.reset();
        }
    }

    /**
     * Returns the margin to apply on that side relative to the connection.
     */
    public int getMargin() {
        // A widget with visibility 8 contributes no margin at all.
        if (mWidget.mVisibility == 8) {
            return 0;
        }
        // A set gone margin (> -1) replaces mMargin while the target's widget has visibility 8.
        // For example, mMargin 16 with mGoneMargin 4 gives 4.
        if ((mGoneMargin > -1) && (mTarget != null) && (mTarget.mWidget.mVisibility == 8)) {
            return mGoneMargin;
        }
        return mMargin;
    }

    public ConstraintAnchor(ConstraintWidget widget, Type type) {
        mWidget = widget;
        mType = type;
    }

    @Override
    public String toString() {
        return mWidget.mDebugName + ":" + mType.toString();
    }

    /**
     * Each anchor owns one node from construction on. reset() clears it rather than replacing it.
     */
    public AnchorNode solver = new AnchorNode(this);
}
