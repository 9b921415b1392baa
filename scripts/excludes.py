#!/usr/bin/env python3
"""Recompute the compiler <excludes> of pom.xml: the project files that do not compile yet.
Compiles src/main/java + stubs + the generated R with javac, drops the files with errors, repeats until
the rest compiles, then writes the dropped files into pom.xml.
usage (from the project dir, after `mvn -o generate-sources`): python3 scripts/excludes.py"""
import os, re, shutil, subprocess
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
work = os.path.join(root, 'target', 'excludes')
os.makedirs(work, exist_ok=True)
cpfile = os.path.join(work, 'cp.txt')
subprocess.run(['mvn', '-B', '-q', '-o', 'dependency:build-classpath', '-Dmdep.outputFile=' + cpfile,
                '-Dmdep.includeScope=compile'], cwd=root, check=True, stdout=subprocess.DEVNULL)
aars = os.path.join(work, 'aarclasses')   # the AAR classes aapt.sh unzipped into target/classes
if not os.path.isdir(aars):
    shutil.copytree(os.path.join(root, 'target', 'classes'), aars)
roots = [os.path.join(root, d) for d in ('src/main/java', 'stubs', 'target/generated-sources/r')]
cp = open(cpfile).read().strip() + ':' + aars
files = [os.path.join(dp, f) for r in roots for dp, _, fs in os.walk(r) for f in fs if f.endswith('.java')]
bad = set()
open(os.path.join(work, 'errors.txt'), 'w').close()
while True:
    open(os.path.join(work, 'args'), 'w').write('\n'.join(f for f in files if f not in bad))
    r = subprocess.run(['javac', '-J-Xmx4g', '-proc:none', '-XDshould-stop.ifError=FLOW', '--release', '8', '-nowarn', '-encoding', 'UTF-8',
                        '-Xmaxerrs', '1000000', '-implicit:none', '-cp', cp, '-d', os.path.join(work, 'out'),
                        '@' + os.path.join(work, 'args')], capture_output=True, text=True)
    errs = set(re.findall(r'^(/[^:]+\.java):\d+: error', r.stderr, re.M))
    open(os.path.join(work, 'errors.txt'), 'a').write(r.stderr)
    if not errs:
        break
    bad |= errs
ex = sorted(os.path.relpath(f, next(r for r in roots if f.startswith(r + '/'))).replace('$$', '*') for f in bad)
pom_path = os.path.join(root, 'pom.xml')
pom = open(pom_path).read()
body = ''.join('            <exclude>%s</exclude>\n' % e for e in ex)
pom = re.sub(r'(<excludes>\n)(\s*<exclude>[^\n]*\n)*?(\s*</excludes>)', lambda m: m.group(1) + body + m.group(3).lstrip('\n'),
             pom, count=1, flags=re.S)
open(pom_path, 'w').write(pom)
print('%d files excluded, %d compile; javac errors in %s' % (len(ex), len(files) - len(bad), os.path.join(work, 'errors.txt')))
