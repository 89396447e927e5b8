package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiIndoorResult: a result type the listener declares; this stand-in never sends one.
 */
public class PoiIndoorResult extends SearchResult {
}
