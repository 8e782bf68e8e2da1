// Stand-in for the IM kit (closed vendor SDK): tribe event listener.
package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

public interface IYWTribeChangeListener {
	void onInvite(YWTribe tribe, YWTribeMember user);

	void onUserJoin(YWTribe tribe, YWTribeMember user);

	void onUserQuit(YWTribe tribe, YWTribeMember user);

	void onUserRemoved(YWTribe tribe, YWTribeMember user);

	void onTribeDestroyed(YWTribe tribe);

	void onTribeInfoUpdated(YWTribe tribe);

	void onTribeManagerChanged(YWTribe tribe, YWTribeMember user);

	void onTribeRoleChanged(YWTribe tribe, YWTribeMember user);
}
