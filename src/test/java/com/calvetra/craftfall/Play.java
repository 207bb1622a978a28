package com.calvetra.craftfall;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/** Test helper: starts the mod through the stand-in launcher and plays it by typed lines, as a player would. */
public final class Play {
    public final Main game;
    public final List<String> out = new ArrayList<>();
    public final Path world;

    private Play(Path world, String name, boolean op) throws Exception {
        this.world = world;
        this.game = Main.start(world, name, op, line -> { synchronized (out) { out.add(line); } });
    }

    public static Play start(String name, boolean op) throws Exception {
        return new Play(Files.createTempDirectory("craftfall-world"), name, op);
    }

    /** A second start on the same world folder. */
    public static Play restart(Path world, String name, boolean op) throws Exception {
        return new Play(world, name, op);
    }

    /** Types each line and returns everything printed meanwhile, one string. */
    public String type(String... lines) {
        int from = out.size();
        for (String line : lines) game.input(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    public void quit() {
        game.quit();
    }
}
