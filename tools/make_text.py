#!/usr/bin/env python3
"""Build the game's text resources from tools/texts.tsv (id<TAB>english<TAB>french, \\n = line break).

Writes src/main/resources/langs.utf8 (short 2*count, then per language writeUTF(name), writeUTF(code);
index 0 = fr, index 1 = en) and text_XX.utf8 (ubyte table count, a short size per table, then every
text in id order as writeUTF). Table sizes: 88 (ids 0..87), 32 (88..119), 154 (120..273)."""
import os, re, struct, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, 'src', 'main', 'resources')
TABLES = (88, 32, 154)
LANGS = (('Fran\u00e7ais', 'fr', 2), ('English', 'en', 1))  # (name, code, tsv column)
NBSP = '\u00a0'


def utf(s):
    b = s.encode('utf-8')  # equals Java's modified UTF-8 for BMP chars other than NUL
    if '\0' in s or any(ord(c) > 0xFFFF for c in s) or len(b) > 0xFFFF:
        sys.exit('cannot writeUTF: %r' % s[:40])
    return struct.pack('>H', len(b)) + b


def french(s):  # non-breaking space before high punctuation and inside guillemets
    return re.sub(r' ([?!:;\u00bb])', NBSP + r'\1', s).replace('\u00ab ', '\u00ab' + NBSP)


def main():
    rows = {}
    with open(os.path.join(ROOT, 'tools', 'texts.tsv'), encoding='utf-8') as f:
        for n, line in enumerate(f, 1):
            cols = line.rstrip('\n').split('\t')
            if len(cols) != 3 or not cols[0].isdigit() or not cols[1].strip() or not cols[2].strip():
                sys.exit('texts.tsv:%d: need id<TAB>english<TAB>french' % n)
            i = int(cols[0])
            if i in rows:
                sys.exit('texts.tsv:%d: duplicate id %d' % (n, i))
            rows[i] = [c.replace('\\n', '\n') for c in cols]
    total = sum(TABLES)
    if sorted(rows) != list(range(total)):
        sys.exit('texts.tsv must hold ids 0..%d, each once' % (total - 1))
    for i, r in rows.items():
        if sorted(re.findall(r'\$\d', r[1])) != sorted(re.findall(r'\$\d', r[2])):
            sys.exit('id %d: $n placeholders differ between languages' % i)
    for _, code, col in LANGS:  # ComponentManager.drawExitScreen splits id 90 at 0..6 | 7..13 | 13..
        t = rows[90][col]
        if len(t) < 14 or t[6] != ' ':
            sys.exit('id 90 (%s) must be 14+ chars with a space at index 6' % code)
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, 'langs.utf8'), 'wb') as f:
        f.write(struct.pack('>h', 2 * len(LANGS)))
        for name, code, _ in LANGS:
            f.write(utf(name) + utf(code))
    for _, code, col in LANGS:
        with open(os.path.join(OUT, 'text_%s.utf8' % code), 'wb') as f:
            f.write(struct.pack('>B', len(TABLES)) + b''.join(struct.pack('>h', n) for n in TABLES))
            for i in range(total):
                s = rows[i][col]
                f.write(utf(french(s) if code == 'fr' else s))
    print('wrote langs.utf8, %s (%d texts each)' % (', '.join('text_%s.utf8' % c for _, c, _ in LANGS), total))


if __name__ == '__main__':
    main()
