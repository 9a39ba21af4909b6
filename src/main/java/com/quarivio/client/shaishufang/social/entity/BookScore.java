/*
 * Read-only holder of one int score, which reads 0 until the field is filled.
 */
package com.quarivio.client.shaishufang.social.entity;

public class BookScore {
    private int score;

    public int getScore() {
        return score;
    }
}
