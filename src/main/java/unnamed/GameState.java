/*
 * Global static state shared across the game: camera position, a 16-by-3 trail table, a walking
 * flag, one shared Random, the music player, the current map, the player sprite and the script
 * runner.
 */
package unnamed;

import java.util.Random;

public final class GameState {

    public static int cameraX;
    public static int cameraY;
    public static int[][] trail = new int[4 * 4][3];
    public static boolean walking;
    public static Random random = new Random();
    public static MidiPlayer music;// 音乐播放器
    public static TileMap map;// 地图
    public static Sprite player;
    public static ScriptRunner script = new ScriptRunner();

}
