#!/usr/bin/env python3
"""Android resource step of the Maven build (there is no Android Gradle plugin here).

Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the class path
(target/classes), patches the few constructs Debian's aapt 10 rejects, runs aapt over the app's and the AARs'
resources (R.java of com.dallefen.friends and the resource apk Robolectric reads), writes each library package's
R from its R.txt with the app's ids, and merges the AAR manifests into the manifest Robolectric reads.
Usage: resources.py <basedir> <target> <framework-res.apk>
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

base, target, framework = sys.argv[1:4]
APP = "com.dallefen.friends"
ANDROID = "http://schemas.android.com/apk/res/android"
ET.register_namespace("android", ANDROID)
ET.register_namespace("tools", "http://schemas.android.com/tools")

aar_dir = os.path.join(target, "aar")
unpacked = os.path.join(target, "aars")
classes = os.path.join(target, "classes")
os.makedirs(unpacked, exist_ok=True)
os.makedirs(classes, exist_ok=True)


def patch_res(res):
    for d in list(os.listdir(res)):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in os.listdir(os.path.join(res, d)):
            path = os.path.join(res, d, f)
            if not f.endswith(".xml"):
                continue
            text = open(path, encoding="utf-8").read()
            new = text
            if d.startswith("values"):
                new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
                new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', new)
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            elif d.startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(path, "w", encoding="utf-8").write(new)


libs = []
for aar in sorted(os.listdir(aar_dir)):
    if not aar.endswith(".aar"):
        continue
    out = os.path.join(unpacked, aar[:-4])
    stamp = os.path.join(out, ".done")
    if not os.path.exists(stamp):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(os.path.join(aar_dir, aar)) as z:
            z.extractall(out)
        if os.path.isdir(os.path.join(out, "res")):
            patch_res(os.path.join(out, "res"))
        open(stamp, "w").close()
    libs.append(out)

# The AARs' classes go where javac, kotlinc and surefire look: the build's output folder.
cstamp = os.path.join(classes, ".aar-classes")
if not os.path.exists(cstamp):
    for lib in libs:
        jars = [os.path.join(lib, "classes.jar")]
        libdir = os.path.join(lib, "libs")
        if os.path.isdir(libdir):
            jars += [os.path.join(libdir, j) for j in os.listdir(libdir) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for n in z.namelist():
                        if n.endswith(".class") and not n.startswith("META-INF/"):
                            z.extract(n, classes)
    open(cstamp, "w").close()


def package_of(manifest):
    return ET.parse(manifest).getroot().get("package")


# The manifest that aapt compiles into the resource apk Robolectric reads: the app's, with the AARs' permissions and components merged in.
app = ET.parse(os.path.join(base, "src/main/AndroidManifest.xml"))
root = app.getroot()
application = root.find("application")
name_attr = "{%s}name" % ANDROID
seen = {(e.tag, e.get(name_attr)) for e in root} | {(e.tag, e.get(name_attr)) for e in application}
for lib in libs:
    manifest = os.path.join(lib, "AndroidManifest.xml")
    if not os.path.exists(manifest):
        continue
    text = open(manifest, encoding="utf-8").read().replace("${applicationId}", APP)
    lroot = ET.fromstring(text)
    for e in lroot:
        if e.tag in ("uses-permission", "permission") and (e.tag, e.get(name_attr)) not in seen:
            seen.add((e.tag, e.get(name_attr)))
            root.insert(0, e)
    lapp = lroot.find("application")
    if lapp is not None:
        for e in lapp:
            if (e.tag, e.get(name_attr)) not in seen:
                seen.add((e.tag, e.get(name_attr)))
                application.append(e)
os.makedirs(os.path.join(target, "merged"), exist_ok=True)
app.write(os.path.join(target, "merged", "AndroidManifest.xml"), encoding="utf-8", xml_declaration=True)

# aapt: the app's resources first, then each library's, linked against Debian's framework-res.apk.
gen = os.path.join(target, "generated-sources", "r")
symbols = os.path.join(target, "r-symbols")
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(gen)
os.makedirs(symbols, exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-0", "pcm",
       "-M", os.path.join(target, "merged", "AndroidManifest.xml"), "-S", os.path.join(base, "src/main/res")]
for lib in libs:
    if os.path.isdir(os.path.join(lib, "res")) and os.listdir(os.path.join(lib, "res")):
        cmd += ["-S", os.path.join(lib, "res")]
if os.path.isdir(os.path.join(base, "src/main/assets")):
    cmd += ["-A", os.path.join(base, "src/main/assets")]
cmd += ["-I", framework, "-J", gen, "-F", os.path.join(target, "resources.ap_"),
        "--output-text-symbols", symbols]
subprocess.run(cmd, check=True)

# Library R classes: each library package's names, with the ids the app's R.txt gives them.
values = {}
for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)
done = {APP}
for lib in libs:
    rtxt = os.path.join(lib, "R.txt")
    manifest = os.path.join(lib, "AndroidManifest.xml")
    if not os.path.exists(rtxt) or not os.path.exists(manifest):
        continue
    pkg = package_of(manifest)
    if pkg in done:
        continue
    done.add(pkg)
    types = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.rstrip("\n").split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            types.setdefault(parts[1], []).append(parts[2])
    if not types:
        continue
    out = [f"package {pkg};\n\npublic final class R {{\n"]
    for typ in sorted(types):
        out.append(f"  public static final class {typ} {{\n")
        for name in sorted(set(types[typ])):
            kind, value = values[(typ, name)]
            out.append(f"    public static final {kind} {name} = {value};\n")
        out.append("  }\n")
    out.append("}\n")
    d = os.path.join(gen, *pkg.split("."))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, "R.java"), "w", encoding="utf-8").write("".join(out))

