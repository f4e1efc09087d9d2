// Stand-in for the AMap navigation SDK (navigation service, not available here).
package com.amap.api.navi.model;

public class NaviInfo {
}
