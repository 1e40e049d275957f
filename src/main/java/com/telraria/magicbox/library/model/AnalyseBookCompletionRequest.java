/*
 * Carries the book id that both analysis services put into their GET paths.
 */
package com.telraria.magicbox.library.model;

public class AnalyseBookCompletionRequest {

    public String bookID;
}
