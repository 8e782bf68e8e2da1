// Stand-in for the IM kit (closed vendor SDK): tribe (group) service.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

public interface IYWTribeService {
	void addTribeListener(IYWTribeChangeListener listener);

	void removeTribeListener(IYWTribeChangeListener listener);
}
