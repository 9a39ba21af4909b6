package com.quarivio.client.shaishufang.parse;

/**
 * The upgrade answer as the old home screen reads it.
 */
public class UpgradeParser extends UpgradeInfo {
}
