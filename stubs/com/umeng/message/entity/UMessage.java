// Stand-in for the push SDK's message; custom holds the pass-through payload.
package com.umeng.message.entity;

public class UMessage {
	public String custom;

	public UMessage(String custom) {
		this.custom = custom;
	}
}
