// Stand-in for NeoForge: the physical side enum; not the real game.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
