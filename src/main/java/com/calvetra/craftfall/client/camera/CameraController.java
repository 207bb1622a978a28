package com.calvetra.craftfall.client.camera;

import com.calvetra.craftfall.client.CFClientHooks;
import com.calvetra.craftfall.client.compat.VanillaAccess;
import com.calvetra.craftfall.client.tutorial.TutorialClient;
import com.calvetra.craftfall.network.TutorialProgressPayload;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CalculateDetachedCameraDistanceEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

/**
 * Client-only driver for the third-person camera: zoom, view mode, shoulder
 * nudging, camera angles, detached distance and lateral slide.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CameraController {

    /** Raw mouse delta → cursor screen pixels. */
    private static final double CURSOR_SENSITIVITY = 9.0;

    /**
     * Starts false to match the default zoom of 4, which is third person.
     */
    private static boolean wasFirstPerson = false;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        // Runs before the in-world guard below.
        CFClientHooks.reopenClassSelectIfLost();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;

        // Zoom is eased before view mode is applied, so the first-person test sees this tick's
        // zoom.
        CameraState.tick();
        MenuView.tick(mc);
        handleToggle(mc);
        handleViewMode(mc);
        // Outside first person keep body and head aligned with the view yaw.
        if (!CameraState.isFirstPerson()) {
            LocalPlayer p = mc.player;
            // Each current rotation is set together with its previous value (yBodyRotO from
            // yRotO), so interpolation shows no body swing.
            p.setYBodyRot(p.getYRot());
            p.yBodyRotO = p.yRotO;
            p.setYHeadRot(p.getYRot());
        }
    }

    /** Drains the shiftlock key and, in third person with no GUI open, applies
     *  the shoulder nudge keys. */
    private static void handleToggle(Minecraft mc) {
        final boolean guiOpen = mc.screen != null;
        // The shiftlock key does nothing; it is consumed so clicks don't pile up.
        while (CameraKeys.SHIFTLOCK.consumeClick()) { }
        // While a GUI is open or in first person the shoulder keys are drained without effect.
        if (guiOpen || CameraState.isFirstPerson()) {
            while (CameraKeys.SHOULDER_LEFT.consumeClick()) { }
            while (CameraKeys.SHOULDER_RIGHT.consumeClick()) { }
            return;
        }
        while (CameraKeys.SHOULDER_LEFT.consumeClick()) CameraState.nudgeShoulder(-1f);
        while (CameraKeys.SHOULDER_RIGHT.consumeClick()) CameraState.nudgeShoulder(1f);
    }

    /** Force a CameraType reapply by mirroring the opposite state into
     *  wasFirstPerson before applying the view mode. */
    public static void refreshView(Minecraft mc) {
        // Guarantees the mismatch at the first-person check, so the camera type is set again even
        // when nothing changed.
        wasFirstPerson = !CameraState.isFirstPerson();
        handleViewMode(mc);
    }

    // Applies the CameraType matching the zoom when it crosses into or out of first
    // person, and keeps third person on THIRD_PERSON_BACK. Left alone while the menu
    // view is active.
    private static void handleViewMode(Minecraft mc) {
        if (MenuView.active()) return;
        boolean firstPerson = CameraState.isFirstPerson();
        if (firstPerson != wasFirstPerson) {
            mc.options.setCameraType(firstPerson
                    ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
            wasFirstPerson = firstPerson;
            // Leaving first person clears any rotation lock.
            if (!firstPerson) CameraState.locked = false;
        } else if (!firstPerson) {
            // Re-asserted every tick, so any other camera type set in third person is switched
            // back to the rear view.
            if (mc.options.getCameraType() != CameraType.THIRD_PERSON_BACK)
                mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        }
    }

    /** Sets the camera angles. While the cursor is not free, the converge rotation
     *  (if any) is used. While it is free, the player's rotation is frozen and mouse
     *  motion either orbits the camera (RMB held) or moves the cursor. */
    @SubscribeEvent
    public static void onComputeAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null) return;

        // CameraState.cursorFree() always returns false, so this branch always runs.
        // CameraConverge.rotationFor returns null, so the angles are left as computed.
        if (!CameraState.cursorFree()) {
            CameraState.locked = false;
            float[] aim = CameraConverge.rotationFor(mc);
            if (aim != null) {
                event.setYaw(aim[0]);
                event.setPitch(aim[1]);
            }
            return;
        }

        // Snapshot taken on the first frame after the cursor is freed; later frames measure mouse
        // motion against it.
        if (!CameraState.locked) {
            CameraState.lockedYaw = player.getYRot();
            CameraState.lockedPitch = player.getXRot();
            CameraState.locked = true;
        }
        // Because the player is snapped back to the locked angles below, these deltas are only
        // this frame's mouse motion.
        float dYaw = player.getYRot() - CameraState.lockedYaw;
        float dPitch = player.getXRot() - CameraState.lockedPitch;
        while (dYaw > 180f) dYaw -= 360f;
        while (dYaw < -180f) dYaw += 360f;
        boolean orbiting = GLFW.glfwGetMouseButton(
                mc.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        CameraState.orbiting = orbiting;
        if (orbiting) CameraState.orbit(dYaw, dPitch);
        else {
            // Each degree of mouse motion moves the cursor 9 GUI pixels.
            CameraState.cursorX += dYaw * CURSOR_SENSITIVITY;
            CameraState.cursorY += dPitch * CURSOR_SENSITIVITY;
            CameraState.clampCursor();
        }
        // Freeze the avatar: the mouse only moves the camera.
        player.setYRot(CameraState.lockedYaw);
        player.setXRot(CameraState.lockedPitch);
        player.yRotO = CameraState.lockedYaw;
        player.xRotO = CameraState.lockedPitch;
        player.setYHeadRot(CameraState.lockedYaw);
        player.yHeadRotO = CameraState.lockedYaw;
        player.setYBodyRot(CameraState.lockedYaw);
        player.yBodyRotO = CameraState.lockedYaw;

        event.setYaw(CameraState.camYaw);
        event.setPitch(CameraState.camPitch);
    }

    /** Mouse wheel zooms instead of changing the hotbar slot while playing
     *  with no screen open. */
    @SubscribeEvent
    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.screen != null || mc.player.isSpectator()) return;
        // A positive delta (wheel up) lowers the target, i.e. zooms in.
        CameraState.zoom(event.getScrollDeltaY());
        // Report each notch to the server while the tutorial is active.
        if (TutorialClient.active()
                && event.getScrollDeltaY() != 0) {
            boolean zoomIn = event.getScrollDeltaY() > 0;
            PacketDistributor.sendToServer(
                    new TutorialProgressPayload(zoomIn ? TutorialProgressPayload.ZOOM_IN : TutorialProgressPayload.ZOOM_OUT));
        }
        // Cancelling keeps the wheel from also changing the hotbar slot.
        event.setCanceled(true);
    }

    /** Sets the detached camera distance from the zoom (pulled in against
     *  geometry while the menu view is active), then applies the lateral slide. */
    @SubscribeEvent
    public static void onCameraDistance(CalculateDetachedCameraDistanceEvent event) {
        // In first person outside the menu view, the distance is left as it is.
        if (CameraState.isFirstPerson() && !MenuView.active()) return;
        Minecraft mc = Minecraft.getInstance();
        // Render-frame zoom so distance changes are smooth between ticks.
        float want = MenuView.distance(
                CameraState.renderZoom(mc.getTimer().getGameTimeDeltaPartialTick(true)));
        // Only the menu view is pulled in against blocks; otherwise the zoom distance is used
        // unchanged.
        float distance = MenuView.active() ? clampDistance(mc, want) : want;
        event.setDistance(distance);
        // The slide needs the final distance for its clearance probe, so it runs after the
        // distance is set.
        applySlide(mc, distance);
    }

    private static Vec3 cameraForward(Minecraft mc) {
        var p = mc.player;
        if (p == null) return new Vec3(0, 0, 1);
        float yaw = p.getYRot();
        float pitch = p.getXRot();
        // The menu view looks from the opposite side (yaw+180, pitch negated).
        if (MenuView.active()) {
            yaw += 180f;
            pitch = -pitch;
        }
        return Vec3.directionFromRotation(pitch, yaw);
    }

    /** Pull the desired distance in until it clears colliding blocks, leaving a
     *  small buffer. */
    private static float clampDistance(Minecraft mc, float want) {
        if (mc.level == null || mc.player == null || want <= 0.2f) return want;
        // This is the camera position, not the player's eye.
        Vec3 eye = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 back = cameraForward(mc).scale(-1);
        float allowed = want;
        // Probe from the 8 corners of a small box around the camera position.
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose −0.1 or +0.1 on x, y and z. For example, i = 5 gives
            // (+0.1, −0.1, +0.1).
            double sx = ((i & 1) * 2 - 1) * 0.1;
            double sy = (((i >> 1) & 1) * 2 - 1) * 0.1;
            double sz = (((i >> 2) & 1) * 2 - 1) * 0.1;
            Vec3 start = eye.add(sx, sy, sz);
            Vec3 end = start.add(back.scale(want));
            BlockHitResult hr = mc.level.clip(new ClipContext(start, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
            if (hr == null || hr.getType() == HitResult.Type.MISS) continue;
            float d = (float) hr.getLocation().distanceTo(start);
            if (d < allowed) allowed = d;
        }
        // For want 4 with the nearest hit at 2, this gives 1.85. It never goes below 0.4.
        return allowed >= want ? want : Math.max(0.4f, allowed - 0.15f);
    }

    /** Fraction of {@code offset} from {@code from} that stays clear of colliding
     *  blocks — 1 when nothing is hit. */
    private static double freeFraction(Minecraft mc, Vec3 from, Vec3 offset) {
        if (mc.level == null || mc.player == null) return 1.0;
        double len = offset.length();
        if (len < 1e-4) return 1.0;
        BlockHitResult hr = mc.level.clip(new ClipContext(from, from.add(offset),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player));
        if (hr == null || hr.getType() == HitResult.Type.MISS) return 1.0;
        // Stop 0.3 before the hit and never go negative.
        return Math.max(0, Math.min(1, (hr.getLocation().distanceTo(from) - 0.3) / len));
    }

    /** Shift the camera position sideways by the slide amount along its left axis.
     *  While the menu view is active the shift is scaled down to avoid blocks. */
    private static void applySlide(Minecraft mc, float distance) {
        float slide = CameraState.slide();
        if (slide == 0f) return;
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 set = camera.getPosition();
        double[] left = VanillaAccess.cameraLeft(camera);
        if (left == null) return;
        // The left axis is negated, so a positive slide moves the camera to the right.
        Vec3 slidePos = new Vec3(left[0] * -slide, left[1] * -slide, left[2] * -slide);
        if (MenuView.active()) {
            // Probe from the camera and from the pulled-back spot; use the tighter clearance.
            double free = Math.min(
                    freeFraction(mc, set, slidePos),
                    freeFraction(mc, set.add(cameraForward(mc).scale(-distance)), slidePos));
            if (free < 1.0) slidePos = slidePos.scale(free);
        }
        VanillaAccess.setCameraPosition(camera, set.add(slidePos));
    }

    /** Restore the default camera state. */
    public static void reset() {
        CameraState.reset();
        AimReticle.reset();
        // Matches the reset zoom of 4, which is third person.
        wasFirstPerson = false;
    }
}
