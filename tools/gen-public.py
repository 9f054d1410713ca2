#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the committed R.java.

Every resource that src/main/res defines is pinned to the id that R.java gives it, so the
resources that aapt builds match the committed R classes. Every R.id that a layout or menu
names with @+id is declared in ids.xml. Run it after adding or removing a resource.
"""
import os
import re

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
R_JAVA = os.path.join(ROOT, 'src/main/java/com/norsario/scanner/R.java')

ids = {}
kind = None
for line in open(R_JAVA, encoding='utf-8'):
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r'\s*public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', line)
    if m and kind != 'styleable':
        ids[(kind, m.group(1))] = m.group(2)

defined = set()
used_ids = set()
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'attr': 'attr'}
for folder in sorted(os.listdir(RES)):
    base = folder.split('-')[0]
    for name in sorted(os.listdir(os.path.join(RES, folder))):
        path = os.path.join(RES, folder, name)
        if base == 'values':
            if name in ('public.xml', 'ids.xml'):
                continue
            for tag, res_name in re.findall(r'<([\w-]+)\s+name="([\w.]+)"', open(path, encoding='utf-8').read()):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], res_name.replace('.', '_')))
            continue
        defined.add((base, name.split('.')[0]))
        if name.endswith('.xml'):
            used_ids.update(re.findall(r'@\+id/(\w+)', open(path, encoding='utf-8').read()))

for res_id in used_ids:
    defined.add(('id', res_id))
missing = sorted(d for d in defined if d not in ids)
if missing:
    print('not in R.java (left to aapt):', ' '.join('%s/%s' % d for d in missing))

with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined, key=lambda d: ids.get(d, '')):
        if (kind, name) in ids:
            out.write('    <public type="%s" name="%s" id="%s" />\n' % (kind, name, ids[(kind, name)]))
    out.write('</resources>\n')
with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(used_ids):
        out.write('    <item type="id" name="%s" />\n' % name)
    out.write('</resources>\n')
