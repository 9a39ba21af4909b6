/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.quarivio.client.shaishufang.social.entity;

public class TrendDetail {
}
