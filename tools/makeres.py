#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources in their plainest working form: data tables with
the least content the game needs, blank placeholder art (filled shapes) and short MIDI files.
Run from the project's root: python3 tools/makeres.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

# ---- encoders for the formats the game's readers parse (RecordStoreWrapper, GameUtils, the map loader) ----
def s16(v): return struct.pack('>h', v)
def string(s):
    b = s.encode('utf-16-be'); return s16(len(b) // 2) + b
def string_array(strs): return s16(len(strs)) + b''.join(string(x) for x in strs)
def string_matrix(rows): return s16(len(rows)) + b''.join(s16(len(r)) + b''.join(string(x) for x in r) for r in rows)
def short_matrix(rows): return s16(len(rows)) + b''.join(s16(len(r)) + b''.join(s16(v) for v in r) for r in rows)
def short_3d(t): return s16(len(t)) + b''.join(short_matrix(m) for m in t)
def byte_matrix(rows): return s16(len(rows)) + b''.join(s16(len(r)) + bytes(v & 0xff for v in r) for r in rows)
def byte_3d(t): return s16(len(t)) + b''.join(byte_matrix(m) for m in t)
def byte_4d(t): return s16(len(t)) + b''.join(byte_3d(m) for m in t)
def le(v, w): return (v & ((1 << (8 * w)) - 1)).to_bytes(w, 'little')

def game_map(width, height, layers):
    """/res/d/m<code>.dat: little-endian, value width 2, layers of (type, [(col, row, value)])."""
    out = b'\0' * 6 + bytes([2]) + le(len(layers), 2) + le(width, 2) + le(height, 2) + le(-2, 2)
    for t, entries in layers:
        out += bytes([t]) + le(len(entries), 4)
        for c, r, v in entries:
            out += le(c, 2) + le(r, 2) + le(v, 4)
        out += le(-2, 2)
    return out

def sprite(modules, frames, boxes, hits, anims):
    return short_matrix(modules) + short_3d(frames) + short_matrix(boxes) + short_matrix(hits) + short_3d(anims)

def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

def pixels(w, h, rgb, shape):
    """Index 0 transparent, 1 the colour; shape 'box' fills all, 'frame' only the border."""
    rows = []
    for y in range(h):
        row = bytes(1 if shape == 'box' or x in (0, w - 1) or y in (0, h - 1) else 0 for x in range(w))
        rows.append(b'\0' + row)
    return zlib.compress(b''.join(rows))

def png(w, h, rgb, shape='box'):
    ihdr = struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', ihdr) + chunk(b'PLTE', bytes((0, 0, 0) + rgb))
            + chunk(b'tRNS', bytes([0, 255])) + chunk(b'IDAT', pixels(w, h, rgb, shape)) + chunk(b'IEND', b''))

def container(w, h, rgb, shape='box'):
    """The stripped PNG that GameUtils.loadPngFrame rebuilds: size, depth, palette, tRNS, IDAT data."""
    idat = pixels(w, h, rgb, shape)
    pal = bytes((0, 0, 0) + rgb)
    return (struct.pack('>iiB', w, h, 8) + struct.pack('>i', len(pal)) + pal
            + b'tRNS' + bytes([2, 0]) + struct.pack('>i', len(idat)) + idat)

MIDI = bytes.fromhex('4D546864000000060000000100604D54726B0000000F00C0000090403C6080400000FF2F00')

def write(path, data):
    p = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)

# ---- images ----
HERO = [88, 1, 2, 3, 4, 5, 6, 7, 8, 9, 71, 72, 93, 89, 90, 91, 92]
MONSTER = [59, 34, 43, 60, 15, 67, 68, 69, 70, 57, 10, 11, 76, 12, 82, 78, 56, 77, 51, 14, 80, 73, 55, 81, 79]
PLAIN_PNG = {13, 16, 27, 41, 42, 86, 92, 44, 61, 62, 63, 64, 65, 66}
SIZE = {40: (200, 8), 42: (240, 10), 28: (240, 260), 94: (240, 320), 95: (240, 320)}

def colour(n):
    if n in HERO: return (40, 90, 230)
    if n in MONSTER: return (220, 40, 40)
    if n == 95: return (50, 40, 30)  # menu panel
    if n in (27, 13, 16, 95): return (200, 200, 200)
    if n in (29, 30, 31, 32, 74): return (240, 210, 40)
    if n == 94: return (20, 30, 60)  # title background
    return (60 + n * 37 % 160, 120 + n * 53 % 120, 60 + n * 71 % 160)

def images():
    for n in range(96):
        w, h = SIZE.get(n, (64, 64))
        write('/res/a/b%d.dat' % n, (png if n in PLAIN_PNG else container)(w, h, colour(n)))
    for n in range(9):  # tilesets, one per bank
        write('/res/c/b%d.dat' % n, container(64, 64, (90, 70 + n * 15, 50)))
    write('/res/e/1.png', png(120, 60, (255, 255, 255)))
    write('/res/e/2.png', png(120, 60, (255, 200, 0)))
    write('/3.png', png(72, 180, (255, 200, 0), 'frame'))
    write('/4.png', png(72, 180, (200, 200, 200), 'frame'))
    write('/image/1.png', png(16, 9, (255, 255, 255)))
    write('/image/2.png', png(72, 180, (200, 160, 80), 'frame'))

# ---- sprites /res/b/a<slot>.dat ----
FRAMES = {27: 164, 28: 226, 33: 43, 31: 13}
ANIMS = {26: 89, 28: 99, 24: 54}
MODULE = {24: (20, 40), 27: (8, 8), 28: (12, 12), 33: (8, 8), 39: (16, 8)}  # 39 draws from the 240x10 bar b42
def anim(*records):
    return [list(r) for r in records]
MARKERS = {  # animation records the game flow waits for (duration, frame); the last record is the loop count
    (27, 9): anim((1, 0), (0, 0), (0, 0)),
    (33, 0): anim((1, 0), (-1, 0), (0, 0), (0, 0)),
    (39, 0): anim((10, 0), (0, 0), (0, 0)),
    (26, 63): anim((1, 0), (0, 0), (0, 0)),
    (44, 0): anim((20, 0), (-6, 0), (0, 0)),
    (45, 0): anim((20, 0), (-6, 0), (0, 0)),
    (46, 0): anim((20, 0), (-6, 0), (0, 0)),
    (49, 0): anim((20, 0), (-6, 0), (0, 0)),
}
TITLE_ITEMS = [24, 25, 42, 29, 30, 31, 32]  # the menu's frames, in menu order
SPRITES = list(range(1, 22)) + [24, 26, 27, 28, 29, 30, 31, 32, 33, 37, 39, 41, 42, 44, 45, 46, 49, 50, 51, 53, 54, 55, 56]

def sprites():
    for slot in SPRITES:
        w, h = MODULE.get(slot, (24, 32) if 1 <= slot <= 21 else (16, 16))
        nf = FRAMES.get(slot, 10 if slot == 24 else 8)
        frames = [[[0, -w // 2, -h, 0]] for _ in range(nf)]
        boxes = [[-w // 2, -h, w // 2, 0]] * nf
        hits = boxes
        anims = [MARKERS.get((slot, a), anim((1, a % nf), (2, a % nf), (0, 0))) for a in range(ANIMS.get(slot, 100))]
        modules = [[0, 0, 0, w, h]]
        if slot == 33:  # title: frame 2 the background over the whole screen, the menu items k+1 blocks below centre
            modules += [[2, 0, 0, 240, 320], [0, 0, 0, 12, 12]]
            frames[2] = [[1, -120, -160, 0]]
            for k, f in enumerate(TITLE_ITEMS):
                frames[f] = [[2, 16 * j - 8 * k - 6, 40, 0] for j in range(k + 1)]
        if slot == 27:  # UI: frame 0, the panel the menus draw their text on, covers the screen; animation 0 is not it
            modules += [[3, 0, 0, 240, 320]]
            frames[0] = [[1, 0, 0, 0]]
            anims[0] = anim((1, 1), (2, 1), (0, 0))
            # the pause menu (GameView.drawCommandPanel): frame 136 + k its panel with the 7 entries, entry k marked;
            # 144 the soft-key bar's edge, 16 and 47/48 the left and right soft keys (also in the yes/no prompts)
            modules += [[3, 0, 0, 120, 164], [0, 0, 0, 60, 14], [0, 0, 0, 60, 2]]
            for k in range(7):
                frames[136 + k] = ([[2, 60, 80, 0]] + [[0, 70, 93 + 22 * j, 0] for j in range(7)]
                                   + [[3, 84, 90 + 22 * k, 0], [3, 114, 90 + 22 * k, 0]])
            frames[144] = [[4, 60 * i, 304, 0] for i in range(4)]
            frames[16] = [[0, 4, 308, 0], [0, 12, 308, 0]]
            frames[47] = frames[48] = [[0, 220, 308, 0], [0, 228, 308, 0]]
        if slot == 24 or 1 <= slot <= 21:
            modules.append([0, 0, 0, 24, 4])  # a blade, drawn in attack frames
            hits, anims = fighter(slot, frames, boxes, anims)
        write('/res/b/a%d.dat' % slot, sprite(modules, frames, boxes, hits, anims))

NO_HIT = [0, 0, 0, 0]
def fighter(slot, frames, boxes, anims):
    """Hit boxes strike only in attack frames: the hero's frame 8 (a blade ahead of him: attack anims 17..28 and
    31) and 9 (skill effect anims 33..49); a monster's frame 5 (its attack anim 5). Anim 13 is the hero's skill,
    whose 0-duration record fires the artifact's effect."""
    hits = [NO_HIT] * len(boxes)
    if slot == 24:
        frames[8] = frames[8] + [[1, 8, -26, 0]]
        hits[8] = [0, -72, 44, 0]
        hits[9] = [-30, -80, 60, 10]
        for a in list(range(17, 29)) + [31]:
            anims[a] = anim((1, 0), (3, 8), (1, 0), (0, 0))
        anims[13] = anim((2, 0), (0, 0), (2, 0), (0, 0))
        for a in range(33, 50):
            anims[a] = anim(*[(1, 9)] * 6 + [(0, 0)])
    else:
        frames[5] = frames[5] + [[1, 6, -20, 0]]
        hits[5] = [0, -30, 34, 64]  # reaches down from a flyer too
        anims[5] = anim((3, 0), (2, 5), (2, 0), (0, 0))
    return hits, anims

# ---- texts /res/f ----
TIP_SIZES = [2, 1, 39, 6, 2, 4, 2]
DIALOGUE = {(2, 1): '我是蜀山弟子。', (2, 2): '我可以送你回蜀山城。', (2, 4): '开通全部关卡请找我。',
            (2, 10): '我这里有各种丹药。', (2, 11): '要买点什么吗？', (2, 12): '我是铸剑师。', (2, 13): '要强化神器吗？'}
def texts():
    write('/res/f/tl.dat', string_matrix([['仙域灵魔传-蜀山']]))
    write('/res/f/hp.dat', string_array(['4/6键左右移动', '2键跳跃, 8键下蹲', '5键攻击, 7/9键技能', '0键地图, #键商店']))
    write('/res/f/st.dat', string_array(['蜀山弟子下山除魔,', '一场仙魔之战由此开始。']))
    write('/res/f/gi.dat', string_matrix([['BOSS %d' % i, '小心它的攻击。'] for i in range(1, 10)]))
    write('/res/f/cb.dat', string_array(['终极武器指天剑', '30000金钱', '终级神器大禹鼎', '99粒大还丹', '双倍金钱和双倍经验',
                                         '天山雪莲连升5级', '正版验证开通全部关卡', '原地满血复活']))
    # row 0: the hint on entering tutorial room 0, 1, 2, 3, 9 and 5, naming the keys that the room's steps wait for
    write('/res/f/ss.dat', string_matrix([['按4/6键移动', '按5键攻击, 攻击时按反方向键后撤', '按2键跳跃, 1/3键斜跳, 跳起按5键攻击',
                                           '教学完成', '按7键使用技能', '按8键下蹲'],
                                          ['目标%d' % i for i in range(13)]]))
    write('/res/f/am.dat', string_matrix([['神器%d' % (i // 4 + 1)] for i in range(36)]))
    catalogue = [['-'], ['武器%d' % i for i in range(10)], ['武器说明%d' % i for i in range(10)],
                 ['附加%d' % i for i in range(6)], ['物品%d' % i for i in range(28)],
                 ['物品说明%d' % i for i in range(18)], ['-'], ['神器说明%d' % i for i in range(36)]]
    write('/res/f/tp_1_0.dat', string_matrix(catalogue))
    write('/res/f/tp_0_0.dat', string_matrix([['消息%d' % i] for i in range(40)]))
    write('/res/f/tp_0_1.dat', string_matrix([['是否返回蜀山城？'], ['获得新武器', '是否马上装备？']]
                                             + [['提示%d' % i, '……'] for i in range(2, 120)]))
    for t, n in enumerate(TIP_SIZES):
        if t < 2: continue
        for k in range(n):
            write('/res/f/tp_%d_%d.dat' % (t, k), string_matrix([['-1', DIALOGUE.get((t, k), '对话%d-%d' % (t, k))], ['-1', '……']]))

# ---- data tables ----
# Behaviour programs bp.dat [template][command][pc] (GameScreen.executeStep): a value >= 0 plays that animation with
# the next value as loop count (>0: the program waits until it has played), -2 ends, -28 c goes to command c,
# -24 plays the attack animation of the weapon, -10 n waits n ticks, -30 a b goes on with the attack held,
# else to a in the air or b on the ground, -38 skips 3 in the air, -3 faces the target, -6 0 -9 4 d sets a move
# of d towards it, -54 n builds the drops at frame n of the death animation. Hero: 0 stand, 1 turn, 2 walk,
# 3 stop, 4 knocked back, 5/6 hit, 8 jump, 9 fall, 10 land, 11/18/20 attacks with 12/19 their combo windows,
# 13 skill, 14 double jump, 15 step back, 16 air attack, 17 crouch.
HERO_BP = {0: [0, 0, -2], 1: [1, 1, -28, 2], 2: [2, 0, -2], 3: [-28, 0], 4: [3, 1, -2], 5: [5, 1, -28, 0],
           6: [6, 1, -28, 9], 8: [-28, 9], 9: [-38, -28, 3, 10, 0, -2], 10: [10, 1, -28, 0], 11: [-24, -28, 12],
           12: [-10, 3, -30, 9, 0], 13: [13, 1, -28, 0], 14: [14, 1, -28, 9], 15: [15, 1, -28, 0], 16: [-24, -28, 9],
           17: [7, 0, -2], 18: [18, 1, -28, 19], 19: [-10, 3, -30, 9, 0], 20: [19, 1, -28, 0]}
# (The hero's anims with per-frame steps in GameDataTables.frameSteps, 4 and 21..30, are left out: their last
# step would stay the hero's walking step.)
# monsters: 0 attack, 1 step closer (picked by eb.dat weights when the hero is near), 7 roam, 8 hurt, 9 die, 10 fade
MONSTER_BP = {0: [-3, 5, 1, -2], 1: [-3, -6, 0, -9, 4, 20, 1, 1, -2], 7: [-3, -6, 0, -9, 4, 30, 1, 2, -2],
           8: [3, 1, -2], 9: [-54, 1, 4, 1, -28, 10], 10: [4, 1, -2]}
def programs(template):
    table = HERO_BP if template == 0 else MONSTER_BP
    return [table.get(c, [0, 0, -2]) for c in range(26)]
DROPS = {1: [12, 0, 0, 0, 0], 2: [9, 0, 0, 0, 0]}  # na.dat row 0: the item a kind drops (9..11 money, 12.. potions)
ROOMS = [11, 2, 26, 20, 30, 39, 30, 66, 65]
def tables():
    write('/res/f/sa.dat', byte_4d([[] for _ in range(9)]))
    write('/res/f/ap.dat', byte_matrix([[0, 0, 1, -1, -1, -1, -1, -1, -1]] * 28))  # weapon records, one per weapon slot
    for n in range(29):
        write('/res/f/rm_%d.dat' % n, short_matrix([[1, 5, 5, 0, 240, -1, 5, 0, -1, 0, 0]]))
    write('/res/f/nl.dat', short_matrix([]))
    write('/res/f/eb.dat', byte_matrix([[50, 50]] * 22))
    write('/res/f/na.dat', byte_3d([[DROPS.get(k, [9, 10, 11, 0, 0]), [0, 0], [100, 0, 0, 0, 0]] for k in range(27)]))
    write('/res/f/bp.dat', short_3d([programs(t) for t in range(22)]))
    # vertical motion per tick, [mode][kind][tick]: rise (> 0) or fall (< 0) that far; the last value holds.
    # kinds 0 jump, 1 fall, 2 on the ground, 3 knock-back, 4 item bounce, 5 drop, 6 hop
    fall = [-2, -4, -6, -8, -10, -12, -14, -16, -18, -20]
    rise = [[16, 14, 12, 10, 8, 6, 4, 2, 0] + fall, fall, [0], [10, 8, 6, 4, 2, 0] + fall, [8, 6, 4, 2, 0] + fall, fall,
            [12, 8, 4, 0] + fall]
    drops = [[4, 2, 0] + fall] * 7  # mode 2: a dropped item's hop, whichever kind it draws (GameScreen.createUnit)
    write('/res/f/ra.dat', byte_3d([rise, rise, drops, rise]))
    # {count (a new game sets them: -1 = always), type, text, priority (>= 57 lets other events run)};
    # type 0 shows sprite 32's bubble (id - 12) over the hero for a while
    events = [[0, 0, 0, 57] for _ in range(120)]
    events[86] = [-1, 7, 0, 1]  # runs a cutscene: its animation steps while this event is active
    events[56] = [-1, 12, 0, 1]  # a level gained (GameScreen.addExperience): the level-up panel 7/23
    for npc in range(9):  # talking to NPC k opens dialogue tp_2_(k+1) (NPC 2 and 6 share event 50)
        events[50 if npc == 2 else 44 + npc] = [-1, 1, npc + 1, 0]
    events[29] = events[32] = events[36] = [1, 1, 10, 0]  # the merchant's first words, then his shop
    events[24] = [-1, 1, 11, 0]  # the merchant's shop
    events[22] = [1, 1, 12, 0]  # the smith's first words
    events[25] = [-1, 1, 13, 0]  # the smith's artifact upgrade
    events[64] = events[65] = [-1, 9, 0, 0]  # "back to town?" prompt
    for k in range(58, 64):
        events[k] = [-1, 9, 1, 0]  # a new weapon: equip it now?
    write('/res/f/ts.dat', byte_matrix(events))
    for n in range(9):  # enemy tables, used only by maps whose (code - 1) % 10 >= 3: none here
        write('/res/f/em_%d.dat' % n, byte_3d([[] for _ in range(7)]))
    for n in range(7):
        write('/res/c/s%d.mid' % n, MIDI)

# ---- stages: rooms, their exits and maps ----
# Map codes 1-3 and 11-13 are one screen (GameDataTables.mapCodeSizes) and take their monsters from the map's own
# layers. Code 1: empty, 2: two monsters, 3: a save point, 11: the teleporter NPC, 12: the town with the
# merchant, the smith, a save point, the licence NPC and an NPC to talk to, 13: the town's other teleporter NPCs.
TUTORIAL = [0, 1, 2, 4, 5, 7, 9, 10]  # the room changes the tutorial allows, in order
TOWN = [12, 13]
STAGE0 = {0: 1, 1: 2, 2: 1, 4: 2, 5: 3, 7: 1, 9: 1, 10: 11}  # rooms 1 and 4 end when their monsters die
BOSSES = [[], [], [], [17], [13], [11], [26], [40, 34], [63]]  # the rooms of GameData.bossRooms
TELEPORTS = [[10], [0], [0, 25], [0, 19], [0, 15], [0, 12], [0, 27], [0, 35, 41], [0, 64]]  # rooms of the NPC 1
def stages():
    rooms, exits = [], []
    for s, n in enumerate(ROOMS):
        row, ex = [], []
        # the town's second room is to its left; a later stage's boss rooms come first, past its teleporter room 0
        path = TUTORIAL if s == 0 else [1, 0] if s == 1 else [0] + BOSSES[s] + [r for r in range(1, n) if r not in BOSSES[s]]
        for r in range(n):
            if r in path:
                i = path.index(r)
                code = STAGE0.get(r, 1) if s == 0 else TOWN[r] if s == 1 else 11 if r in TELEPORTS[s] else \
                    1 if r in BOSSES[s] else 2 if r % 2 else 1
                row += [code, i, 0, 1]
                ex.append([0, 0, (4 if i > 0 else 0) | (8 if i < len(path) - 1 else 0)])
            else:  # rooms off the path stand apart, with no exits
                row += [1, 2 * r, 4, 1]
                ex.append([])
        rooms.append(row)
        exits.append(ex)
        write('/res/f/mp_%d.dat' % s, byte_matrix(ex))
    write('/res/c/i.dat', byte_matrix(rooms))
    lookups = [[[-1], [-1], [-1]] + BOSSES[3:], TELEPORTS,
               [[-1], [0], [-1], [10, 18], [8, 25], [5, 18], [8, 22], [10, 21, 33, 39, 52], [18, 32, 39, 62]]]
    write('/res/c/j.dat', byte_3d(lookups))  # boss, teleport and save rooms per stage, as GameData.specialRooms
    write('/res/c/a.dat', byte_4d([[[] for _ in range(n)] for n in ROOMS]))
    for k in range(5):
        write('/res/c/m_%d.dat' % k, short_matrix([[0, 0, 0, 20, 20]]))
    floor = [(c, r, 0) for c in range(12) for r in range(2)] + [(c, 5, 3 << 3) for c in range(5, 8)]  # 3: one-way ledge
    tiles = [(c, r, 0) for c, r, v in floor]
    def room(props=(), monsters=(), npcs=()):
        return game_map(12, 13, [(2, floor), (1, tiles), (1, []), (1, []), (3, []), (4, []), (5, []),
                                 (6, [(c, 2, (13 + i) << 3) for c, i in props]), (7, []),
                                 (8, [(c, 2, (17 + k) << 3) for c, k in monsters]), (9, []),
                                 (10, [(c, 2, (28 + i) << 3) for c, i in npcs])])
    write('/res/d/m1.dat', room())
    write('/res/d/m2.dat', room(monsters=[(7, 1), (10, 2)]))
    write('/res/d/m3.dat', room(props=[(6, 1)]))
    write('/res/d/m11.dat', room(npcs=[(8, 1)]))
    write('/res/d/m12.dat', room(props=[(5, 1), (8, 0), (10, 2)], npcs=[(1, 4), (11, 3)]))
    write('/res/d/m13.dat', room(npcs=[(10, 8), (8, 7), (6, 1), (4, 6), (2, 5), (0, 2)]))  # teleporters to stage k

if __name__ == '__main__':
    images(); sprites(); texts(); tables(); stages()
