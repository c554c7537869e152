package net.minecraftforge.fml.event.lifecycle;
// Stand-in for Forge 1.20.1's FMLClientSetupEvent: posted on the mod bus after common setup, on the client.

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
