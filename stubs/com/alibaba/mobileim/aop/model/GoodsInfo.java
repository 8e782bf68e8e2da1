// Stand-in for the IM kit (closed vendor SDK): goods info taken from a url (the project always returns null).
package com.alibaba.mobileim.aop.model;

public class GoodsInfo {
}
