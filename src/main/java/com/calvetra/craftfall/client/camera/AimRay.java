package com.calvetra.craftfall.client.camera;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Aim ray helpers for the third-person camera. */
public class AimRay {

    /** Aim ray through the on-screen cursor position. Mouse up = look up. */
    public static Vec3 fromCursor() {
        Minecraft mc = Minecraft.getInstance();
        // With no player there is no view to aim along, so a fixed unit vector along +Z is
        // returned.
        if (mc.player == null) return new Vec3(0, 0, 1);
        double w = mc.getWindow().getGuiScaledWidth();
        double h = mc.getWindow().getGuiScaledHeight();
        // A zero-sized window would divide by zero in the offsets below, so the player's own look
        // vector is used instead.
        if (w <= 0 || h <= 0) return mc.player.getLookAngle();
        // Normalised screen offset -1..1 from centre; +1 = right/top.
        double fx = (2.0 * CameraState.cursorX - w) / w;
        // Screen Y grows downward, so it is flipped here: cursorY 0 gives fy +1 (top), cursorY h
        // gives -1 (bottom).
        double fy = (h - 2.0 * CameraState.cursorY) / h;
        double vFov = Math.toRadians(mc.options.fov().get());
        // The FOV option is vertical. At 70 degrees, half is tan(35°) ≈ 0.700, the tangent of the
        // top edge.
        double half = Math.tan(vFov / 2.0);
        double aspect = w / h;
        // The horizontal extent is the vertical one times the aspect. At the right edge of a 16:9
        // window at 70 degrees, atan(1 × 1.778 × 0.700) ≈ 51.2° of yaw.
        double yawOff = Math.toDegrees(Math.atan(fx * aspect * half));
        double pitchOff = Math.toDegrees(Math.atan(fy * half));

        float dirYaw = CameraState.camYaw + (float) yawOff;
        float dirPitch = CameraState.camPitch - (float) pitchOff; // mouse up = look up
        // Stops short of ±90 so the direction never lands on a pole, where yaw would have no
        // effect.
        dirPitch = Math.max(-89.9f, Math.min(89.9f, dirPitch));
        return Vec3.directionFromRotation(dirPitch, dirYaw);
    }

    /** Shot direction from the player's eye toward what the view ray is aiming at:
     *  the first colliding block, or the centre of a living entity whose (slightly
     *  inflated) box the ray crosses before that. Returns null when the direction
     *  is degenerate or points too far away from the view direction. */
    public static Vec3 crosshairFireDirection() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return null;
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 camDir = mc.player.getViewVector(1f);
        Vec3 eye = mc.player.getEyePosition();
        final double RANGE = 160.0;
        Vec3 farEnd = camPos.add(camDir.scale(RANGE));
        // Start the ray level with the eye along the view direction, so anything
        // between the camera and the player is skipped.
        double back = eye.subtract(camPos).dot(camDir);
        // When back is not positive, the eye is level with or behind the camera, so the ray starts
        // at the camera itself.
        Vec3 start = back > 0.0 ? camPos.add(camDir.scale(back)) : camPos;
        BlockHitResult bhr = mc.level.clip(new ClipContext(start, farEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        Vec3 cursorEnd = (bhr != null && bhr.getType() != HitResult.Type.MISS)
                ? bhr.getLocation() : farEnd;
        // Nearest living entity crossed by the ray wins; aim at its box centre.
        double bestD = start.distanceToSqr(cursorEnd);
        Vec3 rayEnd = cursorEnd;
        for (Entity e : mc.level.getEntities(mc.player,
                mc.player.getBoundingBox().inflate(RANGE))) {
            if (!(e instanceof LivingEntity) || e == mc.player) continue;
            // A 0.35 margin on every side makes small or fast targets easier to hit.
            Optional<Vec3> extra = e.getBoundingBox().inflate(0.35)
                    .clip(start, rayEnd);
            if (extra.isEmpty()) continue;
            double d = start.distanceToSqr(extra.get());
            if (d < bestD) {
                bestD = d;
                // Aims at the box centre rather than at the point where the ray enters the box.
                cursorEnd = e.getBoundingBox().getCenter();
            }
        }
        Vec3 dir = cursorEnd.subtract(eye);
        // The target sits on the eye, so no direction can be formed.
        if (dir.lengthSqr() < 1.0e-6) return null;
        dir = dir.normalize();
        // Reject directions that deviate too far from the view direction.
        if (dir.dot(camDir) < 0.5) return null;
        return dir;
    }

    /** World point at range {@code dist} from the camera along the cursor aim ray. */
    public static Vec3 targetPoint(double dist) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return Vec3.ZERO;
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        return camPos.add(fromCursor().scale(dist));
    }

    /** Direction of fire (unit) from the player's eye toward the first block hit
     *  by the cursor aim ray, or toward the ray's far end when nothing is hit. */
    public static Vec3 fireDirection() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return new Vec3(0, 0, 1);
        Vec3 camPos = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 camDir = fromCursor();
        final double RANGE = 160.0;
        Vec3 farEnd = camPos.add(camDir.scale(RANGE));
        BlockHitResult bhr = mc.level.clip(new ClipContext(camPos, farEnd,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        Vec3 targetPt = (bhr != null && bhr.getType() != HitResult.Type.MISS)
                ? bhr.getLocation() : farEnd;
        Vec3 eye = mc.player.getEyePosition();
        Vec3 toTarget = targetPt.subtract(eye);
        // The target sits on the eye, so the cursor ray's own direction is used.
        if (toTarget.lengthSqr() < 1.0e-6) return camDir;
        return toTarget.normalize();
    }
}
