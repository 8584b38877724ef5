/*
 * Holds the prompt, completion and total token counts of a response, exposed only through getters;
 * nothing in this class assigns them.
 */
package com.melrenix.openainutshell.model;

public class Usage {
    private int prompt_tokens;
    private int completion_tokens;
    private int total_tokens;

    public int getCompletionTokens() {
        return completion_tokens;
    }

    public int getPromptTokens() {
        return prompt_tokens;
    }

    public int getTotalTokens() {
        return total_tokens;
    }


}
