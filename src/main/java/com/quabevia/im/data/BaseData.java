/*
 * Empty base type that Location and RedEnvelope extend as payload data.
 */
package com.quabevia.im.data;

public class BaseData {
}
