package com.dallalix.kdmoa.bean.faq;

/**
 * FAQ 初始化数据.
 */
public class FaqInitData {
}
