package com.calvetra.craftfall.client;

import com.calvetra.craftfall.registry.CFEntities;

import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

/**
 * Client game-bus handlers: forwards the mod's keybinds and attack input to the server and tracks
 * jump state for the double jump. All state is static, so it is shared across worlds within one
 * client run.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class CFClient {

    /** Clear the one-shot version announcement on logout so the next login announces again. */
    @net.neoforged.bus.api.SubscribeEvent
    public static void onLoggedOut(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        // Paired with the latch in onClientTick. That latch only resets here, so without this a
        // second login in the same run would never send its version.
        announcedVersion = false;
    }

    /** Announce our version once on login so the server can gate loading a newer save on a stale
     *  client. */
    private static boolean announcedVersion = false;

    /** Buses routed to the MOD bus — keymaps, model layers, and entity renderers all register here. */
    @EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static class ModBus {
        /**
         * Every key used in onClientTick, including the camera keys, must be registered here, or
         * it never receives clicks.
         */
        @SubscribeEvent
        public static void onKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(com.calvetra.craftfall.client.camera.CameraKeys.SHIFTLOCK);
            event.register(com.calvetra.craftfall.client.camera.CameraKeys.SHOULDER_LEFT);
            event.register(com.calvetra.craftfall.client.camera.CameraKeys.SHOULDER_RIGHT);
            event.register(com.calvetra.craftfall.client.CFKeybinds.PARTICLES);
            // Main menu.
            event.register(com.calvetra.craftfall.client.CFKeybinds.OPEN_MENU);
            // The class's signature ability.
            event.register(com.calvetra.craftfall.client.CFKeybinds.CLASS_ABILITY);
            // Dash, giant form and ship action.
            event.register(com.calvetra.craftfall.client.CFKeybinds.DASH);
            event.register(com.calvetra.craftfall.client.CFKeybinds.TOGGLE_GIANT);
            event.register(com.calvetra.craftfall.client.CFKeybinds.SHIP_ACTION);
            // The ABILITIES array order defines the skill slot numbers sent in SkillCastPayload.
            for (net.minecraft.client.KeyMapping k : com.calvetra.craftfall.client.CFKeybinds.ABILITIES) {
                event.register(k);
            }
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(CFEntities.LAVA_GOLEM.get(), LavaGolemRenderer::new);
            event.registerEntityRenderer(CFEntities.TRAINING_DUMMY.get(), TrainingDummyRenderer::new);
            event.registerEntityRenderer(CFEntities.MODEL_PREVIEW.get(), ModelPreviewRenderer::new);
            // One renderer for all ship tiers.
            event.registerEntityRenderer(CFEntities.SLOOP.get(), ShipRenderer::new);
            // All three ship tiers share the same renderer constructor, so tier differences must
            // come from the entity itself.
            event.registerEntityRenderer(CFEntities.BRIGANTINE.get(), ShipRenderer::new);
            event.registerEntityRenderer(CFEntities.GALLEON.get(), ShipRenderer::new);
            // Authored boss / Riven designs.
            event.registerEntityRenderer(CFEntities.WARDEN_OF_JUDGEMENT.get(), WardenRenderer::new);
            event.registerEntityRenderer(CFEntities.RIVEN_FOE.get(), RivenFoeRenderer::new);
            event.registerEntityRenderer(CFEntities.THROWN_AXE.get(), ThrownAxeRenderer::new);
            event.registerEntityRenderer(CFEntities.RIVEN_AUTOMATON.get(), AutomatonRenderer::new);
            // Vanilla mobs get the variant renderers.
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.ZOMBIE, VariantRenderers.Zombie::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.HUSK,           VariantRenderers.Husk::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.WITHER_SKELETON, VariantRenderers.WitherSkeleton::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.SKELETON,       VariantRenderers.Skeleton::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.STRAY,          VariantRenderers.Stray::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.SPIDER,         VariantRenderers.Spider::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.CAVE_SPIDER,    VariantRenderers.CaveSpider::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.ENDERMAN,       VariantRenderers.Enderman::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.GHAST,          VariantRenderers.Ghast::new);
            event.registerEntityRenderer(net.minecraft.world.entity.EntityType.CREEPER,        VariantRenderers.Creeper::new);
            // Sword cuts and magic bolts draw nothing through the entity renderer.
            event.registerEntityRenderer(com.calvetra.craftfall.registry.CFEntities.SWORD_CUT.get(),
                    net.minecraft.client.renderer.entity.NoopRenderer::new);
            event.registerEntityRenderer(com.calvetra.craftfall.registry.CFEntities.MAGIC_BOLT.get(),
                    net.minecraft.client.renderer.entity.NoopRenderer::new);
        }

        /**
         * Each renderer above that uses a LAYER needs its definition registered here before that
         * renderer is constructed.
         */
        @SubscribeEvent
        public static void onLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
            event.registerLayerDefinition(TrainingDummyRenderer.LAYER, TrainingDummyModel::createLayer);
            event.registerLayerDefinition(WardenRenderer.LAYER, WardenModel::createLayer);
            event.registerLayerDefinition(RivenFoeRenderer.LAYER, RivenFoeModel::createLayer);
            event.registerLayerDefinition(AutomatonRenderer.LAYER, AutomatonModel::createLayer);
        }
    }

    /**
     * Rising-edge state: the jump key's state on the previous tick.
     */
    private static boolean jumpWasDown = false;
    /**
     * At most one double jump per airtime; cleared on landing.
     */
    private static boolean usedDoubleJump = false;
    /**
     * Consecutive ticks off the ground; reset to 0 on landing.
     */
    private static int airTicks = 0;

    /** A left-click that doesn't land on an entity (or any click with a free cursor) is forwarded
     *  to the server as a melee sweep. */
    @SubscribeEvent
    public static void onAttackInput(net.neoforged.neoforge.client.event.InputEvent.InteractionKeyMappingTriggered event) {
        // Use and pick-block triggers are ignored.
        if (!event.isAttack()) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // A crosshair hit on an entity is left to vanilla; everything else becomes a sweep.
        boolean missOrFreeCursor =
                com.calvetra.craftfall.client.camera.CameraState.cursorFree()
                        || mc.hitResult == null || mc.hitResult.getType() != net.minecraft.world.phys.HitResult.Type.ENTITY;
        // The event is never cancelled, so vanilla still handles the click after the sweep is
        // sent.
        if (missOrFreeCursor) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.MeleeSweepPayload());
        }
    }

    // Free-cursor aim streaming: while the attack button is held with a ranged main-hand item,
    // send the current fire direction to the server every tick.
    private static void streamAim(net.minecraft.client.Minecraft mc) {
        // Only in free-cursor mode; locked-cursor ranged aim is left to vanilla.
        if (!com.calvetra.craftfall.client.camera.CameraState.cursorFree()) return;
        // isDown, not consumeClick, so one payload goes out every tick while held, not once per
        // press.
        if (mc.player == null || !mc.options.keyAttack.isDown()) return;
        // Melee weapons stay on the one-shot onAttackInput sweep above.
        net.minecraft.world.item.ItemStack held = mc.player.getMainHandItem();
        if (!com.calvetra.craftfall.client.camera.InputRouter.isRangedPublic(held)) return;
        // The direction is narrowed to floats for the payload.
        net.minecraft.world.phys.Vec3 dir = com.calvetra.craftfall.client.camera.AimRay.fireDirection();
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.calvetra.craftfall.network.RangedAimPayload((float) dir.x, (float) dir.y, (float) dir.z));
    }

    private static int aimHintTick = 0;
    private static Vec3 lastHint = null;
    // Shoulder-view aim hint: while a ranged main-hand item is held over the shoulder, send the
    // crosshair's fire direction every other tick; an unchanged one only before the server's hint
    // (AimedFire.HINT_LIFETIME ticks) would run out.
    private static void streamShoulderAim(net.minecraft.client.Minecraft mc) {
        if (mc.player == null || com.calvetra.craftfall.client.camera.CameraState.isFirstPerson()
                || com.calvetra.craftfall.client.camera.CameraState.cursorFree()) return;
        if (!com.calvetra.craftfall.client.camera.InputRouter.isRangedPublic(mc.player.getMainHandItem())) return;
        if (++aimHintTick < 2) return;
        Vec3 dir = com.calvetra.craftfall.client.camera.AimRay.crosshairFireDirection();
        if (dir == null) return;
        if (dir.equals(lastHint) && aimHintTick < com.calvetra.craftfall.weapon.AimedFire.HINT_LIFETIME / 2) return;
        aimHintTick = 0;
        lastHint = dir;
        net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                new com.calvetra.craftfall.network.AimHintPayload((float) dir.x, (float) dir.y, (float) dir.z));
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Leaving a world drops the boss bars so a rejoined world re-shows live foes.
        if (mc.level == null) { CFBossBars.clear(); return; }
        streamAim(mc);
        streamShoulderAim(mc);
        // streamAim does its own player check; this guards the rest of the tick.
        if (mc.player == null || mc.level == null) return;
        // In the lobby, swallow every gameplay keybind and skip the rest of the tick.
        if (com.calvetra.craftfall.client.LobbyClient.inLobby()) {
            // Drain every queued click so presses made in the lobby don't fire all at once after
            // leaving it. The camera keys are not drained here.
            for (net.minecraft.client.KeyMapping k : com.calvetra.craftfall.client.CFKeybinds.ABILITIES) while (k.consumeClick()) {}
            while (com.calvetra.craftfall.client.CFKeybinds.OPEN_MENU.consumeClick()) {}
            while (com.calvetra.craftfall.client.CFKeybinds.TOGGLE_GIANT.consumeClick()) {}
            while (com.calvetra.craftfall.client.CFKeybinds.SHIP_ACTION.consumeClick()) {}
            while (com.calvetra.craftfall.client.CFKeybinds.DASH.consumeClick()) {}
            while (com.calvetra.craftfall.client.CFKeybinds.CLASS_ABILITY.consumeClick()) {}
            while (com.calvetra.craftfall.client.CFKeybinds.PARTICLES.consumeClick()) {}
            return;
        }
        // Cycle the effects level, send the preference to the server and show a brief note
        // above the hotbar.
        while (com.calvetra.craftfall.client.CFKeybinds.PARTICLES.consumeClick()) {
            // The level is sent as its ordinal, so reordering the Level enum changes what the
            // server receives.
            com.calvetra.craftfall.client.ParticleConfig.Level lvl = com.calvetra.craftfall.client.ParticleConfig.cycle();
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.ParticlePrefPayload(lvl.ordinal()));
            if (mc.player != null) mc.player.displayClientMessage(
                    net.minecraft.network.chat.Component.literal("Your effects: " + lvl.label)
                            .withStyle(net.minecraft.ChatFormatting.GRAY), true);
        }
        // The signature ability.
        while (com.calvetra.craftfall.client.CFKeybinds.CLASS_ABILITY.consumeClick()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.ClassAbilityPayload(0));
        }
        // Open the main menu, only when no screen is up.
        while (com.calvetra.craftfall.client.CFKeybinds.OPEN_MENU.consumeClick()) {
            // Presses while any screen is open are consumed and dropped, not deferred.
            if (mc.screen == null) mc.setScreen(new MenuScreen());
        }
        // Once per session, announce our version so the server can gate a newer-version save.
        if (!announcedVersion && net.minecraft.client.Minecraft.getInstance().player != null) {
            announcedVersion = true;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.VersionPayload(
                            com.calvetra.craftfall.network.VersionGate.version()));
        }
        // Ship action.
        while (com.calvetra.craftfall.client.CFKeybinds.SHIP_ACTION.consumeClick()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.ShipActionPayload());
        }
        // Toggle the giant form.
        while (com.calvetra.craftfall.client.CFKeybinds.TOGGLE_GIANT.consumeClick()) {
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.ToggleGiantPayload());
        }
        // Dash: while a parry zone is up, send a facing dash; otherwise MoveClient builds the dash
        // (or none).
        while (com.calvetra.craftfall.client.CFKeybinds.DASH.consumeClick()) {
            com.calvetra.craftfall.network.DashPayload dash;
            // The parry-zone dash takes priority; MoveClient.onDashKey is not called at all for
            // that press.
            if (com.calvetra.craftfall.client.CFHudState.parryZone) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        com.calvetra.craftfall.network.DashPayload.facing());
                continue;
            }
            // A null result means no dash is sent for this press.
            if ((dash = com.calvetra.craftfall.client.MoveClient.onDashKey()) != null) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(dash);
            }
        }
        // Active abilities: each key casts the ability at its index.
        for (int i = 0; i < com.calvetra.craftfall.client.CFKeybinds.ABILITIES.length; i++) {
            // The key's array index is the slot number, e.g. the third key sends
            // SkillCastPayload(2).
            while (com.calvetra.craftfall.client.CFKeybinds.ABILITIES[i].consumeClick()) {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.calvetra.craftfall.network.SkillCastPayload(i));
            }
        }
        boolean onGround = mc.player.onGround();
        // Landing restores the double jump and restarts the grace count.
        if (onGround) { usedDoubleJump = false; airTicks = 0; }
        else airTicks++;
        boolean jumpDown = mc.options.keyJump.isDown();
        // Grace period so the initial jump off the ground isn't eaten as a "double".
        boolean airborne = !onGround && airTicks >= 4;
        // Fires only on the tick the key goes down, so holding jump never repeats it. Flying,
        // water and climbing never count.
        if (jumpDown && !jumpWasDown && airborne && !usedDoubleJump
                && !mc.player.getAbilities().flying && !mc.player.isInWater() && !mc.player.onClimbable()) {
            usedDoubleJump = true;
            net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                    new com.calvetra.craftfall.network.DoubleJumpPayload());
        }
        // Must run after the check above, or the rising edge would never be seen.
        jumpWasDown = jumpDown;
    }
}
