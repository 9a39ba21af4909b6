/*
 * A text recognition reply: a list of recognized words, each held in a RetData, plus an error
 * number and message as text.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class OcrModel {
    /**
     * Null when never filled in; check it before iterating.
     */
    private ArrayList<RetData> retData;
    private String errNum;
    private String errMsg;

    public ArrayList<RetData> getRetData() {
        return retData;
    }

    public String getErrNum() {
        return errNum;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public static class RetData {
        private String word;

        public String getWord() {
            return word;
        }
    }
}
