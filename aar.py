#!/usr/bin/env python3
"""Maven puts no AAR on a class path: this unpacks the AARs that the build copied to target/aars
(their classes into target/classes, test-only ones into target/test-classes) and links the app's
resources with theirs through Debian's aapt into target/resources.ap_ and the libraries' R classes.
The app's own R classes are the committed ones, so aapt's copies of them are deleted."""
import glob, io, os, re, shutil, subprocess, zipfile

T = 'target'
GEN = T + '/generated-sources/r'
main = {os.path.basename(p) for p in glob.glob(T + '/aars/main/*.aar')}
packages, res_dirs = [], []
for path in sorted(glob.glob(T + '/aars/test/*.aar')):
    name = os.path.basename(path)[:-4]
    is_main = name + '.aar' in main
    with zipfile.ZipFile(path) as aar:
        names = aar.namelist()
        for entry in names:
            if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                with zipfile.ZipFile(io.BytesIO(aar.read(entry))) as jar:
                    jar.extractall(T + ('/classes' if is_main else '/test-classes'))
        if not is_main:
            continue
        pkg = re.search(rb'package="([^"]+)"', aar.read('AndroidManifest.xml')).group(1).decode()
        if 'R.txt' in names and aar.read('R.txt').strip() and pkg != 'androidx.recyclerview':
            packages.append(pkg)
        res = [e for e in names if e.startswith('res/') and not e.endswith('/')]
        if not res:
            continue
        out = f'{T}/aar-res/{name}'
        shutil.rmtree(out, ignore_errors=True)
        aar.extractall(out, res)
        res_dirs += ['-S', out + '/res']
for values in glob.glob(T + '/aar-res/*/res/values*/*.xml'):
    with open(values) as f:
        text = f.read()
    with open(values, 'w') as f:
        f.write(re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text))

os.makedirs(GEN, exist_ok=True)
subprocess.run(['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
                '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res', *res_dirs,
                '-I', '/usr/share/android-framework-res/framework-res.apk',
                '-F', T + '/resources.ap_', '-J', GEN, '--extra-packages', ':'.join(packages)], check=True)
for own in ('com/example/jackbot/R.java', 'androidx/recyclerview/R.java'):
    if os.path.exists(f'{GEN}/{own}'):
        os.remove(f'{GEN}/{own}')
