/*
 * Response of a removal, listing the removed entries as strings in removed.
 */
package com.quarivio.client.shaishufang.corebusiness.entity;

import java.util.List;

public class RemoveBookResult {
    private List<String> removed;

    public List<String> getRemoved() {
        return removed;
    }
}
