// Stand-in for Minecraft: a plain replacement of the host type the mod calls; not the real game.
package net.minecraft.client.main;

public class Main {
}
