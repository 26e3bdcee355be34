#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml (and ids.xml) so that aapt gives every resource that
res/ ships the id that the committed R.java holds. Run from the project root after res/ changes."""
import os, re, sys
RES = 'src/main/res'
R = open('src/main/java/com/cyvaza/lingdou/R.java', encoding='utf-8').read()
ids = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', R, re.S):
    for name, val in re.findall(r'int (\w+) = (\d+);', body):
        ids[(cls, name)] = int(val)
shipped, used_ids = set(), set()
VALUE_TYPES = {'string', 'color', 'dimen', 'style', 'attr', 'drawable', 'bool', 'integer', 'array'}
for d in sorted(os.listdir(RES)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(RES, d))):
        path = os.path.join(RES, d, f)
        text = open(path, encoding='utf-8', errors='replace').read()
        used_ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            shipped.add((kind, f.split('.')[0]))
            continue
        if f in ('public.xml', 'ids.xml'):
            continue
        for tag, name in re.findall(r'<(string|color|dimen|style|attr|drawable|bool|integer|string-array|integer-array|array)\s[^>]*?name="([\w.]+)"', text):
            kind2 = 'array' if tag.endswith('array') else tag
            shipped.add((kind2, name.replace('.', '_')))
        for name in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text):
            used_ids.add(name)
for n in used_ids:
    shipped.add(('id', n))
out, missing = [], []
for kind, name in sorted(shipped):
    if (kind, name) in ids:
        out.append('  <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[(kind, name)]))
    else:
        missing.append('%s/%s' % (kind, name))
open(os.path.join(RES, 'values/public.xml'), 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<!-- written by scripts/public_xml.py: the ids of the committed R.java -->\n<resources>\n' + '\n'.join(out) + '\n</resources>\n')
open(os.path.join(RES, 'values/ids.xml'), 'w').write(
    '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % n for n in sorted(used_ids)) + '</resources>\n')
if missing:
    print('not in R.java (renamed or new?):', ' '.join(missing), file=sys.stderr)
    sys.exit(1)
