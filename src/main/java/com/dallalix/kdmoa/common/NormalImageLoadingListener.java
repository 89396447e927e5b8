package com.dallalix.kdmoa.common;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A loading listener with empty callbacks; callers override the ones they need.
 */
public class NormalImageLoadingListener extends SimpleImageLoadingListener {

}
