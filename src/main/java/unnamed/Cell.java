/*
 * Mutable holder of a direction, a tick, an actor type and id, a fixed-facing flag and a duration.
 */
package unnamed;

public final class Cell {
    public int direction;
    public int tick;
    public int actorType, actorId;
    public boolean fixedFacing;
    public int duration;
}
