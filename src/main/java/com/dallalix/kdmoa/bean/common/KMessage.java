/*
 * Subclasses NetMessage without adding anything; both constructors forward straight to the
 * superclass.
 */
package com.dallalix.kdmoa.bean.common;

import com.seldavel.net.NetMessage;

public class KMessage<Data extends Object> extends NetMessage<Data>{
	public KMessage() {
		super();
	}
	public KMessage(int servicesId) {
		super(servicesId);
	}
}
