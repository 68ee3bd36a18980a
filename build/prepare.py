# Puts the AAR libraries that target/aars.txt lists onto the class path, merges their manifests into the
# app's and links all resources with Debian's aapt into target/resources.ap_ and R sources.
import glob, os, re, shutil, subprocess, sys, zipfile

target, package = sys.argv[1], sys.argv[2]
classes, test_classes = os.path.join(target, 'classes'), os.path.join(target, 'test-classes')
for d in (classes, test_classes, os.path.join(target, 'aars'), os.path.join(target, 'generated-sources', 'r')):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)

res_dirs, packages, app_children = [], [], []
for line in open(os.path.join(target, 'aars.txt')):
    m = re.match(r'\s+([^:\s]+):([^:]+):aar:([^:]+):(\w+):(\S+\.aar)', line)
    if not m:
        continue
    group, artifact, version, scope, path = m.groups()
    out = os.path.join(target, 'aars', artifact + '-' + version)
    zipfile.ZipFile(path).extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            zipfile.ZipFile(jar).extractall(test_classes if scope == 'test' else classes)
    manifest = open(os.path.join(out, 'AndroidManifest.xml')).read()
    lib_package = re.search(r'package="([^"]+)"', manifest).group(1)
    application = re.search(r'<application[^>]*?(?:/>|>(.*?)</application>)', manifest, re.S)
    if application and application.group(1) and scope != 'test':
        app_children.append(application.group(1).replace('${applicationId}', package)
                            .replace('android:name=".', 'android:name="' + lib_package + '.'))
    res = os.path.join(out, 'res')
    if scope != 'test' and os.path.isdir(res) and os.listdir(res):
        for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(values).read()
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'(<attr[^>]*name="android:[^"]+")[^>]*?(/?>)', r'\1\2', text)
            text = re.sub(r'(<attr)\s+format="[^"]*"(\s+name="android:[^"]+")', r'\1\2', text)
            open(values, 'w').write(text)
        res_dirs.append(res)
    if os.path.exists(os.path.join(out, 'R.txt')) and os.path.getsize(os.path.join(out, 'R.txt')):
        packages.append(lib_package)

# Library layouts refer forward to ids, so every @+id/ of every res folder is declared once.
ids = set()
for res in ['src/main/res'] + res_dirs:
    for xml in glob.glob(os.path.join(res, '*', '*.xml')):
        ids.update(re.findall(r'@\+id/([\w.]+)', open(xml, errors='ignore').read()))
ids_res = os.path.join(target, 'ids-res', 'values')
os.makedirs(ids_res, exist_ok=True)
with open(os.path.join(ids_res, 'ids.xml'), 'w') as f:
    f.write('<resources>\n' + ''.join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + '</resources>\n')

merged = os.path.join(target, 'merged')
os.makedirs(merged, exist_ok=True)
app_manifest = open('src/main/AndroidManifest.xml').read()
app_manifest = app_manifest.replace('</application>', ''.join(app_children) + '</application>')
open(os.path.join(merged, 'AndroidManifest.xml'), 'w').write(app_manifest)

command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(merged, 'AndroidManifest.xml'),
           '-I', '/usr/share/android-framework-res/framework-res.apk', '-S', 'src/main/res']
for res in res_dirs + [os.path.dirname(ids_res)]:
    command += ['-S', res]
command += ['-A', 'src/main/assets', '-J', os.path.join(target, 'generated-sources', 'r'),
            '--extra-packages', ':'.join(packages), '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(command, check=True)
