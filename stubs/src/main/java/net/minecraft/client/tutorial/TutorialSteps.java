// Stand-in for Minecraft: the vanilla tutorial steps; not the real game.
package net.minecraft.client.tutorial;

public enum TutorialSteps {
    MOVEMENT,
    NONE
}
