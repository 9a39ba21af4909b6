/*
 * A second text recognition reply shape: a result count as text, an error message, and the
 * results, each holding one words string.
 */
package com.quarivio.client.shaishufang.model;

import java.util.ArrayList;

public class OcrModel2 {
    /**
     * The count is sent apart from the list, so it need not match words_result.size().
     */
    private String words_result_num;
    private String error_msg;
    private ArrayList<Words_result> words_result;

    public String getWords_result_num() {
        return words_result_num;
    }

    public String getError_msg() {
        return error_msg;
    }

    public ArrayList<Words_result> getWords_result() {
        return words_result;
    }

    public static class Words_result {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
