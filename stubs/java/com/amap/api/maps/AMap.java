// Stand-in for the AMap 3D map SDK (map service, not available here).
package com.amap.api.maps;

/** A map that never loads; nothing is drawn on it. */
public class AMap {
}
