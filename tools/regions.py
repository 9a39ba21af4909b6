#!/usr/bin/env python3
"""Writes the region table, src/main/assets/shaishufang.png (SQLite td_city(code, name, uppercode)),
from npm's china-area-data 5.0.1 (its data.json):

    npm install --prefix /tmp/areas china-area-data@5.0.1
    python3 tools/regions.py /tmp/areas/node_modules/china-area-data/data.json src/main/assets/shaishufang.png

Laid out as the app reads it: provinces under "86" with the five-digit codes PlaceDataBase.ifDirectlyCity
knows (11000), cities under their province, districts under their city; a municipality's one city
(市辖区) bears the municipality's name, as its geocoded locality does. Only GB/T 2260 places: the
package's nine-digit towns, its development zones (71-79), its 市辖区 placeholders and the codes it
makes up below Taiwan, Hong Kong and Macau (which the standard lists as a whole) stay out.
"""
import json
import os
import sqlite3
import sys

source, target = sys.argv[1], sys.argv[2]
with open(source, encoding="utf-8") as f:
    areas = json.load(f)
if os.path.exists(target):
    os.remove(target)
db = sqlite3.connect(target)
db.execute("CREATE TABLE td_city (code TEXT PRIMARY KEY, name TEXT, uppercode TEXT)")


def add(code, name, upper):
    db.execute("INSERT INTO td_city (code, name, uppercode) VALUES (?, ?, ?)", (code, name, upper))


for province, province_name in areas["86"].items():
    add(province[:2] + "000", province_name, "86")
    if province in ("710000", "810000", "820000"):
        continue
    for city, city_name in areas.get(province, {}).items():
        add(city, province_name if city_name == "市辖区" else city_name, province[:2] + "000")
        for district, district_name in areas.get(city, {}).items():
            if len(district) == 6 and district_name != "市辖区" and not 71 <= int(district[4:]) <= 79:
                add(district, district_name, city)
db.commit()
db.execute("VACUUM")
db.close()
