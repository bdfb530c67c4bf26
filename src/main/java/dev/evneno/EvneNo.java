/*
 * Defines the registry keys for two wand items, lists both wands in the Tools and Utilities
 * creative tab, and starts the four feature modules in a fixed order. The wand items themselves
 * are held in static fields that other code reads.
 */
package dev.evneno;

import dev.evneno.platform.CommonPlatform;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;

public final class EvneNo {
  public static final ResourceKey<Item> WAND_KEY = ResourceKey.create(
      Registries.ITEM, Identifier.fromNamespaceAndPath("evneno", "megaze_wand"));
  public static Item MEGAZE_WAND;
  public static final ResourceKey<Item> CREATIVE_WAND_KEY = ResourceKey.create(
      Registries.ITEM, Identifier.fromNamespaceAndPath("evneno", "creative_megaze_wand"));
  public static Item CREATIVE_MEGAZE_WAND;

  public void onInitialize() {
    // The lambda reads the wand fields only when the tab contents are built, not at registration,
    // so both fields must be assigned by then.
    CommonPlatform.CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.TOOLS_AND_UTILITIES)
        .register(entries -> {
          entries.accept(MEGAZE_WAND);
          entries.accept(CREATIVE_MEGAZE_WAND);
        });
    CreativeBuilder.register();
    EasyPlacer.register();
    PlacementIntent.register();
    SurvivalPrinter.register();
  }
}
