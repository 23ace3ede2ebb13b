#!/usr/bin/env python3
"""Write the menu graphs src/main/resources/MainMenuGraph.twe and PauseMenuGraph.twe (read by
Cutscenes.load): short tree count, then per tree: short resource id, short length, the shorts.

A tree is the node array that SpriteFields and ComponentManager read (30 shorts a node; image
nodes take 27 and a container 30 + its children). Text rows are ids of tools/texts.tsv (row < 88: table 0, < 120: table
1, else table 2). Text node +25 label item, +26 text row, +27 font item, +28 alignment (Graphics
anchor bits), +29 wrapped lines item. Container +25 layout (1 layers, 2 list, 3 centred column).
Image node +25 image item. Soft-key labels +18/+20 are stored as -1000 - row and turned into items
when the tree is laid out (Cutscenes.relabel)."""
import os, struct

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
SHOWN, FOCUS, SCRIPT, HILITE, SCROLL, BAR, WRAP = 1, 2, 4, 8, 16, 0x20, 0x40
ITEM = SHOWN | FOCUS | HILITE


class N:
    def __init__(self, kind, op, flags, kids=(), text=-1, mode=2, action=0, l0=None, l2=None, align=0, at=None):
        self.kind, self.op, self.flags, self.kids, self.text = kind, op, flags, list(kids), text
        self.mode, self.action, self.l0, self.l2, self.align, self.at = mode, action, l0, l2, align, at

    def size(self):
        return {2: 30 + len(self.kids), 4: 27}.get(self.kind, 30)


def C(op, flags, kids, mode=2, **kw): return N(2, op, flags, kids, mode=mode, **kw)
def T(op, text, flags=SHOWN, **kw): return N(3, op, flags, text=text, **kw)
def I(op, flags=SHOWN, **kw): return N(4, op, flags, **kw)
def item(text, action, op=200, **kw): return T(op, text, ITEM, action=action, **kw)


def build(root):
    order, pos = [], {}

    def place(n, at):
        if n.at is not None:
            assert n.at >= at, (n.at, at)
            at = n.at
        pos[id(n)] = at
        order.append(n)
        at += n.size()
        for k in n.kids:
            at = place(k, at)
        return at

    d = [0] * place(root, 0)

    def put(n, parent, slot):
        p = pos[id(n)]
        d[p:p + n.size()] = [0] * n.size()
        d[p], d[p + 1], d[p + 2], d[p + 7], d[p + 8] = n.kind, n.op, n.flags, parent, slot
        for f, (lab, act) in ((18, n.l0 or (None, 0)), (20, n.l2 or (None, 0))):
            d[p + f], d[p + f + 1] = (-1 if lab is None else -1000 - lab), act
        d[p + 22], d[p + 23], d[p + 24], d[p + 25] = n.action, -1, -1, -1
        if n.kind == 2:
            d[p + 25], d[p + 26] = n.mode, len(n.kids)
            for s, k in enumerate(n.kids):
                d[p + 30 + s] = pos[id(k)]
                put(k, p, s)
        elif n.kind != 4:
            d[p + 26], d[p + 27], d[p + 28], d[p + 29] = n.text, -1, n.align, -1

    put(root, -1, 0)
    return d, pos


def screen(op, title, kids, flags=SHOWN | FOCUS, l0=None, l2=None, bg=0, panel_op=56, list_op=201, lflags=SHOWN | FOCUS | WRAP, action=0):
    """Background, then a centred panel holding the title and the list of kids."""
    head = [T(201, title)] if title is not None else []
    body = [C(list_op, lflags, kids)] if kids and kids[0].kind != 2 and all(k.flags & FOCUS for k in kids) else kids
    return C(op, flags, [I(bg), C(panel_op, SHOWN | FOCUS | BAR, head + body, mode=3)], mode=1, l0=l0, l2=l2, action=action)


OK, BACK, YES, NO, EXIT, MORE = 7, 8, 27, 28, 94, 36


def text_screen(title, text, back, op=94, l2op=200, flags=SHOWN | FOCUS | SCROLL):
    return screen(l2op, title, [T(op, text, flags, l0=(MORE, -5), align=4)], l2=(BACK, back))


def confirm(op, text, yes, no_action, bg=0):
    return screen(300, None, [T(op, text, SHOWN | FOCUS, l0=(YES, yes), l2=(NO, no_action))], bg=bg)


def main_graph():
    g = {}
    # 1: the sound question; Yes and No must sit at 184 and 214 (ScriptScreen.queueAction).
    yes, no = T(8, YES, ITEM, action=-1, at=184), T(8, NO, ITEM, action=-1)
    g[1] = screen(8, 35, [yes, no], l2=(EXIT, -1))
    # 3: title; the splash image at 63 (handleNavigation) and the blinking text at 90 (animateNode 16).
    g[3] = C(16, SHOWN | FOCUS | SCRIPT, [I(18, at=63), T(15, 1, SHOWN | FOCUS, at=90)], mode=1, action=4, l2=(EXIT, -1))
    g[4] = screen(202, None, [
        T(25, 91, ITEM, action=-1), T(27, 92, ITEM, action=-1), item(95, 11), item(101, 10), item(103, 14),
        item(104, 8), item(105, 13), item(106, 18), T(30, 107, ITEM, action=12), T(33, 94, ITEM, action=-1)])
    g[2] = confirm(109, 113, -1, 20)
    g[5] = screen(202, 16, [T(19, 1, ITEM, action=-1), T(71, 33, ITEM, action=-1), T(117, 94, ITEM, action=-1)])
    g[6] = screen(200, None, [T(149, 115, SHOWN | FOCUS, l0=(OK, 11), l2=(BACK, 11))])
    g[7] = screen(200, None, [T(149, 116, SHOWN | FOCUS, l0=(OK, 11), l2=(BACK, 11))])
    g[8] = screen(200, 104, [T(2, -1, ITEM, action=-1, align=4) for _ in range(15)], l2=(BACK, 4),
                  list_op=52, lflags=SHOWN | FOCUS | SCROLL | WRAP)
    g[9] = screen(200, None, [T(55, -1), I(57), T(58, -1), T(-5, 32)], l2=(BACK, 8))
    g[10] = screen(200, 101, [T(64, -1, ITEM, action=-1), T(65, -1, ITEM, action=-1), T(66, -1, ITEM, action=-1),
                              T(63, 97, ITEM, action=-1), item(110, 17)], l2=(BACK, 4))
    g[11] = screen(200, 95, [T(38, 96, ITEM, action=-1), T(39, 99, ITEM, action=-1), T(40, 100, ITEM, action=-1)],
                   l2=(BACK, 4), list_op=12, lflags=SHOWN | FOCUS | WRAP)
    g[11].kids[1].kids[1].l0 = (OK, -1)
    # 12: the exit screen (ComponentManager.drawExitScreen): left soft opens the catalog, right goes back.
    g[12] = C(200, SHOWN | FOCUS, [T(73, 90, SHOWN | FOCUS, l0=(YES, -1), l2=(NO, 4))], mode=1)
    g[13] = screen(200, 105, [item(109, 15), item(108, 16)], l2=(BACK, 4))
    g[14] = screen(200, 103, [C(202, SHOWN | FOCUS | SCROLL, [T(3, -1) for _ in range(10)])], l2=(BACK, 4))
    g[15] = text_screen(109, 118, 13)
    g[16] = text_screen(108, 119, 13)
    g[17] = screen(200, 110, [T(98, 37, SHOWN | FOCUS, align=4)], panel_op=-41)
    g[17].kids[1].l2 = (BACK, -1)  # the panel's opcode -41 leads back to the options (handleSelection)
    g[18] = screen(200, 106, [T(102, -1), T(9, -1)], l2=(BACK, 4))
    g[19] = confirm(106, 34, -1, 4)
    g[20] = screen(200, 92, [T(24, 92, ITEM, action=-1), item(93, 2), T(67, 88)], l2=(BACK, 4))
    g[21] = screen(200, 111, [N(25, 114, SHOWN | FOCUS | SCRIPT)])
    g[22] = screen(200, None, [T(149, 31, SHOWN | FOCUS, l0=(OK, 4))])
    return g


def pause_graph():
    return {
        23: screen(122, 29, [T(123, 2, ITEM, action=-1), item(3, 24), T(125, -1, ITEM, action=-1),
                             T(126, -1, ITEM, action=-1), T(127, -1, ITEM, action=-1), item(4, 25)],
                   bg=119, l2=(2, -1)),
        24: confirm(133, 13, -1, 23, bg=131),
        25: confirm(137, 12, -1, 23, bg=135),
    }


def write(name, graph):
    out = struct.pack('>h', len(graph))
    for rid in sorted(graph):
        d, pos = build(graph[rid])
        out += struct.pack('>hh', rid, len(d)) + struct.pack('>%dh' % len(d), *d)
    with open(os.path.join(OUT, name), 'wb') as f:
        f.write(out)


def main():
    g = main_graph()
    d, pos = build(g[1])
    assert d[184 + 1] == 8 and d[214 + 1] == 8
    d, pos = build(g[3])
    assert d[63] == 4 and d[63 + 1] == 18 and d[90 + 1] == 15
    write('MainMenuGraph.twe', g)
    write('PauseMenuGraph.twe', pause_graph())


if __name__ == '__main__':
    main()
