#!/usr/bin/env python3
"""The Android steps of the Maven build (phase generate-sources).

Puts each AAR's classes (classes.jar, libs/*.jar) into target/classes (test-scoped AARs into target/test-classes),
compiles each AAR's res/ and the app's src/main/res with aapt2, links them against Debian's framework-res.apk into
target/android/resources.ap_ (with src/main/assets), and writes the R classes: the app's from aapt2, and one per
library package holding the names of that AAR's R.txt with the values of the one linked table.
"""
import os, re, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.talrino.mobile.olivegarden"

target = os.path.abspath(sys.argv[1])
base = os.path.abspath(sys.argv[2])
work = os.path.join(target, "android")
flat = os.path.join(work, "flat")
os.makedirs(flat, exist_ok=True)


def run(cmd):
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))


def extract_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or not name.endswith(".class") or name.startswith("META-INF/") or name == "module-info.class":
                continue
            path = os.path.join(dest, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(jar.read(entry))


def unpack(aar, dest_classes):
    stem = os.path.basename(aar)[:-4]
    home = os.path.join(work, "aar", stem)
    if not os.path.exists(os.path.join(home, ".done")):
        with zipfile.ZipFile(aar) as z:
            z.extractall(home)
        open(os.path.join(home, ".done"), "w").close()
    stamp = os.path.join(dest_classes, ".aar-" + stem)
    if not os.path.exists(stamp):
        jars = [os.path.join(home, "classes.jar")]
        libs = os.path.join(home, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                extract_jar(jar, dest_classes)
        open(stamp, "w").close()
    return stem, home


main_aars = set(os.listdir(os.path.join(target, "aars", "main")))
libraries = []
for name in sorted(os.listdir(os.path.join(target, "aars", "all"))):
    dest = os.path.join(target, "classes" if name in main_aars else "test-classes")
    os.makedirs(dest, exist_ok=True)
    libraries.append(unpack(os.path.join(target, "aars", "all", name), dest))

# Compile each library's resources once, the app's every build.
overlays = []
for stem, home in libraries:
    res = os.path.join(home, "res")
    if not os.path.isdir(res) or not os.listdir(res):
        continue
    out = os.path.join(flat, stem + ".zip")
    if not os.path.exists(out):
        run(["aapt2", "compile", "--dir", res, "-o", out])
    overlays += ["-R", out]
app_res = os.path.join(base, "src", "main", "res")
if os.path.isdir(app_res) and os.listdir(app_res):
    run(["aapt2", "compile", "--dir", app_res, "-o", os.path.join(flat, "app.zip")])
    overlays += ["-R", os.path.join(flat, "app.zip")]

r_dir = os.path.join(target, "generated-sources", "r")
symbols = os.path.join(work, "R.txt")
link = ["aapt2", "link", "-I", FRAMEWORK, "--manifest", os.path.join(base, "src", "main", "AndroidManifest.xml"),
        "--auto-add-overlay", "--java", r_dir, "--output-text-symbols", symbols,
        "-o", os.path.join(work, "resources.ap_")] + overlays
# The app's assets first, then each library's (e.g. the date picker's font).
for assets in [os.path.join(base, "src", "main", "assets")] + [os.path.join(home, "assets") for stem, home in libraries]:
    if os.path.isdir(assets) and os.listdir(assets):
        link += ["-A", assets]
run(link)

# One R class per library package, from that library's R.txt with the linked values.
linked = {}
with open(symbols) as f:
    for line in f:
        kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
        linked[(rtype, name)] = (kind, value)

packages = {}
for stem, home in libraries:
    rtxt = os.path.join(home, "R.txt")
    manifest = os.path.join(home, "AndroidManifest.xml")
    if not os.path.exists(rtxt) or not os.path.exists(manifest):
        continue
    match = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8", errors="replace").read())
    if not match or match.group(1) == APP_PACKAGE:
        continue
    names = packages.setdefault(match.group(1), {})
    with open(rtxt) as f:
        for line in f:
            parts = line.split(" ", 3)
            if len(parts) == 4 and (parts[1], parts[2]) in linked:
                names.setdefault(parts[1], set()).add(parts[2])

for package, types in packages.items():
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(types):
        lines.append("    public static final class %s {" % rtype)
        for name in sorted(types[rtype]):
            kind, value = linked[(rtype, name)]
            java_type = "int[]" if kind == "int[]" else "int"
            lines.append("        public static %s %s = %s;" % (java_type, name, value))
        lines.append("    }")
    lines.append("}")
    path = os.path.join(r_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as out:
        out.write("\n".join(lines) + "\n")
