#!/usr/bin/env python3
"""Unpacks the AARs that Maven copied, joins their classes into one jar and runs Debian's aapt.

usage: prepare.py <project root> <android dir>
Writes under <android dir>: libs/<aar>/ (unpacked, resources rewritten for aapt v1),
android-libs.jar, gen/ (R of the app and of each library), resources.ap_, native/ (the
JNI stand-ins from stubs/jni), and
test-config/com/android/tools/test_config.properties for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ROOT, OUT = sys.argv[1], sys.argv[2]
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
RES = os.path.join(ROOT, 'src/main/res')
ASSETS = os.path.join(ROOT, 'src/main/assets')
AARS, LIBS, GEN = (os.path.join(OUT, d) for d in ('aars', 'libs', 'gen'))


def unpack():
    libs = []
    for name in sorted(os.listdir(AARS)):
        if not name.endswith('.aar'):
            continue
        aar, dest = os.path.join(AARS, name), os.path.join(LIBS, name[:-4])
        if not os.path.isdir(dest) or os.path.getmtime(dest) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            zipfile.ZipFile(aar).extractall(dest)
            rewrite(os.path.join(dest, 'res'))
        libs.append(dest)
    return libs


def rewrite(res):
    """The rewrites that let aapt v1 read the libraries' resources."""
    if not os.path.isdir(res):
        return
    ids = set()
    for folder, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            path = os.path.join(folder, f)
            text = open(path, encoding='utf-8').read()
            ids.update(re.findall(r'(?<![\w:])@\+?id/(\w+)', text))
            if os.path.basename(folder).startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
                new = re.sub(r'<attr ([^>]*?)\s*format="[^"]*"([^>]*name="android:[^"]*"[^>]*)/>', r'<attr \1\2/>', new)
                new = re.sub(r'<attr ([^>]*name="android:[^"]*"[^>]*?)\s*format="[^"]*"([^>]*)/>', r'<attr \1\2/>', new)
                if new != text:
                    open(path, 'w', encoding='utf-8').write(new)
    if ids:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        with open(os.path.join(res, 'values', 'aapt_ids.xml'), 'w', encoding='utf-8') as out:
            out.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids))
                      + '</resources>\n')


def join_classes(libs):
    jar = os.path.join(OUT, 'android-libs.jar')
    seen = set()
    with zipfile.ZipFile(jar + '.tmp', 'w', zipfile.ZIP_DEFLATED) as out:
        for lib in libs:
            inner = [os.path.join(lib, 'classes.jar')]
            if os.path.isdir(os.path.join(lib, 'libs')):
                inner += [os.path.join(lib, 'libs', j) for j in sorted(os.listdir(os.path.join(lib, 'libs')))]
            for path in inner:
                if not os.path.exists(path):
                    continue
                with zipfile.ZipFile(path) as z:
                    for entry in z.infolist():
                        if entry.is_dir() or entry.filename in seen or entry.filename.startswith('META-INF/MANIFEST'):
                            continue
                        seen.add(entry.filename)
                        out.writestr(entry, z.read(entry))
    os.replace(jar + '.tmp', jar)


def package(lib):
    text = open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', text).group(1)


def aapt(libs):
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    with_res = [l for l in libs if os.path.isdir(os.path.join(l, 'res')) and os.listdir(os.path.join(l, 'res'))]
    with_r = [l for l in libs if os.path.exists(os.path.join(l, 'R.txt')) and os.path.getsize(os.path.join(l, 'R.txt'))]
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', GEN, '-M', MANIFEST, '-I', FRAMEWORK,
           '-F', os.path.join(OUT, 'resources.ap_'), '-S', RES]
    for lib in with_res:
        cmd += ['-S', os.path.join(lib, 'res')]
    if os.path.isdir(ASSETS):
        cmd += ['-A', ASSETS]
    extra = sorted({package(l) for l in with_r})
    cmd += ['--extra-packages', ':'.join(extra)]
    subprocess.run(cmd, check=True)


def native():
    """Builds each stand-in library under stubs/jni/<name>/ into native/lib<name>.so."""
    jni = os.path.join(ROOT, 'stubs/jni')
    if not os.path.isdir(jni):
        return
    jdk = os.path.dirname(os.path.dirname(os.path.realpath(shutil.which('javac'))))
    os.makedirs(os.path.join(OUT, 'native'), exist_ok=True)
    for name in sorted(os.listdir(jni)):
        sources = sorted(os.path.join(jni, name, f) for f in os.listdir(os.path.join(jni, name)) if f.endswith('.c'))
        subprocess.run(['gcc', '-shared', '-fPIC', '-O2', '-I', os.path.join(jdk, 'include'),
                        '-I', os.path.join(jdk, 'include', 'linux'), '-o',
                        os.path.join(OUT, 'native', 'lib%s.so' % name)] + sources + ['-lm'], check=True)


def test_config():
    folder = os.path.join(OUT, 'test-config/com/android/tools')
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'test_config.properties'), 'w') as out:
        out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                  % (os.path.join(OUT, 'resources.ap_'), MANIFEST, 'com.zalrefen.moviesoundeditor'))


libs = unpack()
join_classes(libs)
aapt(libs)
native()
test_config()
