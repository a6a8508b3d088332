package com.brivirix.hd3.domain.model;

public class HingeData {
    private final int width;
    private int x;

    public HingeData(int width, int x) {
        this.width = width;
        this.x = x;
    }

    /**
     * @return The width of the hinge
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return The x coordinate of the hinge
     */
    public int getX() {
        return x;
    }

    public void updateX(int draggedToX) {
        x = draggedToX;
    }

    /**
     * @return Whether the hinge is set
     */
    public boolean isSet() {
        if (x == 0) {
            return false;
        } else {
            return true;
        }
    }
}
