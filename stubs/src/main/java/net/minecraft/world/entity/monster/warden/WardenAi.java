// Stand-in for Minecraft: the warden's brain helpers the mod calls; not the real game.
package net.minecraft.world.entity.monster.warden;

public class WardenAi {
    public static void setDigCooldown(Warden warden) { warden.digCooldown = 1200; }
}
