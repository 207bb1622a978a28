// Stand-in for Minecraft: the local player's movement input for this tick; not the real game.
package net.minecraft.client.player;

public class Input {
    /** +1 forward (W), -1 back (S). */
    public float forwardImpulse;
    /** +1 left (A), -1 right (D). */
    public float leftImpulse;
}
