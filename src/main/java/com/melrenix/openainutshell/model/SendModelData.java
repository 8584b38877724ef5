/*
 * Carries the settings of a completions request. DatabaseManager.getCompletable builds it from the
 * stored row, MainActivity sets the typed text as prompt, and Gson writes it as the body of
 * sendAPIRequest, which is why the JSON keys keep their underscores.
 */
package com.melrenix.openainutshell.model;

/**
 * The body of a completions request. The field names are the API's JSON keys, and a null field
 * is left out of the request.
 */
public class SendModelData {
    private String model;
    private String prompt;
    /**
     * The number fields are wrappers, not primitives, so a value that was never set stays null and
     * Gson leaves it out instead of sending zero.
     */
    private Double temperature;
    /**
     * This is the cap on answer length in tokens; the seeded row stores 16.
     */
    private Integer max_tokens;
    private Double top_p;
    private Double frequency_penalty;
    private Double presence_penalty;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Integer getMax_tokens() {
        return max_tokens;
    }

    public void setMax_tokens(Integer max_tokens) {
        this.max_tokens = max_tokens;
    }

    public Double getTop_p() {
        return top_p;
    }

    public void setTop_p(Double top_p) {
        this.top_p = top_p;
    }

    public Double getFrequency_penalty() {
        return frequency_penalty;
    }

    public void setFrequency_penalty(Double frequency_penalty) {
        this.frequency_penalty = frequency_penalty;
    }

    public Double getPresence_penalty() {
        return presence_penalty;
    }

    public void setPresence_penalty(Double presence_penalty) {
        this.presence_penalty = presence_penalty;
    }
}
