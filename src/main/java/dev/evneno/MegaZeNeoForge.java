/*
 * NeoForge entry point: it binds the platform layer to the mod event bus, runs the shared setup,
 * and then runs client setup only on the client distribution.
 */
package dev.evneno;

import dev.evneno.platform.ClientPlatform;
import dev.evneno.platform.CommonPlatform;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("evneno")
public final class MegaZeNeoForge {
  public MegaZeNeoForge(IEventBus bus) {
    CommonPlatform.bind(bus);
    new EvneNo().onInitialize();
    if (FMLEnvironment.getDist() == Dist.CLIENT) {
      ClientPlatform.initialize(bus);
    }
  }
}
