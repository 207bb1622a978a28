// Stand-in for Minecraft: a mob's path navigation; requests are accepted, no path is walked; not the real game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    public PathNavigation(Mob mob) { this.mob = mob; }
    public boolean moveTo(double x, double y, double z, double speed) { return true; }
    public boolean moveTo(Entity target, double speed) { return true; }
    public void stop() {}
    public boolean isDone() { return true; }
}
