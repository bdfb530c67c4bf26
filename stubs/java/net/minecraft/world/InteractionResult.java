// Stand-in for Minecraft (stubs/): written from the mod's calls only, not from the real source.
package net.minecraft.world;

/** The outcome of using an item or block: Success (with who swings the arm), Fail or Pass. */
public sealed interface InteractionResult {
    /** Who plays the arm swing: the client that predicted the action. */
    enum SwingSource { PREDICTED }

    record Success(SwingSource swingSource) implements InteractionResult {
        @Override public boolean consumesAction() { return true; }
    }
    record Fail() implements InteractionResult {}
    record Pass() implements InteractionResult {}

    Success SUCCESS = new Success(SwingSource.PREDICTED);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();

    /** True when the action happened, so nothing else should handle the input. */
    default boolean consumesAction() { return false; }
}
