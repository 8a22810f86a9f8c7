#!/usr/bin/env python3
"""pin.py: rewrites src/main/res/values/public.xml of /work/main (or $ROOT): every resource that
src/main/res defines under a name that an id table of the code gives a number to is pinned there."""
import os, re, glob, collections
ROOT=os.environ.get('ROOT','/work/main'); os.chdir(ROOT)
TYPES={0x08:'drawable',0x09:'id',0x0a:'integer',0x0b:'interpolator',0x0d:'menu',0x11:'string'}
table=collections.defaultdict(dict)
for f in glob.glob('src/main/java/**/*.java',recursive=True):
    src=open(f,encoding='utf-8',errors='replace').read()
    for name,val in re.findall(r'(?:static final int |^\s+)(\w+)\s*=\s*(0x7f[0-9a-fA-F]{6}|21\d{8})\s*;',src,re.M):
        v=int(val,0); t=TYPES.get((v>>16)&0xff)
        if 'RawResources' in f: t='raw'
        if t: table[t].setdefault(name,v)
defined=collections.defaultdict(set)
layout_ids=set()
for f in glob.glob('src/main/res/**/*.xml',recursive=True):
    if f.endswith('/ids_pinned.xml'): continue
    s=open(f,encoding='utf-8').read()
    for i in re.findall(r'@\+id/(\w+)',s): layout_ids.add(i)
    if '/values' in f:
        for tag,name in re.findall(r'<(string|integer|item type="id"|drawable)\s+name="(\w+)"',s):
            defined['id' if tag.startswith('item') else tag].add(name)
# the libraries' resources are linked into the app's package too (unpacked by the build in target/aar)
for f in glob.glob('target/aar/*/res/values*/*.xml'):
    s=open(f,encoding='utf-8').read()
    for tag,name in re.findall(r'<(item type="id"|id|string)\s+name="(\w+)"',s):
        defined['string' if tag=='string' else 'id'].add(name)
for f in glob.glob('target/aar/*/res/layout*/*.xml'):
    layout_ids.update(re.findall(r'@\+id/(\w+)',open(f,encoding='utf-8').read()))
for f in glob.glob('src/main/res/*/*'):
    d=os.path.basename(os.path.dirname(f)).split('-')[0]
    if d in ('drawable','menu','raw','interpolator','mipmap'):
        defined['drawable' if d=='mipmap' else d].add(os.path.splitext(os.path.basename(f))[0].split('.')[0])
# aapt pins only ids declared in values: those named by @+id alone are declared in ids_pinned.xml
extra=sorted(i for i in layout_ids-defined['id'] if i in table['id'])
defined['id']|=layout_ids
open('src/main/res/values/ids_pinned.xml','w').write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Ids that layouts declare with @+id and the id tables number (written by build/pin-ids.py). -->\n<resources>\n'+''.join('    <item type="id" name="%s"/>\n'%i for i in extra)+'</resources>\n')
lines=[]
for t in sorted(defined):
    for n in sorted(defined[t]):
        if n in table[t]: lines.append('    <public type="%s" name="%s" id="0x%08x" />'%(t,n,table[t][n]))
open('src/main/res/values/public.xml','w').write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Resources that the code\'s id tables name by number keep those numbers (written by the build\'s pinning step). -->\n<resources>\n'+'\n'.join(lines)+'\n</resources>\n')
print(len(lines),'pinned')
