/*
 * Has no fields, so it carries nothing beyond its type.
 */
package com.quarivio.client.shaishufang.personal.entity;

public class RemoveFavoriteResult {
}
