/*
 * Declares the two sides of the search screen's view–presenter split. The presenter reads the
 * keyword and the search scope from the view and pushes results, empty states and suggestions back
 * through it. setPresenter links the two sides. showBooks and appendBooks let a new search replace
 * the result list and a later page extend it.
 */
package com.quarivio.client.shaishufang.search;

import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

/**
 * The book search screen (SearchFragment) and what drives it: the view shows books, suggestions
 * and states; the presenter searches in the user's room or in all books, pages and suggests.
 */
public interface SearchContract {

    interface SearchView {
        void setPresenter(SearchPresenter presenter);

        String getKeyword();

        boolean isRoomSearch();

        void showError(String msg);

        void appendBooks(ArrayList<BookModel> books);

        void showBooks(ArrayList<BookModel> books);

        void showEmpty(boolean show, String msg);

        void hideKeyboard();

        void scrollToTop();

        void showAllDataLoaded();

        void updateScanVisibility();

        void showSuggestions(ArrayList<String> suggestions);

        void hideSuggestions();
    }

    interface SearchPresenter {
        void start();

        /** A new search for the view's keyword; fromUser: started by a change of scope. */
        void search(String uid, boolean fromUser);

        void loadMore(String uid);

        void onKeywordChanged();

        void setFromSuggestion(boolean fromSuggestion);
    }
}
