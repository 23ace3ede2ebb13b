#!/usr/bin/env python3
"""Writes src/main/resources/levels.txt: one line per level, 45 levels and the ending (row 45).

Columns: 0 colours, 1 shots before the divebar drops, 2 kind (0 land, 1 sea, 2 space),
3 obstacle sprite (0 none), 4 boss sprite (0 none), 5 background sprite (28..30), 6 its frame,
7 boss hits, 8 the grid: rows joined by '/', even rows 10 cells, odd rows 9; '.' empty,
'0'..'8' a colour, '9' a wild borb, 'c' a chest, 'x' an obstacle, 'B' the boss.
Run: python3 tools/make_levels.py
"""
import os, random

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
OBSTACLE = (21, 20, 23)          # woodencrate, jellyfish, satellite
BOSS = {14: 10, 29: 11, 37: 12, 44: 13}


def level(i):
    r = random.Random(i)
    kind, k = divmod(i, 15)
    colours = min(3 + k // 3 + kind // 2, 7)
    shots = max(9 - k // 3 - kind, 4)
    rows = 4 + k // 3
    grid = []
    for y in range(rows):
        n = 10 - (y & 1)
        row = []
        for x in range(n):   # pairs of one colour, so groups form
            row.append(str(((x // 2) + y // 2 + r.randrange(2)) % colours))
        grid.append(row)
    if k >= 3:
        for _ in range(1 + k // 5):
            grid[r.randrange(1, rows)][r.randrange(9)] = 'x'
    if kind == 1 or k % 4 == 2:
        for _ in range(1 + kind):
            grid[r.randrange(1, rows)][r.randrange(9)] = 'c'
    if k % 4 == 3:
        grid[r.randrange(rows)][r.randrange(9)] = '9'
    boss = BOSS.get(i, 0)
    if boss:
        grid[0][4] = 'B'
    return [colours, shots, kind, OBSTACLE[kind] if k >= 3 else 0, boss, 28 + kind, k % 3,
            3 + kind if boss else 0, '/'.join(''.join(row) for row in grid)]


def main():
    lines = [' '.join(map(str, level(i))) for i in range(45)]
    lines.append('3 9 2 0 0 30 2 0 .')
    with open(os.path.join(OUT, 'levels.txt'), 'w') as f:
        f.write('\n'.join(lines) + '\n')


if __name__ == '__main__':
    main()
