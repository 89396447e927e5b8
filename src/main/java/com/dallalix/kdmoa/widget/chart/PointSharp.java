/*
 * Holds paths, each paired with one paint; adding the same path again replaces its paint.
 */
package com.dallalix.kdmoa.widget.chart;

import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.Map;

public class PointSharp {

	private Map<Path, Paint> sharps = new HashMap<Path, Paint>();

	public void addSharp(Path path, Paint p) {
		sharps.put(path, p);
	}
}
