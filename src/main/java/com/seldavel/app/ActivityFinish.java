/*
 * Interface holding one constant, s, fixed at 0, and no methods.
 */
package com.seldavel.app;

public interface ActivityFinish {
	
	int s = 0;
	
}
