// Stand-in for the IM kit (closed vendor SDK): login service of a kit.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
	void login(YWLoginParam param, IWxCallback callback);

	void logout(IWxCallback callback);
}
