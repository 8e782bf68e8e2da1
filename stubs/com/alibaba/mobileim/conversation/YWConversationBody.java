// Stand-in for the IM kit (closed vendor SDK): common type of the conversation bodies.
package com.alibaba.mobileim.conversation;

public interface YWConversationBody {
}
