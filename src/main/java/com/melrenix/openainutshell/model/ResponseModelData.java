/*
 * Gson fills choices and usage from the response JSON. MainActivity reads only the first choice's
 * text and the three usage token counts.
 */
package com.melrenix.openainutshell.model;

import java.util.List;

/**
 * The API's answer to a completion or an edit, as Gson reads it.
 */
public class ResponseModelData {
    private List<Choice> choices;
    private Usage usage;

    public List<Choice> getChoices() {
        return choices;
    }

    public Usage getUsage() {
        return usage;
    }

    public static class Choice {
        private String text;

        public String getText() {
            return text;
        }
    }
}
