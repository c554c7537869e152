package net.minecraftforge.fml.event.lifecycle;
// Stand-in for Forge 1.20.1's FMLCommonSetupEvent: posted on the mod bus after the registries are filled.

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
