/*
 * Callback that receives a parse status flag and a frame index.
 */
package com.seldavel.ui.gif;

public interface KGifAction {
	public void parseOk(boolean parseStatus,int frameIndex);
}
