#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources in their plainest working form: data tables with
the least content the jobs need, blank placeholder art (filled shapes) and short MIDI files.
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
SIZE = {40: (200, 8), 42: (240, 10), 28: (240, 260)}

def colour(n):
    if n in HERO: return (40, 90, 230)
    if n in MONSTER: return (220, 40, 40)
    if n in (27, 13, 16, 95): return (200, 200, 200)
    if n in (29, 30, 31, 32, 74): return (240, 210, 40)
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
MODULE = {24: (20, 40), 27: (8, 8), 28: (12, 12), 33: (8, 8)}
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
SPRITES = list(range(1, 22)) + [24, 26, 27, 28, 29, 30, 31, 32, 33, 37, 39, 41, 42, 44, 45, 46, 49, 50, 51, 53, 54, 55, 56]

def sprites():
    for slot in SPRITES:
        w, h = MODULE.get(slot, (24, 32) if 1 <= slot <= 21 else (16, 16))
        nf = FRAMES.get(slot, 8)
        frames = [[[0, -w // 2, -h, 0]] for _ in range(nf)]
        boxes = [[-w // 2, -h, w // 2, 0]] * nf
        anims = [MARKERS.get((slot, a), anim((1, a % nf), (2, a % nf), (0, 0))) for a in range(ANIMS.get(slot, 100))]
        write('/res/b/a%d.dat' % slot, sprite([[0, 0, 0, w, h]], frames, boxes, boxes, anims))

# ---- texts /res/f ----
TIP_SIZES = [2, 1, 39, 6, 2, 4, 2]
def texts():
    write('/res/f/tl.dat', string_matrix([['仙域灵魔传-蜀山']]))
    write('/res/f/hp.dat', string_array(['4/6键左右移动', '2键跳跃, 8键下蹲', '5键攻击, 7/9键技能', '0键地图, #键商店']))
    write('/res/f/st.dat', string_array(['蜀山弟子下山除魔,', '一场仙魔之战由此开始。']))
    write('/res/f/gi.dat', string_matrix([['BOSS %d' % i, '小心它的攻击。'] for i in range(1, 10)]))
    write('/res/f/cb.dat', string_array(['终极武器指天剑', '30000金钱', '终级神器大禹鼎', '99粒大还丹', '双倍金钱和双倍经验',
                                         '天山雪莲连升5级', '正版验证开通全部关卡', '原地满血复活']))
    write('/res/f/ss.dat', string_matrix([['按4/6键移动', '按2键跳跃', '按5键攻击', '按7键使用技能', '按9键使用技能', '教学完成'],
                                          ['目标%d' % i for i in range(13)]]))
    write('/res/f/am.dat', string_matrix([['神器%d' % (i // 4 + 1)] for i in range(36)]))
    catalogue = [['-'], ['武器%d' % i for i in range(10)], ['武器说明%d' % i for i in range(10)],
                 ['附加%d' % i for i in range(6)], ['物品%d' % i for i in range(28)],
                 ['物品说明%d' % i for i in range(18)], ['-'], ['神器说明%d' % i for i in range(36)]]
    write('/res/f/tp_1_0.dat', string_matrix(catalogue))
    write('/res/f/tp_0_0.dat', string_matrix([['消息%d' % i] for i in range(40)]))
    write('/res/f/tp_0_1.dat', string_matrix([['提示%d' % i, '……'] for i in range(120)]))
    for t, n in enumerate(TIP_SIZES):
        if t < 2: continue
        for k in range(n):
            write('/res/f/tp_%d_%d.dat' % (t, k), string_matrix([['-1', '对话%d-%d' % (t, k)], ['-1', '……']]))

# ---- data tables ----
ROOMS = [11, 2, 26, 20, 30, 39, 30, 66, 65]
def tables():
    write('/res/f/sa.dat', byte_4d([[] for _ in range(9)]))
    write('/res/f/ap.dat', byte_matrix([[0, 0, 1, -1, -1, -1, -1, -1, -1]] * 28))  # weapon records, one per weapon slot
    for n in range(29):
        write('/res/f/rm_%d.dat' % n, short_matrix([[1, 5, 5, 0, 240, -1, 5, 0, -1, 0, 0]]))
    write('/res/f/nl.dat', short_matrix([]))
    write('/res/f/eb.dat', byte_matrix([[50, 50]] * 22))
    write('/res/f/na.dat', byte_3d([[[18, 0, 0, 0, 0], [0, 0], [100, 0, 0, 0, 0]] for _ in range(27)]))
    write('/res/f/bp.dat', short_3d([[[0, 0, -2] for _ in range(26)] for _ in range(22)]))
    # vertical motion per tick, [mode][kind][tick]: a value > 0 rises that far, <= 0 falls 20 minus it;
    # kinds 0 jump, 1 fall, 2 double jump, 3 knock-back, 4 item bounce, 5 drop, 6 hop; the last value holds
    rise = [[16, 14, 12, 10, 8, 6, 4, 2, 0], [0], [12, 10, 8, 6, 4, 2, 0], [10, 8, 6, 4, 2, 0], [8, 6, 4, 2, 0], [0], [12, 8, 4, 0]]
    write('/res/f/ra.dat', byte_3d([rise] * 4))
    events = [[0, 0, 0, 0] for _ in range(120)]  # {count (-1 = always), type, text, priority}
    events[86] = [-1, 7, 0, 1]  # runs a cutscene: its animation steps while this event is active
    events[56] = [-1, 12, 0, 0]  # level-up: opens the level-up panel
    write('/res/f/ts.dat', byte_matrix(events))
    for n in range(9):  # enemy tables, used only by maps whose (code - 1) % 10 >= 3: none here
        write('/res/f/em_%d.dat' % n, byte_3d([[] for _ in range(7)]))
    for n in range(7):
        write('/res/c/s%d.mid' % n, MIDI)

# ---- stages: rooms, their exits and maps ----
# Every room is one screen (map codes 1-3 and 11-13 are 1x1 in GameDataTables.flagTable; their monsters come
# from the map's own layers). Code 1: empty, 2: two monsters, 3: a save point, 11: the teleporter NPC,
# 12: the town with the merchant, the smith, a save point and the licence NPC.
TUTORIAL = [0, 1, 2, 4, 5, 7, 9, 10]  # the room changes the tutorial allows, in order
STAGE0 = {0: 1, 1: 2, 2: 1, 4: 3, 5: 2, 7: 1, 9: 2, 10: 11}
def stages():
    rooms, exits = [], []
    for s, n in enumerate(ROOMS):
        row, ex = [], []
        path = TUTORIAL if s == 0 else list(range(n))
        for r in range(n):
            if r in path:
                i = path.index(r)
                code = STAGE0.get(r, 1) if s == 0 else (12 if s == 1 and r == 0 else 2 if r % 2 else 1)
                row += [code, i, 0, 1]
                ex.append([0, 0, (4 if i > 0 else 0) | (8 if i < len(path) - 1 else 0)])
            else:  # rooms off the path stand apart, with no exits
                row += [1, 2 * r, 4, 1]
                ex.append([])
        rooms.append(row)
        exits.append(ex)
        write('/res/f/mp_%d.dat' % s, byte_matrix(ex))
    write('/res/c/i.dat', byte_matrix(rooms))
    lookups = [[[-1], [-1], [-1], [17], [13], [11], [26], [40, 34], [63]],
               [[10], [0], [0, 25], [0, 19], [0, 15], [0, 12], [0, 27], [0, 35, 41], [0, 64]],
               [[-1], [0], [-1], [10, 18], [8, 25], [5, 18], [8, 22], [10, 21, 33, 39, 52], [18, 32, 39, 62]]]
    write('/res/c/j.dat', byte_3d(lookups))  # boss, teleport and save rooms per stage, as GameData.stageLookups
    write('/res/c/a.dat', byte_4d([[[] for _ in range(n)] for n in ROOMS]))
    for k in range(5):
        write('/res/c/m_%d.dat' % k, short_matrix([[0, 0, 0, 20, 20]]))
    floor = [(c, r, 0) for c in range(12) for r in range(2)] + [(c, 5, 0) for c in range(5, 8)]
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
    write('/res/d/m12.dat', room(props=[(3, 0), (6, 2), (9, 1)], npcs=[(11, 3)]))

if __name__ == '__main__':
    images(); sprites(); texts(); tables(); stages()
