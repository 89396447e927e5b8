/*
 * Contract for a step that advances a GestureImageView by an elapsed duration.
 */
package com.seldavel.ui.gestrueimage;

public interface Animation {
    public boolean update(GestureImageView view, long duration);
}
