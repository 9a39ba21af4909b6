/*
 * Read-only wrapper around one MallAddress, which stays null if nothing fills it.
 */
package com.quarivio.client.shaishufang.mall.entity;

public class AddUpdateAddressResult {
    private MallAddress address;

    public MallAddress getAddress() {
        return address;
    }
}
