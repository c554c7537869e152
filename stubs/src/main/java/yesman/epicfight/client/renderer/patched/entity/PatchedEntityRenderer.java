package yesman.epicfight.client.renderer.patched.entity;
// Stand-in for Epic Fight's PatchedEntityRenderer: draws an entity through its patch.

public class PatchedEntityRenderer {
}
