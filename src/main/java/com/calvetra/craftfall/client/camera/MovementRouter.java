package com.calvetra.craftfall.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.Input;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;

/**
 * Camera-relative movement while the cursor is free: the player is turned
 * toward the direction of travel relative to the camera, then walks straight
 * forward.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class MovementRouter {

    /** Max degrees per tick the player turns toward the travel heading. */
    private static final float TURN_RATE = 95f;

    @SubscribeEvent
    public static void onInput(MovementInputUpdateEvent event) {
        if (!CameraState.cursorFree()) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        Input input = event.getInput();
        float forward = input.forwardImpulse;   // +1 = W
        float strafe = input.leftImpulse;       // +1 = A (left), -1 = D (right)
        // With no movement keys the player is not turned and lockedYaw is kept.
        if (forward == 0 && strafe == 0) return;

        // 1) Travel heading relative to the camera yaw.
        double rel = Math.toDegrees(Math.atan2(-strafe, forward));
        // W gives 0, A gives -90, D gives +90, S gives ±180, and W+A gives -45.
        float targetYaw = (float) (CameraState.camYaw + rel);

        // 2) Turn toward that heading, capped per tick.
        float current = CameraState.lockedYaw;
        // This is the shortest signed turn, within -180..180.
        float delta = Mth.wrapDegrees(targetYaw - current);
        float step = Mth.clamp(delta, -TURN_RATE, TURN_RATE);
        // The turn is at most 95 degrees per tick, so a full reversal takes two ticks.
        CameraState.lockedYaw = current + step;

        // 3) Apply to the body.
        player.setYRot(CameraState.lockedYaw);
        // The previous-tick values are set to match, so the turn is not interpolated across
        // frames.
        player.yRotO = CameraState.lockedYaw;
        player.setYHeadRot(CameraState.lockedYaw);
        player.yHeadRotO = CameraState.lockedYaw;
        player.setYBodyRot(CameraState.lockedYaw);
        player.yBodyRotO = CameraState.lockedYaw;

        // 4) Walk straight forward with the input's magnitude, capped at 1.
        input.forwardImpulse = Math.min(1.0f, Mth.sqrt(forward * forward + strafe * strafe));
        // Strafe is cleared, so the player walks along its current facing, even mid-turn. W+A
        // gives sqrt(2), about 1.41, which is capped to 1.
        input.leftImpulse = 0f;
    }
}
