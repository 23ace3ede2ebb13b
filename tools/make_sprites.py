#!/usr/bin/env python3
"""Writes placeholder art and sounds into src/main/resources (standard library only).

Every image is one flat colour. Sprite sets (.uspac) follow SpriteSet.loadSprite with the
BitReader coding (header 0x5555: every field is a signed big-endian short). Edit SETS to change
frames: a frame is a list of parts (image index, w, h, dx, dy); each part draws a w x h body
(taken from the image's top-left) at anchor + (dx, dy). The frame box is the union of its parts.
Image index 255 = invisible marker body. Animations are lists of (frame, ms, dx, dy).
Run: python3 tools/make_sprites.py
"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
SIZES = {}    # image name -> [w, h]
COLOURS = {   # explicit colours; others come from a hash of the name
    'borbred': 0xE02020, 'borbgreen': 0x30C030, 'borbdarkgreen': 0x106010, 'borbblue': 0x2040E0,
    'borbwhite': 0xF0F0F0, 'borbgray': 0x808080, 'borbfire': 0xFF8000, 'borbpink': 0xFF80C0,
    'borbbrainy': 0x9040C0, 'borbwild': 0xE0E000, 'box': 0xD0D0D0, 'bubble': 0xFFFFE0,
    'menubackground': 0xB8CCE8, 'bgland': 0x507030, 'bgwater': 0x204880, 'bgspace': 0x101020,
    'loading': 0x40C040, 'shroud': 0x000000, 'map01': 0x60A040, 'map02': 0x4080A0,
    'map03': 0x403060, 'mapicons': 0xFFD000, 'ribbon': 0xE0B020, 'logo': 0x102040,
    'splash': 0x300000, 'bg': 0x404040, 'exit': 0x602060, 'menu': 0xFF9040,
}


def colour(name):
    if 'mask' in name:
        return 0xFFFFFF
    c = COLOURS.get(name)
    if c is None:
        h = zlib.crc32(name.encode())
        c = (64 + (h & 0xBF)) << 16 | (64 + (h >> 8 & 0xBF)) << 8 | (64 + (h >> 16 & 0xBF))
    return c


def need(name, w, h):
    s = SIZES.setdefault(name, [1, 1])
    s[0], s[1] = max(s[0], w), max(s[1], h)


def png(name, w, h):
    c = colour(name)
    row = b'\0' + bytes((c >> 16, c >> 8 & 255, c & 255)) * w
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))
    put(name + '.png', data)


def put(fname, data):
    with open(os.path.join(OUT, fname), 'wb') as f:
        f.write(data)
    WRITTEN.append(fname)


# ---- frame helpers ----
def box(w, h, ax=None, ay=None, img=0):
    """One-part frame, w x h, anchor at (ax, ay) inside it (default: centre)."""
    return [(img, w, h, -(w // 2 if ax is None else ax), -(h // 2 if ay is None else ay))]


def shrink(s, img=0):   # 4 frames: full, -2, -4, half; centred (idle/pop)
    return [box(d, d, img=img) for d in (s, s - 2, s - 4, s // 2)]


def grow(s, img=0):     # 4 frames growing to s; centred (pop/explosion)
    return [box(d, d, img=img) for d in (s // 4, s // 2, 3 * s // 4, s)]


LOOP4 = [[(0, 100, 0, 0), (1, 100, 0, 0), (2, 100, 0, 0), (3, 100, 0, 0)]]
BG = [[(0, 240, 320, 0, 0)]] * 3


def panel(e, fill):     # box.uspac / bubble corner+edge layout (see DialogScreen.drawPanel)
    return [[(0, e, e, 0, 0)], [(0, e, e, 0, -e)], [(0, e, e, -e, 0)], [(0, e, e, -e, -e)],
            [(0, e, e, 0, 0)], [(0, e, e, 0, -e)], [(0, e, e, 0, 0)], [(0, e, e, -e, 0)],
            [(0, fill, fill, 0, 0)]]


def map_frames():
    bg = [(i + 1, 160, 400, 160 * i, 0) for i in range(3)]
    slots = []
    for i in range(45):  # snake path, 5 rows of 9, 24x24 slots (top-left = part offset)
        r, c = divmod(i, 9)
        slots.append((255, 24, 24, 20 + 50 * (c if r % 2 == 0 else 8 - c), 30 + 75 * r))
    f = [box(24, 24, 0, 0), bg + slots]
    ring = [(0, 30, 2, -3, -3), (0, 30, 2, -3, 25), (0, 2, 30, -3, -3), (0, 2, 30, 25, -3)]
    for k, (w, h) in enumerate([(20, 20), (24, 14), (14, 24)]):
        big = (0, w, h, (24 - w) // 2, (24 - h) // 2)
        small = (0, w // 2, h // 2, (24 - w // 2) // 2, (24 - h // 2) // 2)
        f += [[small], [big], [big] + ring, [small] + ring]
    return f


def chars():
    f = [box(28 + 4 * (k % 3), 36 + 4 * (k // 3), img=k // 5) for k in range(9)]
    return f + [box(36, 28, img=1), box(28, 36, img=1)]


def menu():
    f = [box(16, 16) for _ in range(15)]
    f[6] = f[7] = box(8, 8)
    f[12], f[13], f[14] = box(6, 8, 3, 0), box(6, 4, 3, 0), box(6, 4, 3, 4)
    return f


def bubble():
    p = panel(6, 12)
    tails = [[(0, 10, 8, 0, -8)], [(0, 10, 8, -10, -8)], [(0, 10, 8, -10, 0)], [(0, 10, 8, 0, 0)]]
    return [box(6, 6), box(6, 6)] + tails + [p[0], p[2], p[1], p[3]] + p[4:]  # 6 TL 7 TR 8 BL 9 BR


# (uspac, image list as the loader names it, frames, animations, pre-seeded bodies)
SETS = [
    ('menu', '/menu.png', menu(), []),
    ('menubg', '/menubackground.png', [[(0, 240, 320, 0, 0)]], []),
    ('box', '/box.png,/boxmask.png', panel(8, 16), []),
    ('ribbon', '/ribbon.png', [box(40, 24, 20, 0), box(24, 24, 12, 0)],
     [[(0, 300, 0, 0), (1, 300, 0, 0)]]),
    ('loading', '/loading.png', [box(4, 8, 0, 0), box(6, 8, 0, 0), box(6, 8, 0, 0)], []),
    ('map', '/mapicons.png,/map01.png,/map02.png,/map03.png', map_frames(), [],
     [(1, 160, 400), (2, 160, 400), (3, 160, 400), (255, 24, 24)]),
    ('reticule', '/reticule.png,/reticuleshadows.png', [box(20, 20), box(16, 16, img=1)], []),
    ('dangerzone', '/dangerzone.png,/dangerzonehexagon.png',
     [box(240, 4, 0, 0), box(20, 20, img=1)], []),
    ('divebar', '/divebar.png', [box(240, 8, 0, 0)], []),
    ('hud', '/hud.png', [box(d, d) for d in (20, 22, 24, 22)], LOOP4),
    ('shroud', '/shroud.png', [box(240, 18, 0, 0)], []),
    ('arrows', '/arrows.png', [box(12, 6, 6, 6), box(12, 6, 6, 0)], []),
    ('characters', '/characters01.png,/characters02.png', chars(), []),
    ('credits', '/credits.png', [box(64, 12, 32, 0), box(120, 24, 60, 0)], []),
    ('bubble', '/bubble.png', bubble(), []),
    ('effect', '/effect.png', [box(d, d) for d in (24, 28, 32, 20)],
     [[(f, 100, 0, 0) for f in (0, 1, 2, 3, 2, 1)]]),
    ('particles', '/particles.png', [box(d, d) for d in (2, 3, 4, 5)], []),
    ('ballrolling', '/ballrolling.png,/ballrollingmask.png', shrink(16), LOOP4),
]
for n in ('red green darkgreen blue white gray fire pink brainy wild').split():
    SETS.append(('borb' + n, '/borb%s.png' % n, shrink(22), LOOP4))
for n, p in [('bosssandy', ''), ('bossgeneral', ''), ('bosscyberlump', ''), ('bossempress', ''),
             ('lump', ''), ('rubberlubber', ''), ('chest', ''), ('cavein', '/cave.png'),
             ('caveout', '/cave.png'), ('whirlpool', 'm'), ('jellyfish', 'm'),
             ('woodencrate', ''), ('mine', ''), ('satellite', ''), ('wormhole', 'm')]:
    SETS.append((n, p if p[:1] == '/' else '/%s.png' % n + (',/%smask.png' % n if p else ''),
                 shrink(40 if n[:4] == 'boss' else 22), LOOP4))
SETS += [('pop', '/pop.png', grow(24), LOOP4),
         ('explosionland', '/explosionland.png,/explosionmask.png', grow(32), LOOP4),
         ('explosion', '/explosion.png,/explosionmask.png', grow(32), LOOP4),
         ('bgland', '/bgland.png', BG, []), ('bgwater', '/bgwater.png', BG, []),
         ('bgspace', '/bgspace.png', BG, [])]


def uspac(name, imgs, frames, anims, bodies=()):
    names = [s[1:-4] for s in imgs.split(',')]
    bodies = list(bodies)
    for f in frames:
        for (i, w, h, dx, dy) in f:
            if (i, w, h) not in bodies:
                bodies.append((i, w, h))
    for (i, w, h) in bodies:
        if i < 240:
            need(names[i], w, h)
    for i, n in enumerate(names):   # a mask covers the image before it
        if 'mask' in n:
            need(names[i - 1], 1, 1)
            need(n, *SIZES[names[i - 1]])
    parts = sum(len(f) for f in frames)
    steps = sum(len(a) for a in anims)
    count = len(frames) * 7 + len(anims) * 2 + len(bodies) * 5 + parts * 4 + steps * 4
    d = struct.pack('>hhhhH', count, 0x5555, len(bodies), len(frames), len(anims))
    for (i, w, h) in bodies:
        d += struct.pack('>Bhhhh', i, 0, 0, w, h) if i < 240 else struct.pack('>Bihh', i, 0, w, h)
    for f in frames:
        x0 = min(p[3] for p in f); y0 = min(p[4] for p in f)
        x1 = max(p[3] + p[1] for p in f); y1 = max(p[4] + p[2] for p in f)
        d += struct.pack('>hhhhhh', len(f), x0, y0, x1 - x0, y1 - y0, -1)
        for (i, w, h, dx, dy) in f:
            d += struct.pack('>hhhB', bodies.index((i, w, h)), dx, dy, 0)
    for a in anims:
        d += struct.pack('>h', len(a))
        for (fr, ms, dx, dy) in a:
            d += struct.pack('>hhbb', fr, ms, dx, dy)
    put(name + '.uspac', d)


def ani():
    """/logo.ani: 8 frames over 3 images (80x40 blocks) dropping to the centre; anim 0 = 0..7."""
    cells = b''.join(struct.pack('>BhhBBB', k * 3 // 8, -40, -20 - (7 - k) * 8, 0, 0, 0)
                     for k in range(8))
    a1 = struct.pack('>hB', 8, 1) + cells
    a3 = struct.pack('>hhhh', 1, 8, 0, 8) + bytes(range(8))
    a0 = bytes([3]) + b''.join(struct.pack('>H', 9) + b'logo%d.png' % k for k in (1, 2, 3))
    d = bytes([3]) + b''.join(struct.pack('>BH', t, len(p)) + p
                              for t, p in ((0xA0, a0), (0xA1, a1), (0xA3, a3)))
    put('logo.ani', d)
    for k in (1, 2, 3):
        need('logo%d' % k, 80, 40)


def midi(name, notes):
    t = b'\0\xff\x51\x03\x07\xa1\x20\0\xc0\x00'   # tempo 500 ms/beat, program 0
    for n in notes:
        t += bytes((0, 0x90, n, 100, 0x60, 0x80, n, 0))
    t += b'\0\xff\x2f\0'
    put(name, b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(t)) + t)


def wav(name, freq):
    n, half = 1600, 4000 // freq
    s = bytes(168 if (i // half) % 2 else 88 for i in range(n))
    put(name, b'RIFF' + struct.pack('<I4s4sIHHIIHH4sI', 36 + n, b'WAVE', b'fmt ', 16, 1, 1, 8000,
                                     8000, 1, 8, b'data', n) + s)


def main():
    os.makedirs(OUT, exist_ok=True)
    for s in SETS:
        uspac(*s)
    ani()
    for n, w, h in [('logo', 240, 320), ('bg', 200, 120), ('splash', 240, 320), ('exit', 160, 120),
                    ('iplay', 64, 32), ('softkeys', 90, 10)]:
        need(n, w, h)
    for n in sorted(SIZES):
        png(n, *SIZES[n])
    for i, n in enumerate(['main', 'win', 'lose', 'envsea', 'envland', 'envspace', 'sound1']):
        midi(n + '.mid', [60 + i, 64 + i, 67 + i, 72 + i])
    for i, n in enumerate(['match', 'divebar', 'blow', 'crack', 'whirlpool', 'wormhole', 'powerup']):
        wav(n + '.wav', 300 + 100 * i)
    print('\n'.join(sorted(WRITTEN)))


WRITTEN = []
if __name__ == '__main__':
    main()
