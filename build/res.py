#!/usr/bin/env python3
"""Packs src/main/res into target/resources.ap_ with Debian's aapt, keeping every id that the
committed R.java files give: public.xml and ids.xml are written from them for the names res/
defines. Also writes Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys

base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(base, "target")
res = os.path.join(target, "res")
shutil.rmtree(res, ignore_errors=True)
shutil.copytree(os.path.join(base, "src/main/res"), res)

ids = {}
for r in ("src/main/java/com/welritro/main/R.java", "src/main/java/loki/soft/android/R.java"):
    kind = None
    for line in open(os.path.join(base, r), encoding="utf-8"):
        m = re.search(r"static final class (\w+)", line)
        if m:
            kind = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);", line)
        if m and kind not in (None, "styleable"):
            ids[(kind, m.group(1))] = int(m.group(2), 0)

values = ""
for f in glob.glob(os.path.join(res, "values*/*.xml")):
    values += open(f, encoding="utf-8").read()
defined = set()
for kind, name in re.findall(r'<(\w+(?:-\w+)?)[^>]*?\sname="([^"]+)"', values):
    kind = {"declare-styleable": None, "string-array": "array", "integer-array": "array", "item": None}.get(kind, kind)
    if kind:
        defined.add((kind, name.replace(".", "_")))
styles = {n.replace(".", "_"): n for n in re.findall(r'<style[^>]*\sname="([^"]+)"', values)}
for f in glob.glob(os.path.join(res, "*/*")):
    kind = os.path.basename(os.path.dirname(f)).split("-")[0]
    if kind != "values":
        defined.add((kind, os.path.basename(f).split(".")[0]))

public = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
idxml = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (kind, name), num in sorted(ids.items(), key=lambda x: x[1]):
    if kind == "id":
        idxml.append('<item type="id" name="%s"/>' % name)
    elif (kind, name) not in defined:
        continue
    public.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, styles.get(name, name) if kind == "style" else name, num))
public.append("</resources>")
idxml.append("</resources>")
open(os.path.join(res, "values/public.xml"), "w").write("\n".join(public))
open(os.path.join(res, "values/ids_r.xml"), "w").write("\n".join(idxml))

apk = os.path.join(target, "resources.ap_")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
subprocess.run(["aapt", "package", "-f", "-M", manifest, "-S", res,
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk], check=True)
conf = os.path.join(target, "test-classes/com/android/tools")
os.makedirs(conf, exist_ok=True)
with open(os.path.join(conf, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.welritro.main\n" % (manifest, apk))
