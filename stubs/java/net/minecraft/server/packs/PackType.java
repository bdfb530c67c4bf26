// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.server.packs;

/**
 * Minecraft's PackType also has SERVER_DATA.
 */
public enum PackType { CLIENT_RESOURCES }
