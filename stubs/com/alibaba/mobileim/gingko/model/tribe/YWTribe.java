// Stand-in for the IM kit (closed vendor SDK): a tribe as the IM server stand-in keeps it; tribes there have no icon, notice or type of their own.
package com.alibaba.mobileim.gingko.model.tribe;

public class YWTribe {
	private final long tribeId;
	private volatile String tribeName;
	private volatile String masterId;

	public YWTribe(long tribeId, String tribeName, String masterId) {
		this.tribeId = tribeId;
		this.tribeName = tribeName;
		this.masterId = masterId;
	}

	public long getTribeId() {
		return tribeId;
	}

	public String getTribeName() {
		return tribeName;
	}

	public void setTribeName(String tribeName) {
		this.tribeName = tribeName;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getTribeIcon() {
		return null;
	}

	public String getTribeNotice() {
		return null;
	}

	public int getTribeType() {
		return 0;
	}
}
