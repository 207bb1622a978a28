/*
 * Keeps two client settings, material toasts and a shoulder angle, in a key=value text file under
 * the config directory. The file is read lazily on first access and rewritten whole on every
 * change.
 */
package com.calvetra.craftfall.client;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/** Persisted client-only toggles: material-pickup toasts and the shoulder setting. */
public final class ClientToggles {

    private static final Path FILE = Paths.get("config", "craftfall_client_toggles.txt");
    private static boolean loaded = false;
    private static boolean materialToasts = true;
    private static float shoulder = 0.0f;

    public static boolean materialToasts() {
        load();
        return materialToasts;
    }
    public static void setMaterialToasts(boolean on) {
        // Setters load first so the rewrite keeps the other setting's value from the file rather
        // than its default.
        load();
        materialToasts = on;
        save();
    }

    public static float shoulder() {
        load();
        return shoulder;
    }
    public static void setShoulder(float degrees) {
        load();
        shoulder = degrees;
        save();
    }

    private static void load() {
        if (loaded) return;
        // Set before reading, so a missing or unreadable file is never retried and the defaults
        // stay in effect.
        loaded = true;
        try {
            if (!Files.exists(FILE)) return;
            for (String line : Files.readAllLines(FILE, StandardCharsets.UTF_8)) {
                // Splits at the first '=' only; lines without one and unknown keys are skipped, a
                // malformed boolean reads as false and a malformed float leaves the previous
                // value.
                String[] p = line.split("=", 2);
                if (p.length != 2) continue;
                String k = p[0].trim(), v = p[1].trim();
                if (k.equals("material_toasts")) materialToasts = Boolean.parseBoolean(v);
                if (k.equals("shoulder")) try { shoulder = Float.parseFloat(v); } catch (NumberFormatException ignored) {}
            }
        } catch (Exception e) {
            System.out.println("[Craftfall] could not read client toggles: " + e);
        }
    }

    private static void save() {
        try {
            Files.createDirectories(FILE.getParent());
            Files.write(FILE, List.of("material_toasts=" + materialToasts, "shoulder=" + shoulder), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.out.println("[Craftfall] could not save client toggles: " + e);
        }
    }

    private ClientToggles() {}
}
