#!/usr/bin/env python3
"""Builds the game's data files into src/main/resources (run from the project root).

The art is blank placeholder images of the sizes the code cuts them at; the tables, scripts
and the map are the smallest set that gives each part of the game real data. Formats: see
GameCanvas.loadDataTables, ResourcePack, ScriptRunner.load and TileMap.load.
"""
import gzip
import os
import struct
import zlib

OUT = "src/main/resources"


def utf(s):
    b = s.encode("utf-8").replace(b"\0", b"\xc0\x80")
    return struct.pack(">H", len(b)) + b


def png(w, h, *bands):
    """A blank image: one flat colour, or equal vertical bands of colours (tile sheets)."""
    row = b"".join(bytes(rgb) * (w // len(bands)) for rgb in bands)
    raw = b"".join(b"\0" + row for _ in range(h))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def table(rows, shorts, strings):
    """rows: (c0, name, [c1..], trailing strings...)"""
    out = struct.pack(">i", len(rows))
    for row in rows:
        cols = list(row[2]) + [0] * (shorts - 1 - len(row[2]))
        out += struct.pack(">h", row[0]) + utf(row[1])
        out += b"".join(struct.pack(">h", c) for c in cols)
        out += b"".join(utf(s) for s in row[3:3 + strings])
    return out


def script(lines):
    return b"".join(utf(line) for line in lines)


def pak(entries):
    out = struct.pack(">i", len(entries))
    for name, data in entries:
        out += utf(name) + struct.pack(">i", len(data)) + data
    return gzip.compress(out, mtime=0)


# arm.tbd: c1 kind (0-4 slot, 5 HP, 6 MP, 7 both, 8-10 battle buff, 11-15 lasting bonus, 16/17 revive,
# 18/19 refused, 25 quest), c2 owner (9 anyone) or buff turns, c4 1 = not sold by default, c5 price,
# c6 level, c7 HP, c8 MP, c9 attack, c10 defence, c11 speed
ITEMS = [
    ("木剑", [2, 9, 0, 0, 100, 1, 0, 0, 5, 0, 0], "一把练功用的木剑。攻击+5"),
    ("布衣", [1, 9, 0, 0, 80, 1, 0, 0, 0, 3, 0], "粗布缝制的衣衫。防御+3"),
    ("铁剑", [2, 0, 0, 0, 300, 3, 0, 0, 12, 0, 0], "精铁打造的长剑，杨过专用。攻击+12"),
    ("头巾", [0, 9, 0, 0, 50, 1, 0, 0, 0, 1, 0], "包头的布巾。防御+1"),
    ("玉佩", [3, 9, 0, 0, 150, 1, 20, 0, 0, 0, 0], "温润的玉佩。体力+20"),
    ("草鞋", [4, 9, 0, 0, 60, 1, 0, 0, 0, 0, 2], "轻便的草鞋。敏捷+2"),
    ("玉簪", [0, 1, 0, 0, 120, 1, 0, 10, 0, 2, 0], "小龙女的玉簪。灵气+10 防御+2"),
    ("玉蜂针", [2, 1, 0, 0, 200, 1, 0, 0, 8, 0, 0], "古墓派暗器，小龙女专用。攻击+8"),
    ("绣花鞋", [4, 2, 0, 0, 80, 1, 0, 0, 0, 1, 3], "程英的绣花鞋。防御+1 敏捷+3"),
    ("护心镜", [1, 9, 0, 1, 400, 5, 30, 0, 0, 6, 0], "护住心口的铜镜。体力+30 防御+6"),
    ("金丝甲", [1, 0, 0, 1, 800, 8, 50, 0, 0, 10, 0], "金丝编成的软甲，杨过专用。"),
    ("君子剑", [2, 9, 0, 1, 900, 8, 0, 0, 20, 0, 0], "古墓名剑。攻击+20"),
    ("淑女剑", [2, 1, 0, 1, 900, 8, 0, 0, 18, 0, 2], "古墓名剑，小龙女专用。"),
    ("发簪", [0, 2, 0, 1, 100, 2, 0, 15, 0, 1, 0], "程英的发簪。灵气+15"),
    ("护腕", [3, 9, 0, 0, 90, 1, 0, 0, 2, 1, 0], "皮制护腕。攻击+2 防御+1"),
    ("金创药", [5, 0, 0, 0, 30, 0, 50, 0, 0, 0, 0], "外伤良药。恢复50点体力"),
    ("回气丹", [6, 0, 0, 0, 40, 0, 0, 30, 0, 0, 0], "调息用的丹药。恢复30点灵气"),
    ("九花玉露丸", [7, 0, 0, 0, 120, 0, 80, 40, 0, 0, 0], "桃花岛灵药。恢复80点体力和40点灵气"),
    ("大力丸", [8, 3, 0, 0, 60, 0, 0, 0, 20, 0, 0], "战斗中使用，三回合内攻击提升两成"),
    ("金钟符", [9, 3, 0, 0, 60, 0, 0, 0, 0, 30, 0], "战斗中使用，三回合内防御提升三成"),
    ("疾风散", [10, 3, 0, 0, 60, 0, 0, 0, 0, 0, 5], "战斗中使用，三回合内敏捷+5"),
    ("人参", [11, 0, 0, 1, 500, 0, 10, 0, 0, 0, 0], "百年人参。体力上限+10"),
    ("灵芝", [12, 0, 0, 1, 500, 0, 0, 10, 0, 0, 0], "千年灵芝。灵气上限+10"),
    ("蛇胆", [13, 0, 0, 1, 500, 0, 0, 0, 2, 0, 0], "菩斯曲蛇的蛇胆。攻击+2"),
    ("熊胆", [14, 0, 0, 1, 500, 0, 0, 0, 0, 2, 0], "黑熊的熊胆。防御+2"),
    ("雪莲", [15, 0, 0, 1, 500, 0, 0, 0, 0, 0, 1], "天山雪莲。敏捷+1"),
    ("还魂丹", [16, 0, 0, 0, 200, 0, 0, 0, 0, 0, 0], "救活一名倒下的同伴"),
    ("续命丹", [17, 0, 0, 1, 600, 0, 0, 0, 0, 0, 0], "救活一名倒下的同伴并恢复全部体力"),
    ("断肠草", [18, 0, 0, 1, 10, 0, 0, 0, 0, 0, 0], "剧毒之草，不可服用"),
    ("情花", [19, 0, 0, 1, 10, 0, 0, 0, 0, 0, 0], "绝情谷的情花，花刺有毒"),
    ("信物", [25, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0], "村长托付的信物"),
]

# spr.tbd: c2 HP, c3 MP, c4 speed, c5 agility, c7 attack, c8 defence, c9 width, c10 height,
# c11 bump runs the script, c12 step, c13-16 collision box, c17 drop item, c18 drop chance %;
# strings: name, name, image
SPRITES = [
    ("杨过", "yg", [0, 150, 40, 10, 10, 0, 20, 8, 20, 40, 0, 4, 2, 26, 15, 12, 0, 0]),
    ("小龙女", "xln", [0, 130, 60, 12, 12, 0, 18, 6, 20, 40, 0, 4, 2, 26, 15, 12, 0, 0]),
    ("程英", "cy", [0, 120, 70, 11, 11, 0, 16, 6, 20, 40, 0, 4, 2, 26, 15, 12, 0, 0]),
    ("村民", "npc", [0, 1, 0, 0, 0, 0, 0, 0, 16, 32, 0, 4, 0, 0, 16, 32, 0, 0]),
    ("狼", "wolf", [0, 60, 10, 5, 0, 0, 15, 2, 24, 24, 0, 4, 0, 0, 24, 24, 16, 100]),
    ("魔头", "boss", [0, 999, 0, 99, 0, 0, 500, 100, 24, 32, 0, 4, 0, 0, 24, 32, 0, 0]),
    ("山贼", "bandit", [0, 80, 0, 6, 0, 0, 18, 4, 20, 32, 0, 4, 0, 0, 20, 32, 15, 50]),
]

# skill.tbd: c1 effect (0 damage, 1 heal, 2 revive), c2 MP cost, c3 power (>10000: % of attack),
# c4 target (1 one, 2 all), c6 growth % a level, c7 cost and power a level; strings: type, description
SKILLS = [
    ("破剑式", [0, 5, 10150, 1], "攻击", "独孤九剑之一，对一名敌人造成一倍半伤害"),
    ("疗伤", [1, 8, 40, 1], "治疗", "恢复一名同伴40点体力"),
    ("横扫千军", [0, 12, 25, 2, 0, 10, 2], "攻击", "攻击全体敌人"),
    ("玉女心经", [1, 15, 30, 2], "治疗", "恢复全体同伴的体力"),
    ("回春术", [2, 20, 30, 1], "复活", "救活一名倒下的同伴"),
]

COLS, ROWS = 24, 20


def tile_map():
    walls = set()
    for c in range(COLS):
        walls |= {(c, 0), (c, ROWS - 1)}
    for r in range(ROWS):
        walls |= {(0, r), (COLS - 1, r)}
    walls |= {(c, 12) for c in range(12, 20)}      # a fence
    out = struct.pack(">bb", 0, 1) + utf("/tile.png")
    out += struct.pack(">hhhhi", 16, 16, COLS, ROWS, 0x204020)
    for c in range(COLS):
        for r in range(ROWS):
            wall = (c, r) in walls
            out += struct.pack(">hhhb", 0, 2 if wall else 1, 0, 0x08 if wall else 0)
    labels = [(3 * COLS + 12, "rest.s")]
    out += struct.pack(">b", len(labels))
    for cell, name in labels:
        out += struct.pack(">i", cell) + utf(name)
    return out


SCRIPTS = {
    "/start.s": ["\x1d/ma.pak", "\x1e0,0", "\x1e0,1", "\x06/s1.s"],
    "/s1.s": [
        "\x03/m1.map,杨过",
        "\x005,8",
        "\x0ed",
        "\x0c3,d,3,4,false,true,/npc.s,0,0",
        "\tgs=0,0",
        "\x0c4,d,16,5,false,true,/fight.s,0,0",
        "1",
        "\x0c5,d,14,15,false,true,/boss.s,0,0",
        "\tr1=0,0",
        "\x0c1,l,9,14,false,true,/xln.s,0,0",
        "1",
        "52,4,6",
        "6true,20,10",
        "\x18村口",
        "\x19",
        "\ts=0,0",
        "h旁白,0,少侠，村民似乎有话对你说。",
        "\bs=1",
        "1",
    ],
    "/npc.s": [
        "\tmission1=0,0",
        "h村民,0,少侠初来乍到，这些拿去防身吧。",
        "\x10100",
        "\x1f1,false",
        "\x1f15,true",
        "\bmission1=1",
        "O初遇村民",
        "B打败村东的野狼，再去找南边的魔头。",
        "1",
        "h村民,0,要买些东西吗？",
        "\x1b/choice.s,买东西,不用了",
    ],
    "/choice.s": [
        "\tchoice=0,0",
        "\"5,0,2,14,15,16",
        "1",
        "\tchoice=1,1",
        "h村民,0,少侠慢走。",
        "11",
    ],
    "/fight.s": [
        "h狼,0,嗷呜！",
        "U4,-1,-1,0,,,/won.s,0,200,-1",
    ],
    "/won.s": [
        "\bgs=1",
        "(狼",
        "O野狼已除",
        "\x1f30,true",
        "\x1e0,2",
        "52,4,6",  # a scripted battle leaves the encounter list at its own ids: set it again
        "\x04野狼被赶跑了！",
    ],
    "/boss.s": [
        "Z野狼已除",
        "h魔头,0,哼，先去打败村东的野狼吧。",
        "Q",
        "P野狼已除",
        "h魔头,0,来得正好，受死吧！",
        "U5,-1,-1,0,,,,0,0,-1",
        "Q",
    ],
    "/xln.s": [
        "h小龙女,0,过儿，我和你一起走。",
        "41,true",
        "\x1e1,3",
        "\x1e1,4",
    ],
    "/rest.s": [
        "&",
        "\x04体力已恢复。",
    ],
}

# after a lost battle: heal the party and start the scene again
END = ["\x04胜败乃兵家常事，再接再厉！", "&", "\x06/s1.s"]


def midi():
    track = b"\x00\xff\x51\x03\x07\xa1\x20"
    for note in (60, 64, 67, 72):
        track += b"\x00\x90" + bytes([note, 80]) + b"\x60\x80" + bytes([note, 0])
    track += b"\x00\xff\x2f\x00"
    return (b"MThd" + struct.pack(">IHHH", 6, 0, 1, 96)
            + b"MTrk" + struct.pack(">I", len(track)) + track)


def main():
    os.makedirs(OUT + "/logo", exist_ok=True)
    arm = table([(i, n, c, d) for i, (n, c, d) in enumerate(ITEMS)], 12, 1)
    spr = table([(i, n, c, n, img) for i, (n, img, c) in enumerate(SPRITES)], 20, 2)
    skill = table([(i, n, c, t, d) for i, (n, c, t, d) in enumerate(SKILLS)], 12, 2)
    entries = [("/arm.tbd", arm), ("/spr.tbd", spr), ("/skill.tbd", skill), ("/m1.map", tile_map())]
    entries += [(name, script(lines)) for name, lines in SCRIPTS.items()]
    files = {
        "ma.pak": pak(entries),
        "co.pak": pak([("/end.s", script(END))]),
        "main.mid": midi(),
        "logo/logo1.png": png(120, 60, (200, 40, 40)),
        "logo/logo2.png": png(120, 60, (40, 120, 200)),
        "logo/logo3.png": png(120, 60, (240, 200, 40)),
        "biaoti.png": png(176, 220, (70, 110, 150)),
        "ad.png": png(176, 30, (0, 0, 0)),
        "biao.png": png(160, 16, (255, 255, 255)),
        "num1_1.png": png(60, 8, (255, 255, 0)),
        "num2_1.png": png(50, 7, (255, 255, 255)),
        "num2_2.png": png(5, 7, (255, 255, 255)),
        "num2_3.png": png(50, 7, (255, 255, 255)),
        "fa.png": png(8, 8, (255, 0, 0)),
        "tile.png": png(32, 16, (60, 140, 60), (110, 90, 70)),
    }
    colours = {"yg": (230, 230, 230), "xln": (250, 180, 220), "cy": (150, 220, 150)}
    for name, (r, g, b) in colours.items():
        files[name + ".png"] = png(60, 160, (r, g, b))
        for pose in "123":
            files[name + pose + ".png"] = png(20, 40, (r, g, b))
    for name, w, h in (("npc", 16, 32), ("wolf", 24, 24), ("boss", 24, 32), ("bandit", 20, 32)):
        files[name + ".png"] = png(w, h, (140, 90, 40))
    for path, data in files.items():
        with open(os.path.join(OUT, path), "wb") as f:
            f.write(data)


if __name__ == "__main__":
    main()
