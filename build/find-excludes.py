#!/usr/bin/env python3
"""Recomputes pom.xml's <excludes>: compiles every .java of src/main/java, stubs and the generated R
classes with javac, drops the files with errors until the rest compiles, and writes the dropped ones
(and the .kt files named in build/kotlin-excludes.txt) to the list, grouped by folder.
Run `mvn -q generate-sources kotlin:compile@compile` first (target/classes then holds the AAR and
Kotlin classes). Usage: build/find-excludes.py [FILE...] prints the first-round errors of each FILE."""
import collections, os, re, subprocess, sys
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
work = 'target/find-excludes'
os.makedirs(work, exist_ok=True)
subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                '-Dmdep.outputFile=' + work + '/cp.txt'], check=True)
cp = [e for e in open(work + '/cp.txt').read().strip().split(':') if not e.endswith('.aar')]
cp = ':'.join(cp + ['target/classes'])
files = sorted(subprocess.run("find src/main/java stubs target/generated-sources/r -name '*.java'", shell=True,
                              text=True, capture_output=True).stdout.split())
lombok = next(e for e in cp.split(':') if '/lombok-' in e)
excluded = set()
for round in range(1, 50):
    open(work + '/files.txt', 'w').write('\n'.join(f for f in files if f not in excluded))
    r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-XDshould-stop.ifError=FLOW', '-processorpath',
                        lombok, '-cp', cp, '-d', work + '/out', '@' + work + '/files.txt'], capture_output=True, text=True)
    if round == 1:
        for want in sys.argv[1:]:
            print('\n'.join(re.findall(r'^%s:\d+: error.*?(?=^\S+\.java:\d+: |\Z)' % re.escape(want), r.stderr, re.M | re.S)))
    errs = set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M))
    print('round', round, 'files with errors', len(errs))
    if not errs:
        break
    outside = [e for e in errs if not e.startswith('src/main/java/')]
    if outside:
        sys.exit(r.stderr[:4000])
    excluded |= errs
names = [e[len('src/main/java/'):] for e in excluded]
names += [l.strip() for l in open('build/kotlin-excludes.txt') if l.strip()]
groups = collections.defaultdict(list)
for n in sorted(names):
    groups[os.path.dirname(n)].append(n)
lines = []
for g in sorted(groups):
    lines.append('                <!-- %s -->' % g)
    lines += ['                <exclude>%s</exclude>' % n for n in groups[g]]
pom = open('pom.xml').read()
pom = re.sub(r'(<excludes>\n).*?(\s*</excludes>)', lambda m: m.group(1) + '\n'.join(lines) + m.group(2), pom, flags=re.S)
open('pom.xml', 'w').write(pom)
print(len(names), 'excludes')
