# Builds weather.shp/.shx/.dbf, the weather points read by StaticStructuresFactory (python3-pyshp).
import shapefile

values = ["TMP", "TMIN", "TMAX", "PRMSL", "RH", "GUST", "DPT", "WSPD", "WDIRMAT", "WDIRMET", "APCP", "UGRD", "VGRD"]
with shapefile.Writer("weather", shapeType=shapefile.POINT) as w:
    w.field("lat", "N", 10, 4)
    w.field("lon", "N", 10, 4)
    w.field("timestamp_", "N", 12, 0)
    for v in values:
        w.field(v, "N", 10, 2)
    for lat, lon, t, base in ((37.5, 23.5, 1501545600, 20), (37.5, 23.5, 1501567200, 21), (38.0, 24.0, 1501545600, 30)):
        w.point(lon, lat)
        w.record(lat, lon, t, *[base + i / 10 for i in range(len(values))])
