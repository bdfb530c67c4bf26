// Stand-in for NeoForge (stubs/): written from the mod's calls only, not from the real source.
package net.neoforged.api.distmarker;

/**
 * Only CLIENT; NeoForge also has DEDICATED_SERVER.
 */
public enum Dist { CLIENT }
