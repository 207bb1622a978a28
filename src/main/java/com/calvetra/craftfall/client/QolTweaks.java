package com.calvetra.craftfall.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.tutorial.TutorialSteps;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client option corrections, applied once per world session.
 */
@EventBusSubscriber(modid = "craftfall", value = Dist.CLIENT)
public class QolTweaks {
    /**
     * Reset whenever there is no player, so the corrections run once per world session.
     */
    private static boolean applied = false;
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Relog must reapply — the flag is per world session, not per install
        if (mc.player == null) { applied = false; return; }
        if (applied) return;

        // Turn off the menu background blur.
        if (mc.options.menuBackgroundBlurriness().get() != 0) {
            mc.options.menuBackgroundBlurriness().set(0);
            // Options are saved only when a value actually changed, so the file is not rewritten
            // on every join.
            mc.options.save();
        }

        // Turn off the vanilla tutorial hints.
        if (mc.options.tutorialStep != TutorialSteps.NONE) {
            mc.options.tutorialStep = TutorialSteps.NONE;
            // The running tutorial is updated as well as the stored option.
            mc.getTutorial().setStep(TutorialSteps.NONE);
            mc.options.save();
        }

        applied = true;
    }
}
