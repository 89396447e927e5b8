package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu search SDK's PoiDetailResult: a result type the listener declares; this stand-in never sends one.
 */
public class PoiDetailResult extends SearchResult {
}
