/*
 * Computes a per-frame step from a start point toward an end point. computeAngle must run first:
 * it stores dx and dy, and turns their ratio into a whole-degree angle by searching slopeTable.
 * updateDirection then scales the speed by the cosine and sine of that angle in FixedMath units,
 * and picks signs for the two steps from dx and dy. It also records a state the first time it
 * runs. The getters return those fixed-point steps as whole numbers.
 */
package com;

import unnamed.FixedMath;

public final class Mover {

    private int startX;
    private int startY;
    private int endX;
    private int endY;
    private int speed;
    private int dx;
    private int dy;
    private int stepX;
    private int stepY;
    /**
     * The 89 ascending entries, indexed 0 to 88, are scanned by computeAngle for the first one at
     * least the computed slope.
     */
    private static int[] slopeTable = new int[]{17, 34, 52, 69, 87, 105, 122, 140, 158,
        176, 194, 212, 230, 249, 267, 286, 305, 324, 344,
        363, 383, 404, 424, 445, 466, 487, 509, 531, 554,
        577, 600, 624, 649, 674, 700, 726, 753, 781, 809,
        839, 869, 900, 932, 965, 999, 1035, 1072, 1110,
        1150, 1191, 1234, 1279, 1327, 1376, 1428, 1482,
        1539, 1600, 1664, 1732, 1804, 1880, 1962, 2050,
        2144, 2246, 2355, 2475, 2605, 2747, 2904, 3077,
        3270, 3487, 3732, 4010, 4331, 4704, 5144, 5671,
        6313, 7115, 8144, 9514, 11430, 14300, 19081, 28636, 57289};
    /**
     * Stays 0 until updateDirection sets it, and is never changed after it becomes nonzero.
     */
    public int state = 0;
    /**
     * UP equals LEFT at -5 and DOWN equals RIGHT at 5, so a test on state can only tell these two
     * values apart.
     */
    public static final int STATE_UP = -5;
    public static final int STATE_DOWN = 5;
    public static final int STATE_LEFT = -5;
    public static final int STATE_RIGHT = 5;

    public Mover() {
    }

    public final void setStart(int x, int y) {
        startX = x;
        startY = y;
    }

    public static int distance(int x, int y) {
        // Squares and sums in plain ints, then takes the square root in FixedMath and truncates
        // back to an int.
        return FixedMath.toInt(FixedMath.sqrt(FixedMath.fromInt(x * x + y * y)));
    }

    public final void setEnd(int x, int y) {
        endX = x;
        endY = y;
    }

    public final void setSpeed(int speed_x, int speed_y) {
        speed = speed_x;
    }

    /**
     * Returns an angle in whole degrees whose tangent (times 1000) first reaches |dy/dx|;
     * vertical moves return 90 and horizontal ones 0.
     */
    public final int computeAngle() {
        // dx and dy are kept in fields because updateDirection reads them to choose the signs.
        dx = endX - startX;
        dy = endY - startY;
        if (dx == 0 || dy == 0) {
            return dy == 0 ? 0 : 90;
        }
        // The division truncates. For example, dx 10 and dy 10 give 1000; the first entry at least
        // 1000 is 1035 at index 45, so 45 is returned.
        int slope = Math.abs(1000 * dy / dx);
        if (slope > slopeTable[88]) {
            return 89;
        } else if (slope <= 0) {
            return 1;
        } else {
            // Since the slope is at most slopeTable[88] here, this loop always returns.
            for (int i = 0; i < 89; i++) {
                if (slopeTable[i] >= slope) {
                    return i;
                }
            }
        }
        return 0;
    }

    public final void updateDirection(int degrees) {
        // degrees × angleScale / 180, worked entirely in FixedMath values.
        int a = FixedMath.multiply(FixedMath.fromInt(degrees), FixedMath.angleScale);
        int angle = FixedMath.divide(a, FixedMath.fromInt(180));
        int speedX = FixedMath.multiply(FixedMath.fromInt(speed), FixedMath.cos(angle));
        int speedY = FixedMath.multiply(FixedMath.fromInt(speed), FixedMath.sin(angle));
        // A zero step on both axes sets stepY to 1 here, though the switch below may overwrite it.
        if (speedX == 0 && speedY == 0) {
            stepY = 1;
        }
        // choose the sign pattern of the step from the signs of dx and dy
        int i;
        // Case 0 negates only x, case 1 neither axis, case 2 both axes, and case 3 only y. For
        // example, dx > 0 with dy < 0 gives case 3, so stepX is positive and stepY is negative.
        if (dx == 0 && dy > 0) {
            i = 0;
        } else if (dx == 0 && dy < 0) {
            i = 2;
        } else if (dx < 0 && dy == 0) {
            i = 0;
        } else if (dx > 0 && dy == 0) {
            i = 1;
        } else if (dx == 0 && dy == 0) {
            i = 0;
        } else if (dx < 0 && dy > 0) {
            i = 0;
        } else if (dx > 0 && dy > 0) {
            i = 1;
        } else if (dx < 0 && dy < 0) {
            i = 2;
        } else if (dx > 0 && dy < 0) {
            i = 3;
        } else {
            i = -1;
        }
        switch (i) {
            case 0:
                this.stepX = -speedX;
                stepY = speedY;
                if (state == 0) {
                    state = STATE_UP;
                }
                break;
            case 1:
                this.stepX = speedX;
                stepY = speedY;
                if (state == 0) {
                    state = STATE_DOWN;
                }
                break;
            case 2:
                this.stepX = -speedX;
                stepY = -speedY;
                if (state == 0) {
                    state = STATE_LEFT;
                }
                break;
            case 3:
                this.stepX = speedX;
                stepY = -speedY;
                if (state == 0) {
                    state = STATE_RIGHT;
                }
                break;
            default:
                break;
        }
    }

    public final int getOffsetX() {
        // stepX is a FixedMath value, so the step comes back as whole pixels.
        return FixedMath.toInt(stepX);
    }

    public final int getOffsetY() {
        return FixedMath.toInt(stepY);
    }
}
