#!/usr/bin/env python3
"""Generate plain placeholder resources for every app R name the Java code references.
Values go to res/values/*_gen.xml, rewritten whole on each run: a name defined in another values file is
left out of them, so a value written by hand goes into another file. Resource files (layouts, drawables,
menus ...) are written only where none exists yet, never overwritten.
usage: python3 scripts/genres.py   (from anywhere; prints what needs writing by hand)"""
import os, re, sys, zlib, struct, hashlib, glob, collections

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = [ROOT + '/src/main/java', ROOT + '/stubs']
RES = ROOT + '/src/main/res'
KINDS = 'id string layout drawable color array styleable style menu anim dimen raw xml mipmap attr integer bool'.split()

files = {}
for s in SRC:
    for dp, _, fs in os.walk(s):
        for f in fs:
            if f.endswith('.java'):
                p = os.path.join(dp, f)
                files[p] = open(p, encoding='utf-8', errors='replace').read()

APP_R_FQ = ('com.welvitor.homecare', 'com.alipay.sdk.app', 'com.taobao.accs', 'com.example.react', 'com.talletia.netshare',
            'com.lzy.okserver', 'com.cylaro.base', 'com.example.libhomecare')

def uses_app_r(text):
    return ('import com.welvitor.homecare.R;' in text or 'import com.cylaro.base.R;' in text or 'import com.example.libhomecare.R;' in text or re.search(r'^package com\.welvitor\.homecare;', text, re.M)) \
        and 'import android.support.v7.appcompat.R;' not in text

refs = collections.defaultdict(set)   # kind -> names
ref_files = collections.defaultdict(set)  # (kind,name) -> files
for p, t in files.items():
    if p.endswith('/R.java'):
        continue
    if uses_app_r(t):
        for m in re.finditer(r'(?<![\w.])R\.(\w+)\.(\w+)', t):
            refs[m.group(1)].add(m.group(2)); ref_files[(m.group(1), m.group(2))].add(p)
    for m in re.finditer(r'\b(' + '|'.join(re.escape(x) for x in APP_R_FQ) + r')\.R\.(\w+)\.(\w+)', t):
        refs[m.group(2)].add(m.group(3)); ref_files[(m.group(2), m.group(3))].add(p)

for p in list(files):
    files[p] = re.sub(r'\b(' + '|'.join(re.escape(x) for x in APP_R_FQ) + r')\.R\.', 'R.', files[p])

# existing resources (values by name, files by name)
existing = collections.defaultdict(set)
for f in glob.glob(RES + '/values*/*.xml'):
    if f.endswith('_gen.xml'):
        os.remove(f); continue   # rewritten whole below
    t = open(f, encoding='utf-8').read()
    for m in re.finditer(r'<(string-array|integer-array|string|color|dimen|style|integer|bool|attr|declare-styleable|array|item)\b([^>]*)>', t):
        tag, attrs = m.group(1), m.group(2)
        nm = re.search(r'name="([^"]+)"', attrs)
        if not nm: continue
        kind = {'declare-styleable': 'styleable', 'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
        if tag == 'item':
            ty = re.search(r'type="(\w+)"', attrs)
            if not ty: continue
            kind = ty.group(1)
        existing[kind].add(nm.group(1).replace('.', '_'))
for d in glob.glob(RES + '/*'):
    base = os.path.basename(d).split('-')[0]
    if base == 'values': continue
    for f in os.listdir(d):
        existing[base].add(f.split('.')[0])

def human(name):
    w = re.sub(r'([a-z])([A-Z])', r'\1 \2', name).replace('_', ' ').strip()
    return (w[:1].upper() + w[1:]) if w else name

def color_for(name, light=True):
    n = name.lower()
    fixed = [('transparent', '#00000000'), ('white', '#FFFFFF'), ('black', '#000000'), ('red', '#E53935'),
             ('green', '#43A047'), ('blue', '#1E88E5'), ('gray', '#9E9E9E'), ('grey', '#9E9E9E'),
             ('orange', '#FB8C00'), ('yellow', '#FDD835')]
    for k, v in fixed:
        if k in n: return v
    h = hashlib.md5(name.encode()).digest()
    if light:
        return '#%02X%02X%02X' % (150 + h[0] % 90, 150 + h[1] % 90, 150 + h[2] % 90)
    return '#%02X%02X%02X' % (40 + h[0] % 120, 40 + h[1] % 120, 40 + h[2] % 120)

def png(path, rgb, size=24):
    r, g, b = rgb
    raw = b''.join(b'\x00' + bytes((r, g, b, 255)) * size for _ in range(size))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 6, 0, 0, 0)) + \
        chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b'')
    open(path, 'wb').write(data)

def hexrgb(c):
    c = c.lstrip('#')[-6:]
    return tuple(int(c[i:i + 2], 16) for i in (0, 2, 4))

def w(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write(text)

def need(kind):
    return sorted(n for n in refs.get(kind, ()) if n not in existing[kind])

HDR = '<?xml version="1.0" encoding="utf-8"?>\n'

# ---------- values ----------
def open_paren_before(t, i):
    """index of the unmatched '(' before position i: the call that encloses it."""
    depth = 0
    while i > 0:
        i -= 1
        if t[i] == ')': depth += 1
        elif t[i] == '(':
            if depth == 0: break
            depth -= 1
    return i

def count_format_args(name):
    """number of format arguments the callers pass with this string (max over uses)."""
    best = 0
    for p in ref_files[('string', name)]:
        t = files[p]
        for m in re.finditer(r'R\.string\.' + name + r'\b', t):
            i = open_paren_before(t, m.start())   # the call that holds it
            call = re.search(r'(\w+)\s*$', t[max(0, i - 40):i])
            args = split_args(t, i)
            cname = call.group(1) if call else ''
            if cname in ('getString', 'getText', 'resToString') and len(args) > 1:
                best = max(best, len(args) - 1)
            elif cname in ('getString', 'resToString'):
                # String.format(getString(R.string.x), a, b), String.format(Utils.resToString(R.string.x), a, b)
                j = open_paren_before(t, i)
                outer = re.search(r'(\w+)\s*$', t[max(0, j - 40):j])
                if outer and outer.group(1) == 'format':
                    oargs = split_args(t, j)
                    n = len(oargs) - 1
                    if oargs and 'Locale' in oargs[0]: n -= 1
                    best = max(best, n)
    return best

def split_args(t, open_idx):
    depth = 0; args = []; cur = ''; i = open_idx + 1; inq = None
    while i < len(t):
        c = t[i]
        if inq:
            cur += c
            if c == '\\': cur += t[i + 1]; i += 1
            elif c == inq: inq = None
        elif c in '"\'':
            inq = c; cur += c
        elif c in '([{':
            depth += 1; cur += c
        elif c in ')]}':
            if depth == 0:
                if cur.strip(): args.append(cur.strip())
                return args
            depth -= 1; cur += c
        elif c == ',' and depth == 0:
            args.append(cur.strip()); cur = ''
        else:
            cur += c
        i += 1
    return args

HEADS = {}
def method_heads(t):
    """(start, parameters, name) of each method head of text t, in order"""
    if id(t) not in HEADS:
        HEADS[id(t)] = (t, [(m.start(), m.group(2), m.group(1)) for m in re.finditer(r'\b(\w+)\s*\(([^()]*)\)\s*(?:throws [\w., ]+)?\{', t)
                            if m.group(1) not in ('if', 'for', 'while', 'switch', 'catch', 'synchronized')])
    return HEADS[id(t)][1]

def method_at(t, pos):
    """where the method around position pos of text t starts"""
    return max([q for (q, _, _) in method_heads(t) if q < pos] or [0])

def esc(s):
    return s.replace('&', '&amp;').replace('<', '&lt;').replace("'", "\\'").replace('"', '\\"')

out = []
strings = need('string')
if strings:
    lines = []
    for n in strings:
        k = count_format_args(n)
        txt = esc('Homecare' if n == 'app_name' else human(n))
        if k: txt += ' ' + ' '.join('%%%d$s' % (i + 1) for i in range(k))
        lines.append('    <string name="%s">%s</string>' % (n, txt))
    w(RES + '/values/strings_gen.xml', HDR + '<resources>\n' + '\n'.join(lines) + '\n</resources>\n')

theme_colors = ['app_primary', 'app_primary_dark', 'app_accent']
colors = sorted(set(need('color')) | {c for c in theme_colors if c not in existing['color']})
if colors:
    pal = {'app_primary': '#1E88E5', 'app_primary_dark': '#1565C0', 'app_accent': '#FB8C00'}
    w(RES + '/values/colors_gen.xml', HDR + '<resources>\n' + '\n'.join(
        '    <color name="%s">%s</color>' % (n, pal.get(n) or color_for(n, light=not re.search('text|font|title', n))) for n in colors) + '\n</resources>\n')

dimens = need('dimen')
if dimens:
    w(RES + '/values/dimens_gen.xml', HDR + '<resources>\n' + '\n'.join(
        '    <dimen name="%s">%s</dimen>' % (n, '14sp' if re.search('text|size|font', n) else '16dp') for n in dimens) + '\n</resources>\n')

ids = need('id')
# ids created by layouts we generate are still declared here: one place for all of them
if ids:
    w(RES + '/values/ids_gen.xml', HDR + '<resources>\n' + '\n'.join('    <item type="id" name="%s"/>' % n for n in ids) + '\n</resources>\n')

arrays = need('array')
if arrays:
    lines = []
    for n in arrays:
        body = ' '.join(files[p] for p in ref_files[('array', n)])
        if re.search(r'obtainTypedArray\(\s*R\.array\.' + n, body):
            lines.append('    <array name="%s">\n%s\n    </array>' % (n, '\n'.join('        <item>@drawable/%s_%d</item>' % (n, i) for i in range(1, 9))))
            for i in range(1, 9):
                refs['drawable'].add('%s_%d' % (n, i)); ref_files[('drawable', '%s_%d' % (n, i))] = set()
        elif re.search(r'getIntArray\(\s*R\.array\.' + n, body):
            lines.append('    <integer-array name="%s">\n%s\n    </integer-array>' % (n, '\n'.join('        <item>%d</item>' % i for i in range(1, 9))))
        else:
            lines.append('    <string-array name="%s">\n%s\n    </string-array>' % (n, '\n'.join('        <item>%s %d</item>' % (esc(human(n)), i) for i in range(1, 9))))
    w(RES + '/values/arrays_gen.xml', HDR + '<resources>\n' + '\n'.join(lines) + '\n</resources>\n')

# styleables
lib_attrs = set()
for rt in glob.glob(ROOT + '/target/aars/*/R.txt'):
    for line in open(rt):
        pr = line.split()
        if len(pr) >= 3 and pr[1] == 'attr': lib_attrs.add(pr[2])
sty = collections.defaultdict(dict)
for n in refs.get('styleable', ()):
    for p in ref_files[('styleable', n)]:
        t = files[p]
        for m in re.finditer(r'R\.styleable\.(\w+)', t):
            full = m.group(1)
            if '_' in full:
                parent, attr = full.split('_', 1)
                if attr.startswith('android_'): continue
                g = re.search(r'\.(get\w+)\(\s*(?:com\.welvitor\.homecare\.)?R\.styleable\.' + full + r'\b', t)
                fmt = {'getColor': 'color', 'getColorStateList': 'color|reference', 'getDimension': 'dimension',
                       'getDimensionPixelSize': 'dimension', 'getDimensionPixelOffset': 'dimension', 'getBoolean': 'boolean',
                       'getInt': 'integer', 'getInteger': 'integer', 'getFloat': 'float', 'getString': 'string', 'getText': 'string',
                       'getResourceId': 'reference', 'getDrawable': 'reference', 'getLayoutDimension': 'dimension'}.get(g.group(1) if g else '', 'string|reference')
                sty[parent][attr] = fmt
            else:
                sty.setdefault(full, {})
if any(s not in existing['styleable'] for s in sty):
    lines = []; defined = set()
    for s in sorted(sty):
        if s in existing['styleable']: continue
        lines.append('    <declare-styleable name="%s">' % s)
        for a, fmt in sorted(sty[s].items()):
            if a in lib_attrs or a in defined:
                lines.append('        <attr name="%s"/>' % a)
            else:
                lines.append('        <attr name="%s" format="%s"/>' % (a, fmt)); defined.add(a)
        lines.append('    </declare-styleable>')
    w(RES + '/values/attrs_gen.xml', HDR + '<resources>\n' + '\n'.join(lines) + '\n</resources>\n')

styles = need('style')
if styles:
    lines = []
    for n in styles:
        body = ' '.join(files[p] for p in ref_files[('style', n)])
        if re.search(r'setAnimationStyle\(\s*R\.style\.' + n, body) or 'anim' in n.lower():
            lines.append('    <style name="%s">\n        <item name="android:windowEnterAnimation">@android:anim/fade_in</item>\n        <item name="android:windowExitAnimation">@android:anim/fade_out</item>\n    </style>' % n)
        elif re.search(r'setTextAppearance\([^)]*R\.style\.' + n, body) or 'text' in n.lower():
            lines.append('    <style name="%s" parent="TextAppearance.AppCompat"/>' % n)
        elif re.search(r'(Dialog|Builder)\([^)]*R\.style\.' + n, body) or 'dialog' in n.lower():
            lines.append('    <style name="%s" parent="Theme.AppCompat.Light.Dialog">\n        <item name="windowNoTitle">true</item>\n    </style>' % n)
        else:
            lines.append('    <style name="%s" parent="Theme.AppCompat.Light.NoActionBar"/>' % n)
    w(RES + '/values/styles_gen.xml', HDR + '<resources>\n' + '\n'.join(lines) + '\n</resources>\n')

attrs = [a for a in need('attr') if a not in lib_attrs]
if attrs:
    w(RES + '/values/attr_gen.xml', HDR + '<resources>\n' + '\n'.join('    <attr name="%s" format="reference"/>' % a for a in attrs) + '\n</resources>\n')

# ---------- drawables / mipmaps (a small solid PNG each) ----------
FRAMES = HDR + ('<animation-list xmlns:android="http://schemas.android.com/apk/res/android" android:oneshot="false">\n'
                '    <item android:drawable="@drawable/placeholder_frame" android:duration="100" />\n</animation-list>\n')
animated = set()   # a drawable the code sets on a view and then casts to AnimationDrawable: in the same method, or as the view's only one
for t in files.values():
    for m in re.finditer(r'(\w+)\s*\.\s*set(Background|Image)Resource\(\s*R\.drawable\.(\w+)\s*\)', t):
        v, how, d = m.groups()
        casts = [c.start() for c in re.finditer(r'\(\s*AnimationDrawable\s*\)\s*\(?\s*(?:this\.)?' + v + r'\s*\.\s*get'
                                               + ('Background' if how == 'Background' else 'Drawable') + r'\s*\(', t)]
        sets = set(re.findall(r'\b' + v + r'\s*\.\s*set' + how + r'Resource\(\s*R\.drawable\.(\w+)', t))
        if any(c > m.start() and method_at(t, c) == method_at(t, m.start()) for c in casts) or (casts and sets == {d}):
            animated.add(d)
for kind in ('drawable', 'mipmap'):
    for n in need(kind):
        d = RES + '/' + kind
        os.makedirs(d, exist_ok=True)
        if kind == 'drawable' and n in animated:
            w(os.path.join(d, n + '.xml'), FRAMES)
            if 'placeholder_frame' not in existing['drawable']:
                png(RES + '/drawable/placeholder_frame.png', hexrgb(color_for('placeholder_frame'))); existing['drawable'].add('placeholder_frame')
        else:
            png(os.path.join(d, n + '.png'), hexrgb(color_for(n)))

# ---------- anims ----------
for n in need('anim'):
    l = n.lower()
    if 'rotate' in l or 'loading' in l or 'round' in l:
        body = '<rotate xmlns:android="http://schemas.android.com/apk/res/android" android:fromDegrees="0" android:toDegrees="360" android:pivotX="50%" android:pivotY="50%" android:duration="1000" android:repeatCount="infinite"/>\n'
    elif re.search('out|exit|dismiss|hide', l):
        body = '<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:fromAlpha="1.0" android:toAlpha="0.0" android:duration="300"/>\n'
    else:
        body = '<alpha xmlns:android="http://schemas.android.com/apk/res/android" android:fromAlpha="0.0" android:toAlpha="1.0" android:duration="300"/>\n'
    w(RES + '/anim/' + n + '.xml', HDR + body)

# ---------- raw ----------
for n in need('raw'):
    w(RES + '/raw/' + n, '{}\n')

# ---------- menus ----------
def method_body(t, name):
    m = re.search(r'\b' + name + r'\s*\([^)]*\)\s*(throws [\w., ]+)?\{', t)
    if not m: return ''
    i = m.end(); depth = 1
    while i < len(t) and depth:
        if t[i] == '{': depth += 1
        elif t[i] == '}': depth -= 1
        i += 1
    return t[m.end():i]

for n in need('menu'):
    items = []
    for p in ref_files[('menu', n)]:
        t = files[p]
        for body in (method_body(t, 'onOptionsItemSelected'), method_body(t, 'onMenuItemClick'), method_body(t, 'onPrepareOptionsMenu'), method_body(t, 'onCreateOptionsMenu')):
            for m in re.finditer(r'R\.id\.(\w+)', body):
                if m.group(1) not in items and m.group(1) != 'home': items.append(m.group(1))
        for m in re.finditer(r'findItem\(\s*R\.id\.(\w+)', t):
            if m.group(1) not in items: items.append(m.group(1))
    body = '\n'.join('    <item android:id="@id/%s" android:title="%s" app:showAsAction="ifRoom"/>' % (i, esc(human(i))) for i in items)
    w(RES + '/menu/' + n + '.xml', HDR + '<menu xmlns:android="http://schemas.android.com/apk/res/android"\n    xmlns:app="http://schemas.android.com/apk/res-auto">\n' + body + ('\n' if body else '') + '</menu>\n')
    for i in items:
        if i not in existing['id'] and i not in refs['id']:
            print('menu id not declared:', i, file=sys.stderr)

# ---------- layouts ----------
for p in list(files):   # a call chain broken over lines (dialog\n    .getContentView().findViewById(...)) read as one
    files[p] = re.sub(r'\s*\n\s*\.(?=[A-Za-z_])', '.', files[p])
WIDGET = set('TextView ImageView Button EditText ListView GridView LinearLayout RelativeLayout FrameLayout ScrollView CheckBox '
             'RadioButton RadioGroup ProgressBar SeekBar Switch ToggleButton ImageButton Spinner HorizontalScrollView TableLayout '
             'TableRow ExpandableListView ViewFlipper CheckedTextView VideoView AutoCompleteTextView RatingBar ViewAnimator '
             'ViewSwitcher TextSwitcher ImageSwitcher Chronometer DatePicker TimePicker NumberPicker TextClock Gallery '
             'AbsoluteLayout GridLayout ZoomButton Toolbar'.split())
VIEWPKG = set('View ViewStub SurfaceView TextureView ViewGroup'.split())
WEBKIT = {'WebView'}
ABSTRACT_MAP = {'ViewGroup': 'LinearLayout', 'AbsListView': 'ListView', 'AdapterView': 'ListView', 'CompoundButton': 'CheckBox',
                'AbsSeekBar': 'SeekBar', 'AbsSpinner': 'Spinner', 'ViewAnimator': 'ViewFlipper'}
SUPPORT = {'Toolbar': 'android.support.v7.widget.Toolbar', 'RecyclerView': 'android.support.v7.widget.RecyclerView',
           'ViewPager': 'android.support.v4.view.ViewPager', 'SwipeRefreshLayout': 'android.support.v4.widget.SwipeRefreshLayout',
           'DrawerLayout': 'android.support.v4.widget.DrawerLayout', 'CardView': 'android.support.v7.widget.CardView',
           'NestedScrollView': 'android.support.v4.widget.NestedScrollView', 'TabLayout': 'android.support.design.widget.TabLayout',
           'AppCompatTextView': 'android.support.v7.widget.AppCompatTextView', 'SwitchCompat': 'android.support.v7.widget.SwitchCompat'}
LOOKUP = r'(?:findViewById|getView|findView|findRequiredView)'

classes = {}   # fqcn -> path
simple = collections.defaultdict(list)
for p, t in files.items():
    pk = re.search(r'^package ([\w.]+);', t, re.M)
    cn = os.path.basename(p)[:-5]
    fq = (pk.group(1) + '.' if pk else '') + cn
    classes[fq] = p; simple[cn].append(fq)

def resolve(name, t, p):
    name = name.split('<')[0].strip()
    if '.' in name:
        last = name.split('.')[-1]
        if name in classes: return name
        if last in WIDGET or last in VIEWPKG or last in WEBKIT or last in SUPPORT: name = last
        else: return name
    if name in ABSTRACT_MAP: return ABSTRACT_MAP[name]
    imp = re.search(r'^import ([\w.]+\.' + re.escape(name) + r');', t, re.M)
    if imp:
        fq = imp.group(1)
        if fq.startswith(('android.widget.', 'android.view.', 'android.webkit.')): return name
        return fq
    pk = re.search(r'^package ([\w.]+);', t, re.M)
    if pk and pk.group(1) + '.' + name in classes: return pk.group(1) + '.' + name
    if name in SUPPORT: return SUPPORT[name]
    if name in WIDGET or name in VIEWPKG or name in WEBKIT: return name
    return None

def field_type(t, var):
    m = re.search(r'(?:^|[;{}\s(])((?:[\w.]+)(?:<[^>;=]*>)?)\s+' + re.escape(var) + r'\s*[;=,)]', t)
    if m and m.group(1) not in ('return', 'new', 'else', 'this', 'final', 'private', 'public', 'protected', 'static'):
        return m.group(1)
    return None

def view_uses(p):
    """(id, type-or-None, receiver) for each view lookup in file p"""
    t = files[p]; res = []
    for m in re.finditer(r'\(\s*([A-Z][\w.]*(?:<[^>()]*>)?)\s*\)\s*\(?\s*(?:([\w.]+(?:\(\))?)\s*\.\s*)?' + LOOKUP + r'\s*\(\s*(?:\w+\s*,\s*)?R\.id\.(\w+)', t):
        res.append((m.group(3), m.group(1), m.group(2), m.start()))
    for m in re.finditer(r'(?:([\w.]+)\s*=\s*)?(?:([\w.]+(?:\(\))?)\s*\.\s*)?' + LOOKUP + r'\s*\(\s*(?:\w+\s*,\s*)?R\.id\.(\w+)', t):
        ty = None
        if m.group(1):
            var = m.group(1).split('.')[-1]
            ty = field_type(t, var)
        res.append((m.group(3), ty, m.group(2), m.start()))
    for m in re.finditer(r'@InjectView\(\s*R\.id\.(\w+)\s*\)\s*(?:(?:public|protected|private|static|final)\s+)*([\w.<>]+)\s+\w+', t):
        res.append((m.group(1), m.group(2), None, m.start()))
    for m in re.finditer(r'@OnClick\(\s*\{?([^)]*)\)', t):
        for i in re.findall(r'R\.id\.(\w+)', m.group(1)):
            res.append((i, None, None, m.start()))
    for m in re.finditer(r'\.(?:replace|add)\(\s*R\.id\.(\w+)', t):
        res.append((m.group(1), 'FrameLayout', None, m.start()))
    for m in re.finditer(r'\(\s*([A-Z]\w*)\s*\)\s*[\w().]*findFragmentById\(\s*R\.id\.(\w+)', t):
        res.append((m.group(2), '@fragment:' + m.group(1), None, m.start()))
    return res

def is_viewgroup(fq):
    return fq in ('LinearLayout', 'RelativeLayout', 'FrameLayout', 'ScrollView', 'HorizontalScrollView', 'TableLayout', 'RadioGroup',
                  'android.support.v4.widget.DrawerLayout', 'android.support.v7.widget.CardView', 'GridLayout')

def ancestors(p):
    out = []; seen = set()
    while True:
        t = files[p]
        m = re.search(r'\bclass\s+\w+(?:<[^{]*?>)?\s+extends\s+([\w.]+)', t)
        if not m: return out
        fq = resolve(m.group(1), t, p)
        if not fq or fq not in classes or fq in seen: return out
        seen.add(fq); p = classes[fq]; out.append(p)

layout_files = collections.defaultdict(set)
for n in refs.get('layout', ()):
    for p in ref_files[('layout', n)]: layout_files[n].add(p)

def is_view_type(fq, depth=0):
    """fq names a view class: a framework or support widget, a class in the tree that extends one, or an outside library class
    (not java.*, not android.* outside android.widget/view/webkit)."""
    if not fq or fq.startswith('@fragment:'): return True
    short = fq.split('.')[-1]
    if fq in WIDGET or fq in VIEWPKG or fq in WEBKIT or fq in ABSTRACT_MAP or fq in SUPPORT.values(): return True
    if fq.endswith('.this') or fq.startswith(('java.', 'javax.', 'org.json.', 'com.google.gson.')): return False
    if fq.startswith('android.'): return fq.startswith(('android.widget.', 'android.view.', 'android.webkit.', 'android.support.'))
    if fq in classes and depth < 20:
        m = re.search(r'\bclass\s+' + re.escape(short) + r'(?:<[^{]*?>)?\s+extends\s+([\w.]+)', files[classes[fq]])
        return bool(m) and is_view_type(resolve(m.group(1), files[classes[fq]], classes[fq]) or m.group(1), depth + 1)
    return '.' in fq   # an outside library's class

def helper_views():
    """method name -> [(id, type)]: methods that take a layout id (an int parameter), inflate it and look views up in it."""
    out = {}
    for p, t in list(files.items()):
        for m in re.finditer(r'\b(\w+)\s*\(([^()]*\bint\s+(\w+)[^()]*)\)\s*(?:throws [\w., ]+)?\{', t):
            body = method_body(t[m.start():], m.group(1))
            if not re.search(r'inflate\([^;]*\b' + m.group(3) + r'\b', body): continue
            vs = [(i, resolve(ty, t, p) if ty else None) for (i, ty, rc, pos) in view_uses_text(body)]
            if vs: out.setdefault(m.group(1), []).extend(vs)
    return out

def view_uses_text(body):
    files['\0body'] = body
    try: return view_uses('\0body')
    finally: del files['\0body']

HELPERS = None

def var_ids(t, i):
    """names of the variables/fields a lookup of id i is assigned to in text t"""
    vs = set(re.findall(r'(\w+)\s*=\s*(?:\(\s*[\w.<>]+\s*\)\s*)?\(?\s*[\w.()]*?' + LOOKUP + r'\s*\(\s*(?:\w+\s*,\s*)?R\.id\.' + i + r'\b', t))
    vs |= set(re.findall(r'@InjectView\(\s*R\.id\.' + i + r'\s*\)\s*(?:(?:public|protected|private|static|final)\s+)*[\w.<>]+\s+(\w+)', t))
    return vs

def view_needs(t, i):
    """what the code does with view i in text t: text read back as data, a drawable cast, the layout params' parent class."""
    need = {}
    for v in var_ids(t, i):
        ev = re.escape(v)
        if re.search(r'\b' + ev + r'\s*\.\s*getText\s*\(', t):
            need['readback'] = True
        c = re.search(r'\(\s*(\w+Drawable)\s*\)\s*\(?\s*(?:this\.)?' + ev + r'\s*\.\s*get(Drawable|Background)\s*\(', t)
        if c: need['drawable'] = (c.group(1), c.group(2))
        lp = re.search(r'\b' + ev + r'\s*\.\s*setLayoutParams\(\s*new\s+(FrameLayout|RelativeLayout)\.LayoutParams\b', t) or \
            re.search(r'\(\s*(FrameLayout|RelativeLayout)\.LayoutParams\s*\)\s*\(?\s*' + ev + r'\s*\.\s*getLayoutParams\(', t)
        if not lp:
            for a in re.finditer(r'\b' + ev + r'\s*\.\s*setLayoutParams\(\s*(\w+)\s*\)', t):
                d = re.search(r'\b(FrameLayout|RelativeLayout)\.LayoutParams\s+' + a.group(1) + r'\s*=', t[:a.start()])
                if d: lp = d; break
        if lp: need['parent'] = lp.group(1)
    if need.get('readback') and 'time' in i.lower() and re.search(r'split\(\s*":"\s*\)', t):
        need['form'] = '00:00'
    return need

ROW_METHODS = ('getView', 'getDropDownView', 'newView', 'onCreateViewHolder', 'getChildView', 'getGroupView')

def layout_plan(n):
    global HELPERS
    views = collections.OrderedDict(); root = None; needs = collections.defaultdict(dict)
    row = False; names = collections.defaultdict(set)   # names: id -> (text, variable) the code holds the view in
    for p in sorted(layout_files[n]):
        t = files[p]
        file_layouts = set(re.findall(r'R\.layout\.(\w+)', t))
        main = set(re.findall(r'(?<![\w.])(?:(?:this|super)\s*\.\s*)?setContentView\(\s*R\.layout\.(\w+)', t))   # the page's own, not a dialog's
        var_at = []   # (position, variable, layout): views inflated, dialogs built on a layout; ('=', var): the layout var holds
        for m in re.finditer(r'(\w+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?[\w.()\s]*?inflate\(\s*(?:[\w.()]+\s*,\s*)?(?:[\w.]+\.)?R\.layout\.(\w+)', t):
            var_at.append((m.start(), m.group(1), m.group(2)))
        for m in re.finditer(r'(\w+)\s*=\s*new\s+[\w.]+\(\s*[\w.()]+\s*,\s*(?:[\w.]+\.)?R\.layout\.(\w+)', t):
            var_at.append((m.start(), m.group(1), m.group(2)))
        for m in re.finditer(r'(?<![\w.])(\w+)\s*\.\s*setContentView\(\s*(?:R\.layout\.(\w+)|(\w+)\s*[,)])', t):   # dialog.setContentView(...)
            if m.group(1) not in ('this', 'super'): var_at.append((m.start(), m.group(1), m.group(2) or ('=', m.group(3))))
        for m in re.finditer(r'(\w+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(\w+)\s*\.\s*getContentView\(\s*\)', t):   # v = dialog.getContentView()
            var_at.append((m.start(), m.group(1), ('=', m.group(2))))
        var_at.sort()
        heads = method_heads(t)
        def built_with(cls, k, depth):
            """the layouts of argument k where `new cls(...)` is built: a variable's, or one inflated in the call"""
            got = set()
            for c in re.finditer(r'\bnew\s+' + cls + r'\s*\(', t):
                args = split_args(t, c.end() - 1)
                if k >= len(args): continue
                inl = re.match(r'[\w.()]*?inflate\(\s*(?:[\w.()]+\s*,\s*)?(?:[\w.]+\.)?R\.layout\.(\w+)', args[k])
                got |= layout_of(args[k], c.start(), depth + 1) if re.match(r'\w+$', args[k]) else set(inl.groups() if inl else ())
            return got
        def dominates(q, pos):
            """the statement at q runs whenever pos does: no block closes between them, not a braceless if/else body"""
            d = 0
            for ch in t[q:pos]:
                d += (ch == '{') - (ch == '}')
                if d < 0: return False
            return not re.search(r'(\belse|\))\s*$', t[:q])
        def layout_of(var, pos, depth=0):
            """the layouts the view that var holds at pos comes from (none: not known)"""
            if var == 'itemView' and depth < 3:   # a ViewHolder's own row: the layout it is built on, not the screen's
                cls = [c for c in re.finditer(r'\bclass\s+(\w+)(?:<[^{]*?>)?\s+extends\s+([\w.]+)', t) if c.start() < pos]
                if cls and cls[-1].group(2).endswith('ViewHolder'): return built_with(cls[-1].group(1), 0, depth)
            lay = lambda q, l: {l} if isinstance(l, str) else layout_of(l[1], q, depth + 1) if depth < 3 else set()
            hits = [(q, l) for (q, v, l) in var_at if v == var]
            if not hits: return set()
            head = [h for h in heads if h[0] < pos]
            if head:
                before = [(q, l) for (q, v, l) in var_at if v == var and head[-1][0] < q < pos]   # assigned in the same method
                got = set()
                for q, l in reversed(before):   # the last assignment, and the branches (if/else) it may stand beside
                    got |= lay(q, l)
                    if dominates(q, pos): break
                if got: return got
                params = [a.split()[-1] for a in head[-1][1].split(',') if a.strip()]
                if var in params and depth < 3:   # a holder's constructor parameter: the layout inflated where it is built
                    got = built_with(head[-1][2], params.index(var), depth)
                    if got: return got
            return lay(*hits[-1])   # assigned elsewhere (a field): the file's last layout for that name
        for m in re.finditer(r'inflate\(\s*(?:[\w.()]+\s*,\s*)?(?:[\w.]+\.)?R\.layout\.' + n + r'\b', t):
            head = [h for h in heads if h[0] < m.start()]
            if head and head[-1][2] in ROW_METHODS and 'ViewGroup' in head[-1][1]:
                row = True   # an adapter's row
        for m in re.finditer(r'(?<![\w.])\(\s*([A-Z][\w.]*)\s*\)\s*[\w.()]*?inflate\(\s*(?:[\w.()]+\s*,\s*)?R\.layout\.' + n + r'\b', t):
            r = resolve(m.group(1), t, p)
            if r and is_view_type(r): root = r
        if not main and len(file_layouts) == 1: main = file_layouts
        uses = [u + (t,) for u in view_uses(p)]
        for anc in ancestors(p):
            if not re.search(r'R\.layout\.', files[anc]):
                uses += [(i, ty, rc, pos, files[anc]) for (i, ty, rc, pos) in view_uses(anc) if rc is None]
        # a helper handed this layout (DialogUtil.showDialog(context, R.layout.x, ...)) looks up its own views in it
        for m in re.finditer(r'R\.layout\.' + n + r'\b', t):
            j = open_paren_before(t, m.start())
            call = re.search(r'(\w+)\s*$', t[max(0, j - 40):j])
            if call:
                if HELPERS is None: HELPERS = helper_views()
                for (i, ty) in HELPERS.get(call.group(1), ()):
                    if i not in views or (views[i] in (None, 'View') and ty): views[i] = ty
        for (i, ty, rc, pos, tx) in uses:
            parts = [c for c in (rc or '').replace('()', '').split('.') if c]
            owned = [layout_of(c, pos) for c in parts if layout_of(c, pos)]
            if owned:
                if n not in owned[0]: continue
            elif rc and rc.startswith('.'):
                continue   # a view of another object's field: ((MainActivity) getActivity()).toolbar.findViewById(...)
            elif (parts[-1] if parts else '') in ('', 'this', 'getView', 'getActivity', 'activity', 'mActivity', 'getWindow', 'getDecorView'):
                if main and n not in main: continue
            fq = None
            if ty and ty.startswith('@fragment:'):
                fq = ty
            elif ty:
                fq = resolve(ty, tx, p)
                if fq and not is_view_type(fq): fq = None
            if i not in views or (views[i] in (None, 'View') and fq):
                views[i] = fq
            needs[i].update(view_needs(tx, i))
            names[i] |= set((tx, v) for v in var_ids(tx, i))
    return root, views, needs, row, names

LEAF = set('TextView Button EditText AutoCompleteTextView CheckBox RadioButton CheckedTextView ToggleButton Switch SwitchCompat '
           'AppCompatTextView ProgressBar SeekBar RatingBar Spinner Chronometer TextClock ViewStub'.split())
need_frames = set()

def elem(i, fq, need=None):
    need = need or {}
    if fq and fq.startswith('@fragment:'):
        return None
    tag = fq or 'View'
    if tag in ABSTRACT_MAP: tag = ABSTRACT_MAP[tag]
    big = re.search(r'(ListView|GridView|RecyclerView|ViewPager|WebView|ScrollView|SurfaceView|TextureView|VideoView|FrameLayout|Layout$|PullToRefresh)', tag)
    short = tag.split('.')[-1]
    # a plain View, or a custom one, at wrap_content takes all the height left
    h = 'wrap_content' if short in LEAF or short in WIDGET or tag in SUPPORT.values() else '48dp'
    extra = ''
    if big: h = '0dp'; extra = '\n        android:layout_weight="1"'
    if need.get('form'):
        extra += '\n        android:text="%s"' % need['form']   # the code parses what it reads back: start in its form
    elif need.get('readback'):
        pass   # the code reads the text back as data: it starts empty
    elif short in ('EditText', 'AutoCompleteTextView'):
        extra += '\n        android:hint="%s"' % esc(human(i))
    elif short in ('TextView', 'Button', 'CheckBox', 'RadioButton', 'CheckedTextView', 'ToggleButton', 'Switch'):
        extra += '\n        android:text="%s"' % esc(human(i))
    if need.get('drawable'):
        kind, where = need['drawable']
        need_frames.add(kind)
        extra += '\n        android:%s="@drawable/%s"' % ('src' if where == 'Drawable' else 'background',
                                                      'placeholder_frames' if kind == 'AnimationDrawable' else 'placeholder_frame')
    if short in ('ImageView', 'ImageButton'):
        return '    <%s\n        android:id="@id/%s"\n        android:layout_width="48dp"\n        android:layout_height="48dp"%s />' % (tag, i, extra)
    if short == 'ViewStub':
        extra += '\n        android:layout="@layout/view_stub_empty"'
    if short == 'LinearLayout':
        extra += '\n        android:orientation="vertical"'   # rows the code adds, and the views it holds, stack
    return '    <%s\n        android:id="@id/%s"\n        android:layout_width="match_parent"\n        android:layout_height="%s"%s />' % (tag, i, h, extra)

# ---- views that the code shows and hides through a container sit in it ----
TYPE_WORDS = set('ll rl fl lv rv gv sv tv iv ib btn bt et cb rb lin rel layout lay linear relative frame view text txt img image button'.split())

def kind_words(name):
    """the words of an id, camelCase or snake_case, without leading view-type words (ll_, tv_, layout_)"""
    ws = [x.lower() for x in re.findall(r'[A-Z]?[a-z0-9]+|[A-Z]+(?![a-z])', name)]
    while len(ws) > 1 and ws[0] in TYPE_WORDS: ws = ws[1:]
    return ws

TOGGLES = None
def toggled_in(names):
    """the methods (text, start) that show or hide the view held under these (text, variable) names: in the text that looks
    it up, or through an object's field anywhere (viewHolder.sleepLayout.setVisibility(...))"""
    global TOGGLES
    if TOGGLES is None:
        TOGGLES = collections.defaultdict(list)
        for t in list(files.values()):
            for m in re.finditer(r'(\.\s*)?\b(\w+)\s*\.\s*setVisibility\s*\(', t):
                TOGGLES[m.group(2)].append((t, m.start(), bool(m.group(1))))
    return set((id(t), method_at(t, pos)) for (tx, v) in names for (t, pos, field) in TOGGLES.get(v, ()) if t is tx or field)

HOLDERS = ('LinearLayout', 'RelativeLayout', 'FrameLayout')

def grouping(views, names, needs):
    """id -> the container it sits in. A container that the code shows and hides holds (1) the views named after it
    (sleep_end in sleep_layout) and, if the code switches it with other views, the views (not containers) sharing its
    first word (camera_name in cameraNewLayout); (2) if none, a container shown and hidden with such views goes in their
    container (offline_layout, switched with cameraPlay, in cameraNewLayout); (3) one with none of its own, switched with
    one that has some, holds the views left over (device_title in item_content_layout, beside cameraNewLayout)."""
    free = [v for v, fq in views.items() if not (fq and fq.startswith('@fragment:')) and not needs.get(v, {}).get('parent')]
    tog = dict((v, toggled_in(names[v])) for v in free)
    holds = lambda v: (views[v] or '').split('.')[-1] in HOLDERS
    shown = [c for c in free if holds(c) and tog[c]]
    kw = dict((v, kind_words(v)) for v in views)
    first = next(iter(kw.values()), [])
    common = 0   # the words every id of the layout starts with say nothing of a kind
    while len(kw) > 2 and all(len(x) > common + 1 and x[common] == first[common] for x in kw.values()): common += 1
    parent = {}
    def put(v, c):
        a = c
        while a is not None and a != v: a = parent.get(a)
        if a is None: parent[v] = c
    for v in free:
        best = []
        for c in shown:
            if c == v or tog[c] & tog[v]: continue
            core = kw[c][:-1] if kw[c][-1] in TYPE_WORDS else kw[c]
            k = 0
            while k < min(len(kw[v]), len(kw[c])) and kw[v][k] == kw[c][k]: k += 1
            if k >= len(core) and len(kw[v]) > k or k > common and not holds(v) and any(tog[c] & tog[x] for x in free if x != c):
                best.append((k, c))
        best.sort(reverse=True)
        if best and (len(best) == 1 or best[0][0] > best[1][0]): put(v, best[0][1])
    for v in shown:
        cands = set(parent[x] for x in free if x != v and x in parent and parent[x] != v and tog[v] & tog[x] and not tog[v] & tog[parent[x]])
        if v not in parent and len(cands) == 1: put(v, cands.pop())
    kinded = set(parent.values())
    spare = [a for a in shown if a not in parent and not any(kw[x][common:common + 1] == kw[a][common:common + 1] for x in views if x != a)
             and any(tog[a] & tog[b] for b in kinded if b != a)]
    if len(spare) == 1:
        for v in free:
            if v not in parent and v not in shown and v not in kinded: put(v, spare[0])
    return parent

WEIGHTED = 'android:layout_height="0dp"\n        android:layout_weight="1"'

def indent(e):
    return '\n'.join('    ' + l for l in e.split('\n'))

report = []
need_stub_layout = False
for n in need('layout'):
    root, views, needs, row, names = layout_plan(n)
    held = grouping(views, names, needs)
    inner = collections.defaultdict(list)
    for v in views:
        if v in held: inner[held[v]].append(v)
    def build(i, within=None, after=None):
        e = elem(i, views[i], needs.get(i))
        if row or within and within != 'LinearLayout':   # a row, or a frame, gives no weights: as tall as what it holds
            e = e.replace(WEIGHTED, 'android:layout_height="wrap_content"')
            if within == 'RelativeLayout' and after:
                e = e[:-3] + '\n        android:layout_below="@id/%s" />' % after   # stacked, not piled up
        if inner[i]:
            tag_i = re.match(r'\s*<([\w.]+)', e).group(1); body = []; prev = None
            for c in inner[i]:
                body.append(indent(build(c, tag_i.split('.')[-1], prev))); prev = c
            e = e[:-3] + '>\n' + '\n'.join(body) + '\n    </%s>' % tag_i
        return e
    rootshort = (root or 'LinearLayout').split('.')[-1]
    NS = 'xmlns:android="http://schemas.android.com/apk/res/android"\n    xmlns:app="http://schemas.android.com/apk/res-auto"'
    if root and not is_viewgroup(root) and root != 'LinearLayout':
        if re.search(r'Layout$|Group$|View$', rootshort) and not re.search(r'^(TextView|ImageView|View|SurfaceView|TextureView)$', rootshort) \
                and root in classes:
            pass  # custom container: children allowed
        else:
            w(RES + '/layout/' + n + '.xml', HDR + '<%s %s\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content" />\n' % (root, NS))
            continue
    kids = []; frames = {}
    for i, fq in views.items():
        if i in held: continue
        if fq and fq.startswith('@fragment:'):
            fr = fq.split(':', 1)[1]
            ffq = None
            for p in layout_files[n]:
                ffq = resolve(fr, files[p], p) or ffq
            kids.append('    <fragment\n        android:id="@id/%s"\n        android:name="%s"\n        android:layout_width="match_parent"\n        android:layout_height="0dp"\n        android:layout_weight="1" />' % (i, ffq or fr))
            continue
        e = build(i)
        if 'view_stub_empty' in e: need_stub_layout = True
        parent = needs.get(i, {}).get('parent')
        if parent:   # the code gives it FrameLayout/RelativeLayout params: it sits in a frame of that kind
            e = indent(e.replace(WEIGHTED, 'android:layout_height="match_parent"'))
            if parent not in frames:
                frames[parent] = len(kids); kids.append([])
            kids[frames[parent]].append(e)
        else:
            kids.append(e)
        if fq and '.' in fq and fq in classes and 'AttributeSet' not in files[classes[fq]]:
            report.append('no (Context, AttributeSet) constructor: %s in layout %s' % (fq, n))
        if fq and '.' in fq and fq not in classes and not fq.startswith('android.'):
            report.append('class not in tree: %s in layout %s' % (fq, n))
    for parent, k in frames.items():
        kids[k] = '    <%s\n        android:layout_width="match_parent"\n        android:layout_height="wrap_content">\n%s\n    </%s>' % (parent, '\n'.join(kids[k]), parent)
    tag = root or 'LinearLayout'
    orient = '\n    android:orientation="vertical"' if tag.split('.')[-1] == 'LinearLayout' else ''
    w(RES + '/layout/' + n + '.xml', HDR + '<%s %s\n    android:layout_width="match_parent"\n    android:layout_height="%s"%s>\n%s\n</%s>\n' % (
        tag, NS, 'wrap_content' if row else 'match_parent', orient, '\n'.join(kids), tag))   # an adapter's row is as tall as its views
if need_frames and 'placeholder_frame' not in existing['drawable']:
    png(RES + '/drawable/placeholder_frame.png', hexrgb(color_for('placeholder_frame')))
if 'AnimationDrawable' in need_frames and 'placeholder_frames' not in existing['drawable']:
    w(RES + '/drawable/placeholder_frames.xml', FRAMES)
if need_stub_layout and 'view_stub_empty' not in existing['layout']:
    w(RES + '/layout/view_stub_empty.xml', HDR + '<FrameLayout xmlns:android="http://schemas.android.com/apk/res/android"\n    android:layout_width="match_parent"\n    android:layout_height="wrap_content" />\n')

for n in need('xml'):
    print('xml resource needs writing by hand:', n, file=sys.stderr)
for r in sorted(set(report)):
    print(r, file=sys.stderr)
print({k: len(need(k)) for k in KINDS if refs.get(k)}, file=sys.stderr)
