// Stand-in for the IM kit (closed vendor SDK): conversation kinds.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
	P2P, Tribe, SHOP, Custom
}
