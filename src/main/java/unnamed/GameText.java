/*
 * Holds the game's fixed display text and its one font. texts[0] is the menu page with the game
 * introduction and the control keys, and texts[1] is a standalone information page; lines inside
 * each are split by \n. The font is the small plain system font, and fontHeight is read once so
 * other classes, such as the message box, can space lines without querying the font again.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameText {

    public static final String texts[] = {
            // 菜单文本
            "- 游戏简介 -\n"
            + "问世间，情为何物，直教人生死相许。为了寻找黯然离去的小龙女，杨过一路跋涉，"
            + "邂逅程英与陆无双姐妹，又奇遇东邪、西毒、北丐。经历一系列机缘巧合后，"
            + "最终他能否见到一心深爱的小龙女呢？神雕侠侣2为您一解疑云。\n"
            + "\n- 操作方法 -\n"
            + "移动及菜单选择：\n"
            + " 方向键 或 2,4,6,8\n\n"
            + "游戏菜单及取消：\n"
            + " 右软键\n\n"
            + "确定：\n"
            + " 数字5键或左软键或确定键\n\n"
            + "对话和攻击敌人：\n"
            + "数字5键或确定键",
            // 独立页文本
            "游戏名称：\n神雕侠侣2\n公司名称：\n示例游戏工作室\n公司网址：\nwww.studio.example\n客服电话：\n00000000000,00000000001,4000000000\n客服E-mail：\nsupport@studio.example\n版本号：1.0.0"};

    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int fontHeight = font.getHeight();

}
