// Stand-in for the AMap search SDK (POI search service, not available here).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

public abstract class PoiItemDetail extends PoiItem {
}
