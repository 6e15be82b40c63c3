/*
 * Two fixed integers, x and y, set once by the constructor and only read afterwards.
 */
package config;

/**
 * The bid coordinates of a poly native slot, handed to the fenvezo source.
 */
public class LocationInfo {
    private int x;
    private int y;

    public LocationInfo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
