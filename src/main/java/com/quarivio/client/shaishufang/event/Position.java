/*
 * Immutable holder of one int position, fixed when constructed.
 */
package com.quarivio.client.shaishufang.event;

public class Position {
    private int position;

    public Position(int positon) {
        this.position = positon;
    }

    public int getPosition() {
        return position;
    }
}
