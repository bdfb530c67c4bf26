/*
 * Computes the minimum corner of a footprint centred ahead of a player along the yaw direction.
 */
package dev.evneno.model;

public record DeploymentOrigin(int x, int y, int z) {
    public static DeploymentOrigin ahead(double px, double py, double pz,
                                         float yaw, int sizeX, int sizeZ) {
        double rad = Math.toRadians(yaw);
        double forwardX = -Math.sin(rad), forwardZ = Math.cos(rad);
        double halfX = sizeX * 0.5, halfZ = sizeZ * 0.5;
        // Distance from the player center until the projected footprint fully enters the front half-space.
        double distance = Math.abs(forwardX) * halfX + Math.abs(forwardZ) * halfZ + 2.0;
        // Subtracting the half sizes moves from centre to corner; at yaw 0, size 4x6 and position
        // (0,64,0), distance is 5 and the origin is (-2,64,2).
        return new DeploymentOrigin((int) Math.floor(px + forwardX * distance - halfX),
                (int)Math.floor(py),
                (int)Math.floor(pz + forwardZ * distance - halfZ));
    }
}
