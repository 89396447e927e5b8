package com.baidu.mapapi.search.core;

/**
 * Stand-in for the Baidu search SDK's PoiDetailInfo: the detail of one place (the app only names the type).
 */
public class PoiDetailInfo {
}
