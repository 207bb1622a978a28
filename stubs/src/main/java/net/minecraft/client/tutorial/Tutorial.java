// Stand-in for Minecraft: the vanilla tutorial, which only keeps its current step; not the real game.
package net.minecraft.client.tutorial;

import net.minecraft.client.Options;

public class Tutorial {
    private final Options options;

    public Tutorial(Options options) {
        this.options = options;
    }

    public void setStep(TutorialSteps step) {
        options.tutorialStep = step;
    }
}
