// Stand-in for the IM kit (closed vendor SDK): only its simple name is used, as an intent extra key.
package com.alibaba.mobileim;

public final class YWAccountType {
	private YWAccountType() {
	}
}
