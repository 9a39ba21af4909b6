/*
 * Declares no fields or methods, so an instance carries no state.
 */
package com.quarivio.client.shaishufang.model;

public class WXAccessTokenBean {
}
