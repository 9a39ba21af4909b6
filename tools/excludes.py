#!/usr/bin/env python3
"""Keeps the list of first-commit files not yet in the build (the excludes of pom.xml).
  tools/excludes.py FILE...   takes those files (paths under src/main/java) out of the list
  tools/excludes.py --resolve after a merge conflict in that list, keeps only what both sides leave out
  tools/excludes.py --set FILE...  makes the list exactly these files
"""
import re, sys, pathlib
pom = pathlib.Path(__file__).resolve().parent.parent / "pom.xml"
text = pom.read_text()
m = re.search(r"(          <excludes>\n)(.*?)(          </excludes>)", text, re.S)
block = m.group(2)
if sys.argv[1:2] == ["--resolve"]:
    out, ours, theirs, side = [], [], [], None
    for line in block.splitlines(keepends=True):
        if line.startswith("<<<<<<<"):
            side, ours, theirs = "ours", [], []
        elif line.startswith("|||||||"):
            side = "base"
        elif line.startswith("=======") and side:
            side = "theirs"
        elif line.startswith(">>>>>>>"):
            out += [l for l in ours if l in theirs]
            side = None
        elif side == "ours":
            ours.append(line)
        elif side == "theirs":
            theirs.append(line)
        elif side is None:
            out.append(line)
    current = re.findall(r"<exclude>(.*?)</exclude>", "".join(out))
    drop = set()
elif sys.argv[1:2] == ["--set"]:
    current, drop = sys.argv[2:], set()
else:
    current = re.findall(r"<exclude>(.*?)</exclude>", block)
    drop = {a.split("src/main/java/", 1)[-1] for a in sys.argv[1:]}
keep = sorted(set(c for c in current if c not in drop))
body = "".join(f"            <exclude>{c}</exclude>\n" for c in keep)
pom.write_text(text[:m.start(2)] + body + text[m.end(2):])
print(len(keep), "files left out")
