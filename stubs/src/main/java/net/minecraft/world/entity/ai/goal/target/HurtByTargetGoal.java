// Stand-in for Minecraft: the retaliate goal (kept, not run); not the real game.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

public class HurtByTargetGoal extends Goal {
    protected final PathfinderMob mob;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        this.mob = mob;
        setFlags(java.util.EnumSet.of(Flag.TARGET));
    }

    @Override public boolean canUse() { return mob.getLastHurtByMob() != null; }
}
