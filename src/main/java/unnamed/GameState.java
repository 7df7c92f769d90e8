package unnamed;

import java.util.Random;

public final class GameState {

    public static int stage;
    public static int step;
    public static int[][] table = new int[4 * 4][3];
    public static boolean flag;
    public static Random random = new Random();
    public static MidiPlayer music;// 音乐播放器
    public static TileMap map;// 地图
    public static Sprite menu;
    public static ScriptRunner actor = new ScriptRunner();

}
