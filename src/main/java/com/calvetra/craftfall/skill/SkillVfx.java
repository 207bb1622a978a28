package com.calvetra.craftfall.skill;

import com.calvetra.craftfall.entity.ModelPreview;
import com.calvetra.craftfall.registry.CFEntities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * One-shot model FX for skills: spawns a {@link ModelPreview} at a point,
 * set to play once for a given number of ticks.
 */
public final class SkillVfx {

    private SkillVfx() {}

    /** Play {@code model} ahead of the caster, {@code lifeTicks} long. */
    public static void play(ServerPlayer p, ServerLevel level, String model, double ahead, float scale, int lifeTicks) {
        Vec3 look = p.getLookAngle();
        // Flattened to horizontal so looking up or down doesn't raise or sink the spawn point.
        Vec3 flat = new Vec3(look.x, 0, look.z);
        // Looking straight up or down leaves a near-zero vector that can't be normalized, so +Z is
        // used instead.
        if (flat.lengthSqr() < 1.0e-4) flat = new Vec3(0, 0, 1);
        playAt(p, level, model, p.position().add(flat.normalize().scale(ahead)), scale, lifeTicks);
    }

    /** Play {@code model} at an explicit point. */
    public static void playAt(ServerPlayer p, ServerLevel level, String model, Vec3 at, float scale, int lifeTicks) {
        ModelPreview e = CFEntities.MODEL_PREVIEW.get().create(level);
        // Creation can fail; the effect is then skipped with no error.
        if (e == null) return;
        e.setModelName(model);
        e.setModelScale(scale);
        e.setOneShot(lifeTicks);
        // Faces the caster's yaw, with pitch fixed at 0.
        e.moveTo(at.x, at.y, at.z, p.getYRot(), 0);
        level.addFreshEntity(e);
    }
}
