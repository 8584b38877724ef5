/*
 * Carries the settings of an edits request: DatabaseManager.getEdits builds it from the stored
 * row, MainActivity sets the typed text as input, and Gson writes it as the body of
 * sendAPIRequest2.
 */
package com.melrenix.openainutshell.model;

/**
 * The body of an edits request. The field names are the API's JSON keys, and a null field is
 * left out of the request.
 */
public class EditsModel {
    private String model;
    private String input;
    private String instruction;
    /**
     * The number fields are wrappers, not primitives, so a value that was never set stays null and
     * is omitted rather than sent as 0.0.
     */
    private Double temperature;
    private Double top_p;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public Double getTemperature() {
        return temperature;
    }

    public void setTemperature(Double temperature) {
        this.temperature = temperature;
    }

    public Double getTop_p() {
        return top_p;
    }

    public void setTop_p(Double top_p) {
        this.top_p = top_p;
    }
}
