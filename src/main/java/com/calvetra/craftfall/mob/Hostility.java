package com.calvetra.craftfall.mob;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;

/** Enemy detection and a helper that gives pathfinding mobs hostile AI goals.
 *  Making a mob hostile is idempotent. */
public class Hostility {

    /** Tags that mean "this is a monster we own". */
    private static final String[] ENEMY_TAGS = {
            "craftfall_event_mob", "craftfall_event_boss",
            "craftfall_abyss_mob", "craftfall_abyss_boss", "craftfall_stronghold_boss",
            "craftfall_camp_mob", "craftfall_island_mob", "craftfall_pirate"};

    /**
     * Is {@code e} an enemy worth damaging? True for our tagged mobs and any
     * vanilla hostile — but never minions or players.
     */
    public static boolean isEnemy(Entity e) {
        // Dead or non-living entities are never enemies, so callers can pass any entity from a
        // level scan without filtering it first.
        if (!(e instanceof LivingEntity le) || !le.isAlive()) {
            return false;
        }
        // Players and minions are excluded before the Enemy check, so a minion made from a vanilla
        // hostile mob is still never an enemy.
        if (e instanceof net.minecraft.world.entity.player.Player || MinionSystem.isMinion(e)) {
            return false;
        }
        if (e instanceof net.minecraft.world.entity.monster.Enemy) {
            return true;
        }
        for (String tag : ENEMY_TAGS) {
            if (e.getTags().contains(tag)) {
                return true;
            }
        }
        return false;
    }

    public static void makeHostile(Mob mob) {
        // Non-pathfinding mobs return without the tag, so they stay untagged and unchanged.
        if (!(mob instanceof PathfinderMob pf)) {
            return;
        }
        // Once per mob: the tag keeps the goals from being added twice.
        if (mob.getTags().contains("craftfall_hostile")) {
            return;
        }
        mob.addTag("craftfall_hostile");
        // Retaliation runs at priority 1 and the player search at 2, so a mob that is hit turns on
        // its attacker before it looks for the nearest player.
        pf.targetSelector.addGoal(1, new HurtByTargetGoal(pf));
        pf.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(pf, Player.class, true));
        pf.goalSelector.addGoal(3, new MeleeAttackGoal(pf, 1.2, true));
    }
}
