/*
 * Holds an instruction text that callers can read and replace, plus six extras strings that can
 * only be read. Only instructionText has a setter, so the six extras are filled only reflectively,
 * such as by deserialization, and stay null otherwise.
 */
package com.talrino.mobile.olivegarden.common.ocfframework.talrino.ui.model;

import java.io.Serializable;

/**
 * The guest's instructions for an order and the extras asked for, as text.
 */
public class SpecialInstruction implements Serializable {

    private String instructionText;
    private String bread;
    private String condiments;
    private String plates;
    private String bowls;
    private String cups;
    private String ice;

    public String getInstructionText() {
        return instructionText;
    }

    /**
     * Replaces the text in place and stores null as given, with no check.
     */
    public void setInstructionText(String instructionText) {
        this.instructionText = instructionText;
    }

    public String getBread() {
        return bread;
    }

    public String getCondiments() {
        return condiments;
    }

    public String getPlates() {
        return plates;
    }

    public String getBowls() {
        return bowls;
    }

    public String getCups() {
        return cups;
    }

    public String getIce() {
        return ice;
    }
}
