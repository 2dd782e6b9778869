/*
 * Represents one cubic Bezier segment stored so that X runs from startX to endX, while direction
 * records whether the caller's order was forward (1) or reversed (-1). Point pairs are passed and
 * stored Y first, then X. The static helpers split any cubic at the parameters where X turns back,
 * and addCurve orients each X-monotonic piece before storing it. Instances answer X-to-Y queries
 * by inverting the X polynomial in paramForX, which caches its last three answers in the instance.
 * Direction-aware getters give the points in the original order, while the fields keep the sorted
 * order.
 */
package com.apps.lifecycle;

import java.util.Vector;

public final class BezierCurve
        extends Curve {
    public double startX;
    public double startY;
    @Override
    public double getStartX() {
        return this.startX;
    }
    @Override
    public double getStartY() {
        return this.startY;
    }
    public double firstCtrlX;
    public double firstCtrlY;
    /**
     * For a reversed curve the stored second control point comes first, so callers see the control
     * points in the original order.
     */
    public double getFirstCtrlX() {
        return this.direction == 1 ? this.firstCtrlX : this.secondCtrlX;
    }
    public double getFirstCtrlY() {
        return this.direction == 1 ? this.firstCtrlY : this.secondCtrlY;
    }
    public double getSecondCtrlX() {
        return this.direction == -1 ? this.firstCtrlX : this.secondCtrlX;
    }
    public double getSecondCtrlY() {
        return this.direction == -1 ? this.firstCtrlY : this.secondCtrlY;
    }
    public double secondCtrlX;
    public double secondCtrlY;
    public double endX;
    public double endY;
    @Override
    public double getEndX() {
        return this.endX;
    }
    @Override
    public double getFirstX() {
        return this.direction == 1 ? this.startX : this.endX;
    }
    @Override
    public double getFirstY() {
        return this.direction == 1 ? this.startY : this.endY;
    }
    /**
     * minY and maxY span all four Y values, control points included, so they bound the curve
     * without being tight; enlarge computes the real extent.
     */
    public double minY;
    public double maxY;
    @Override
    public double getLastX() {
        return this.direction == -1 ? this.startX : this.endX;
    }
    @Override
    public double getLastY() {
        return this.direction == -1 ? this.startY : this.endY;
    }
    @Override
    public int getLineL(double[] $a) {
        if (this.direction == 1) {
            $a[0] = this.firstCtrlY;
            $a[1] = this.firstCtrlX;
            $a[2] = this.secondCtrlY;
            $a[3] = this.secondCtrlX;
            $a[4] = this.endY;
            $a[5] = this.endX;
        } else {
            $a[0] = this.secondCtrlY;
            $a[1] = this.secondCtrlX;
            $a[2] = this.firstCtrlY;
            $a[3] = this.firstCtrlX;
            $a[4] = this.startY;
            $a[5] = this.startX;
        }
        return 3;
    }
    @Override
    public int getPointCount() {
        return 3;
    }
    @Override
    public double getMinY() {
        return this.minY;
    }
    @Override
    public double getMaxY() {
        return this.maxY;
    }
    /**
     * Power-basis coefficients of x(t) and y(t): coef0 is P0, coef1 is 3(P1-P0), coef2 is
     * 3(P2-2P1+P0), coef3 is P3-3P2+3P1-P0. xAt and yAt evaluate them in Horner form.
     */
    public double coefX0;
    public double coefY0;
    public double coefX1;
    public double coefY1;
    public double coefX2;
    public double coefY2;
    public double coefX3;
    public double coefY3;
    /**
     * Three most recent X-to-parameter pairs from paramForX, with slot 0 the newest. They are
     * seeded with startX, which paramForX answers before it looks at the cache, so the unset
     * parameters are never returned.
     */
    public double cachedX0;
    public double cachedX1;
    public double cachedX2;
    public double cachedT0;
    public double cachedT1;
    public double cachedT2;
    public BezierCurve(double startY, double startX, double firstCtrlY, double firstCtrlX, double secondCtrlY, double secondCtrlX, double endY, double endX, int direction) {
        super(direction);
        // Only firstCtrlX below startX and secondCtrlX above endX are clamped; any other
        // out-of-range control value is kept as given.
        if (firstCtrlX < startX) {
            firstCtrlX = startX;
        }
        if (secondCtrlX > endX) {
            secondCtrlX = endX;
        }
        this.startY = startY;
        this.startX = startX;
        this.firstCtrlY = firstCtrlY;
        this.firstCtrlX = firstCtrlX;
        this.secondCtrlY = secondCtrlY;
        this.secondCtrlX = secondCtrlX;
        this.endY = endY;
        this.endX = endX;
        this.minY = Math.min(Math.min(startY, endY), Math.min(firstCtrlY, secondCtrlY));
        this.maxY = Math.max(Math.max(startY, endY), Math.max(firstCtrlY, secondCtrlY));
        this.coefY0 = startY;
        this.coefY1 = (firstCtrlY - startY) * 3.0;
        double ctrlDeltaY = secondCtrlY - firstCtrlY;
        this.coefY2 = (ctrlDeltaY - firstCtrlY + startY) * 3.0;
        this.coefY3 = endY - ctrlDeltaY * 3.0 - startY;
        this.coefX0 = startX;
        this.coefX1 = (firstCtrlX - startX) * 3.0;
        double ctrlDeltaX = secondCtrlX - firstCtrlX;
        this.coefX2 = (ctrlDeltaX - firstCtrlX + startX) * 3.0;
        this.coefX3 = endX - ctrlDeltaX * 3.0 - startX;
        this.cachedX2 = startX;
        this.cachedX1 = startX;
        this.cachedX0 = startX;
    }
    @Override
    public Curve getSubcurve(double d, double d2, int n) {
        // A request covering the whole X range returns this curve, or its reversal when the
        // requested direction n differs.
        if (d <= this.startX && d2 >= this.endX) {
            return n == this.direction ? this : this.reverse();
        }
        // Fourteen slots hold the curve plus the six extra values that one split produces.
        double[] dArray = new double[14];
        // paramForX clamps to 0 or 1 when X lies outside the curve, so both parameters fall in [0,
        // 1].
        double d3 = this.paramForX(d);
        double d5 = this.paramForX(d2);
        dArray[0] = this.startY;
        dArray[1] = this.startX;
        dArray[2] = this.firstCtrlY;
        dArray[3] = this.firstCtrlX;
        dArray[4] = this.secondCtrlY;
        dArray[5] = this.secondCtrlX;
        dArray[6] = this.endY;
        dArray[7] = this.endX;
        // keep the larger parameter in d3 and the smaller one in d5
        if (!(d3 > d5)) {
            double swap = d3;
            d3 = d5;
            d5 = swap;
        }
        // Splitting at the larger parameter keeps [0, d3] in slots 0..7; at exactly 1.0 no split
        // is needed.
        if (d3 < 1.0) {
            BezierCurve.splitCurve(dArray, 0, d3);
        }
        int offset;
        // When the lower parameter is 0 the wanted piece already starts at slot 0. Otherwise [0,
        // d3] is split again at d5/d3, the lower bound rescaled into that piece, which leaves [d5,
        // d3] at slots 6..13; for example d3 = 0.8 and d5 = 0.4 split at 0.5.
        if (d5 <= 0.0) {
            offset = 0;
        } else {
            BezierCurve.splitCurve(dArray, 0, d5 / d3);
            offset = 6;
        }
        // The X ends are set to d and d2 rather than to the split values, so the subcurve's X
        // range equals the request exactly.
        return new BezierCurve(dArray[offset + 0], d, dArray[offset + 2], dArray[offset + 3], dArray[offset + 4], dArray[offset + 5], dArray[offset + 6], d2, n);
    }
    /**
     * Stores the curve oriented by X: a right-to-left curve is stored with its points in reverse
     * order and its direction negated.
     */
    public static void addCurve(Vector vector, double startY, double startX, double ctrl1Y, double ctrl1X, double ctrl2Y, double ctrl2X, double endY, double endX, int direction) {
        BezierCurve bezierCurve;
        if (startX > endX) {
            bezierCurve = new BezierCurve(endY, endX, ctrl2Y, ctrl2X, ctrl1Y, ctrl1X, startY, startX, -direction);
        } else {
            // Ends with equal X, or a NaN end, add nothing.
            if (!(endX > startX)) return;
            bezierCurve = new BezierCurve(startY, startX, ctrl1Y, ctrl1X, ctrl2Y, ctrl2X, endY, endX, direction);
        }
        vector.add(bezierCurve);
    }
    // Splits the curve where X turns around and adds the monotonic pieces in the given direction.
    public static void splitAndAddCurves(Vector vector, double[] dArray, double startY, double startX, double ctrl1Y, double ctrl1X, double ctrl2Y, double ctrl2X, double endY, double endX, int direction) {
        // dArray receives the turning parameters in slots 0..1 and, from slot 3, up to three
        // consecutive curves that share end points. With two splits the last curve ends at slot
        // 22, so the array needs at least 23 entries.
        int count = BezierCurve.findExtremaParams(startX, ctrl1X, ctrl2X, endX, dArray);
        if (count == 0) {
            BezierCurve.addCurve(vector, startY, startX, ctrl1Y, ctrl1X, ctrl2Y, ctrl2X, endY, endX, direction);
            return;
        }
        int offset = 3;
        dArray[3] = startY;
        dArray[4] = startX;
        dArray[5] = ctrl1Y;
        dArray[6] = ctrl1X;
        dArray[7] = ctrl2Y;
        dArray[8] = ctrl2X;
        dArray[9] = endY;
        dArray[10] = endX;
        double t = dArray[0];
        // Sorts two roots ascending so that the first split happens at the smaller one.
        if (count > 1 && t > dArray[1]) {
            dArray[0] = dArray[1];
            dArray[1] = t;
            t = dArray[0];
        }
        BezierCurve.splitCurve(dArray, 3, t);
        if (count > 1) {
            // The second root is rescaled into the right-hand piece, which spans [t, 1]; for roots
            // 0.25 and 0.75 the split falls at 0.5/0.75, about 0.667.
            BezierCurve.splitCurve(dArray, 9, (dArray[1] - t) / (1.0 - t));
        }
        // For direction -1 the pieces are emitted from the last one backwards, so the vector
        // follows the caller's traversal order.
        if (direction == -1) {
            offset = 3 + count * 6;
        }
        // Adds count + 1 pieces, stepping six slots because neighbouring pieces share their
        // joining point.
        while (count >= 0) {
            BezierCurve.addCurve(vector, dArray[offset + 0], dArray[offset + 1], dArray[offset + 2], dArray[offset + 3], dArray[offset + 4], dArray[offset + 5], dArray[offset + 6], dArray[offset + 7], direction);
            count--;
            if (direction == 1) {
                offset += 6;
            } else {
                offset -= 6;
            }
        }
    }
    // Splits the curve stored at dArray[n..n+7] at parameter d into dArray[n..n+13].
    public static void splitCurve(double[] dArray, int n, double d) {
        // The original end is copied to n+12..n+13 first because slots n+6..n+7 are overwritten
        // with the split point.
        double endY = dArray[n + 6];
        dArray[n + 12] = endY;
        double endX = dArray[n + 7];
        dArray[n + 13] = endX;
        double ctrl2Y = dArray[n + 4];
        double ctrl2X = dArray[n + 5];
        // Each interpolate step blends two neighbouring points by d, de Casteljau style, three
        // levels deep.
        double newCtrl2Y = DoubleVector.interpolate(endY, ctrl2Y, d, ctrl2Y);
        double newCtrl2X = DoubleVector.interpolate(endX, ctrl2X, d, ctrl2X);
        double startY = dArray[n + 0];
        double startX = dArray[n + 1];
        double ctrl1Y = dArray[n + 2];
        double ctrl1X = dArray[n + 3];
        double leftCtrl1Y = DoubleVector.interpolate(ctrl1Y, startY, d, startY);
        double leftCtrl1X = DoubleVector.interpolate(ctrl1X, startX, d, startX);
        double midY = DoubleVector.interpolate(ctrl2Y, ctrl1Y, d, ctrl1Y);
        double midX = DoubleVector.interpolate(ctrl2X, ctrl1X, d, ctrl1X);
        double rightCtrl1Y = DoubleVector.interpolate(newCtrl2Y, midY, d, midY);
        double rightCtrl1X = DoubleVector.interpolate(newCtrl2X, midX, d, midX);
        double leftCtrl2Y = DoubleVector.interpolate(midY, leftCtrl1Y, d, leftCtrl1Y);
        double leftCtrl2X = DoubleVector.interpolate(midX, leftCtrl1X, d, leftCtrl1X);
        // The left piece occupies n..n+7 and the right piece n+6..n+13; the split point at
        // n+6..n+7 belongs to both.
        dArray[n + 2] = leftCtrl1Y;
        dArray[n + 3] = leftCtrl1X;
        dArray[n + 4] = leftCtrl2Y;
        dArray[n + 5] = leftCtrl2X;
        dArray[n + 6] = DoubleVector.interpolate(rightCtrl1Y, leftCtrl2Y, d, leftCtrl2Y);
        dArray[n + 7] = DoubleVector.interpolate(rightCtrl1X, leftCtrl2X, d, leftCtrl2X);
        dArray[n + 8] = rightCtrl1Y;
        dArray[n + 9] = rightCtrl1X;
        dArray[n + 10] = newCtrl2Y;
        dArray[n + 11] = newCtrl2X;
    }
    // Stores in Y the parameters within (0, 1) where the coordinate changes direction and returns their count.
    public static int findExtremaParams(double d, double d2, double d3, double d4, double[] Y) {
        int n = 0;
        // Non-decreasing control values make the cubic monotonic, so it has no turning point; any
        // other order goes through the solver.
        if (d <= d2 && d2 <= d3 && d3 <= d4) {
            return 0;
        }
        // Y[0..2] become the constant, linear and quadratic coefficients of the derivative divided
        // by 3, built from the differences between neighbouring control values. For 0, 2, -1, 1
        // that gives 2 - 10t + 10t², whose roots near 0.276 and 0.724 both count.
        double d7 = d4 - d3;
        double d8 = d3 - d2;
        double d9 = d2 - d;
        Y[0] = d9;
        Y[1] = (d8 - d9) * 2.0;
        Y[2] = d7 - d8 - d8 + d9;
        // The solver overwrites Y with the roots and returns how many there are.
        int n2 = QuadraticSolver.solve(Y, Y);
        int n3 = 0;
        while (n3 < n2) {
            double d10 = Y[n3];
            // Only roots strictly inside (0, 1) are kept, packed to the front of Y; roots at 0 or
            // 1 lie on the ends and need no split.
            if (d10 > 0.0 && d10 < 1.0) {
                if (n < n3) {
                    Y[n] = d10;
                }
                ++n;
            }
            ++n3;
        }
        return n;
    }
    @Override
    public String getControlPointsString() {
        // Lists both control points in original order, each as a parenthesised pair of its Y and X
        // values followed by a comma and space, the last one included.
        return new StringBuilder().append("(").append(this.getFirstCtrlY()).append(", ").append(this.getFirstCtrlX()).append("), ").append("(").append(this.getSecondCtrlY()).append(", ").append(this.getSecondCtrlX()).append("), ").toString();
    }
    @Override
    public void enlarge(Bounds bounds) {
        // Adds the ends plus the point at each zero of the Y derivative coefY1 + 2·coefY2·t +
        // 3·coefY3·t² inside (0, 1), so Y extremes between the ends are covered.
        bounds.add(this.startY, this.startX);
        double[] dArray = new double[3];
        dArray[0] = this.coefY1;
        dArray[1] = this.coefY2 * 2.0;
        dArray[2] = this.coefY3 * 3.0;
        int n = QuadraticSolver.solve(dArray, dArray);
        int n2 = 0;
        while (n2 < n) {
            double t = dArray[n2];
            if (t > 0.0 && t < 1.0) {
                bounds.add(this.yAt(t), this.xAt(t));
            }
            ++n2;
        }
        bounds.add(this.endY, this.endX);
    }
    @Override
    public Curve reverse() {
        // Keeps the stored points and flips only direction, so the geometry and the X order stay
        // the same and only the direction-aware getters swap.
        return new BezierCurve(this.startY, this.startX, this.firstCtrlY, this.firstCtrlX, this.secondCtrlY, this.secondCtrlX, this.endY, this.endX, -this.direction);
    }
    @Override
    public double xAt(double d) {
        return ((this.coefX3 * d + this.coefX2) * d + this.coefX1) * d + this.coefX0;
    }
    @Override
    public double yAt(double d) {
        return ((this.coefY3 * d + this.coefY2) * d + this.coefY1) * d + this.coefY0;
    }
    // Refines a root estimate t of xAt(t) == target, returning -1.0 when no root lies in [0, 1].
    public double solveForT(double a, double b, double c, double target, double t) {
        // Estimates outside [-0.1, 1.1] are rejected at once, which lets paramForX try its next
        // candidate root.
        if (!(t < -0.1) && !(t > 1.1)) {
            double value = this.xAt(t);
            double hi;
            double lo;
            // [lo, hi] brackets the root: an x(t) below the target means the root lies above t.
            if (value < target) {
                hi = 1.0;
                lo = t;
            } else {
                hi = t;
                lo = 0.0;
            }
            boolean useSlope = true;
            while (value != target) {
                if (useSlope) {
                    // Newton step using the derivative of xAt at t. A zero slope, a step that does
                    // not move, or a step that leaves the bracket switches to bisection for the
                    // rest of the loop.
                    double slopePart = this.coefX3 * 3.0 * t;
                    double slope = DoubleVector.cubicSlopeTerm(this.coefX2, 2.0, slopePart, t) + this.coefX1;
                    if (slope == 0.0) {
                        useSlope = false;
                        continue;
                    }
                    double next = (target - value) / slope + t;
                    if (next == t || next <= lo || next >= hi) {
                        useSlope = false;
                        continue;
                    }
                    t = next;
                } else {
                    // Bisection stops when the midpoint can no longer differ from a bound in
                    // double precision.
                    double mid = (lo + hi) / 2.0;
                    if (mid == lo || mid == hi) {
                        break;
                    }
                    t = mid;
                }
                // Each new value narrows the bracket, and an exact hit ends the loop.
                value = this.xAt(t);
                if (value < target) {
                    lo = t;
                    continue;
                }
                if (!(value > target)) {
                    break;
                }
                hi = t;
            }
            // A result above 1 is reported as -1.0, the no-root value.
            return t > 1.0 ? -1.0 : t;
        }
        return -1.0;
    }
    @Override
    public double paramForX(double d) {
        // X outside the curve clamps to parameter 0 or 1, so the cache only ever holds X values
        // strictly between the ends.
        if (d <= this.startX) {
            return 0.0;
        }
        double hi = 1.0;
        if (d >= this.endX) {
            return 1.0;
        }
        if (d == this.cachedX0) {
            return this.cachedT0;
        }
        if (d == this.cachedX1) {
            return this.cachedT1;
        }
        if (d == this.cachedX2) {
            return this.cachedT2;
        }
        // Without a cubic term the X polynomial is quadratic, and QuadraticCurve.solveParam
        // handles it.
        if (this.coefX3 == 0.0) {
            return QuadraticCurve.solveParam(d, this.coefX0, this.coefX1, this.coefX2);
        }
        // coefficients of the normalized cubic t^3 + a*t^2 + b*t + c = 0
        double a = this.coefX2 / this.coefX3;
        double b = this.coefX1 / this.coefX3;
        double c = (this.coefX0 - d) / this.coefX3;
        // q and r are the Q and R of the standard cubic solution. r² < q³ means three real roots,
        // found with the trigonometric form; otherwise there is one real root, found with
        // Cardano's form.
        double q = DoubleVector.cubicQTerm(b, 3.0, a * a, 9.0);
        double r = (27.0 * c + DoubleVector.cubicRTerm(a, 9.0, b, a * 2.0 * a * a)) / 54.0;
        double r2 = r * r;
        double q3 = q * q * q;
        double aThird = a / 3.0;
        double result;
        if (r2 < q3) {
            double theta = Math.acos(r / Math.sqrt(q3));
            double scale = Math.sqrt(q) * -2.0;
            // The three trigonometric roots, whose angles differ by 2π, are refined in turn until
            // one lands in [0, 1].
            result = this.solveForT(a, b, c, d, Math.cos(theta / 3.0) * scale - aThird);
            if (result < 0.0) {
                result = this.solveForT(a, b, c, d, Math.cos((theta + 6.283185307179586) / 3.0) * scale - aThird);
            }
            if (result < 0.0) {
                result = this.solveForT(a, b, c, d, Math.cos((theta - 6.283185307179586) / 3.0) * scale - aThird);
            }
        } else {
            // Cardano's cube root takes the opposite sign of r. q/root supplies the second term
            // and is skipped when the root is 0, which avoids dividing by zero.
            boolean negative = r < 0.0;
            double root = Math.pow((negative ? -r : r) + Math.sqrt(r2 - q3), 0.3333333333333333);
            if (!negative) {
                root = -root;
            }
            double estimate = root + (root == 0.0 ? 0.0 : q / root);
            result = this.solveForT(a, b, c, d, estimate - aThird);
        }
        if (result < 0.0) {
            // fall back to bisection over [0, 1]
            double lo = 0.0;
            while (true) {
                result = (lo + hi) / 2.0;
                if (result == lo || result == hi) {
                    break;
                }
                double value = this.xAt(result);
                if (value < d) {
                    lo = result;
                    continue;
                }
                if (!(value > d)) {
                    break;
                }
                hi = result;
            }
        }
        // A successful result is pushed into the cache, shifting the older entries down and
        // dropping the oldest.
        if (result >= 0.0) {
            this.cachedT2 = this.cachedT1;
            this.cachedX2 = this.cachedX1;
            this.cachedT1 = this.cachedT0;
            this.cachedX1 = this.cachedX0;
            this.cachedT0 = result;
            this.cachedX0 = d;
        }
        return result;
    }
    @Override
    public double yForX(double d) {
        // Outside the X range the end Y values are returned without solving.
        if (d <= this.startX) {
            return this.startY;
        }
        if (d >= this.endX) {
            return this.endY;
        }
        return this.yAt(this.paramForX(d));
    }
    @Override
    public double findRoot(double d, double d2) {
        // Scans the zeros of the Y derivative and returns the smallest one strictly between d and
        // d2, or d2 when none lies there; each hit lowers the upper bound, so a later zero must be
        // smaller still.
        double[] dArray = new double[3];
        dArray[0] = this.coefY1;
        dArray[1] = this.coefY2 * 2.0;
        dArray[2] = this.coefY3 * 3.0;
        int n = QuadraticSolver.solve(dArray, dArray);
        int n2 = 0;
        while (n2 < n) {
            if (dArray[n2] > d && dArray[n2] < d2) {
                d2 = dArray[n2];
            }
            ++n2;
        }
        return d2;
    }
}
