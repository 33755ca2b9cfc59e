// Stand-in for org.bukkit.util.Vector (no registry serves Paper).
package org.bukkit.util;

/** A mutable 3D vector; the operations change this vector and return it. */
public final class Vector {

    private double x;
    private double y;
    private double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector subtract(Vector other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double lengthSquared() {
        return x * x + y * y + z * z;
    }

    /**
     * Multiplies by the reciprocal where Bukkit divides by the length, so the last bit may differ.
     */
    public Vector normalize() {
        return multiply(1 / Math.sqrt(lengthSquared()));
    }
}
