/*
 * Carries a status code with a book count and a day count. All three are plain ints that read 0
 * when never set, so a missing value cannot be told from a real zero.
 */
package com.quarivio.client.shaishufang.model;

import java.io.Serializable;

public class MsgLimitBean implements Serializable{
    private static  final long serialVersionUID=1L;

    private int status;
    private int books_num;
    private int days_num;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBooks_num() {
        return books_num;
    }

    public void setBooks_num(int books_num) {
        this.books_num = books_num;
    }

    public int getDays_num() {
        return days_num;
    }

    public void setDays_num(int days_num) {
        this.days_num = days_num;
    }
}
