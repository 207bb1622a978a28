// Stand-in for Minecraft: the swim-up goal (kept, not run); not the real game.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;
    public FloatGoal(Mob mob) { this.mob = mob; setFlags(java.util.EnumSet.of(Flag.JUMP)); }
    @Override public boolean canUse() { return mob.isInWater() || mob.isInLava(); }
}
