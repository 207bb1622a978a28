// Stand-in for NeoForge: a three-valued result (allow / default / deny); not the real game.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE
}
