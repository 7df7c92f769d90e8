/*
 * Plain mutable holder whose three counters start at zero; callers update the fields directly.
 */
package unnamed;

/**
 * 战斗中一个单位的增益回合计数：攻击、防御、速度各自剩余的回合数。
 */
public final class Equipment {
    public int attackTurns;
    public int defenseTurns;
    public int speedTurns;
}
