/*
 * Holds one question, its ordered answer paragraphs and a one-shot expanded flag that the list
 * sets and clears.
 */
package com.gardelia.video.castitall.help;

import java.util.Arrays;
import java.util.List;

public class FaqItem {
    private final List<String> answers;
    private final String question;
    private boolean expanded = false;

    public FaqItem(String question, String... answers) {
        this.question = question;
        // Fixed-size list backed by the varargs array; passing no answers gives an empty list.
        this.answers = Arrays.asList(answers);
    }

    public List<String> getAnswers() {
        return answers;
    }

    public void setExpanded(boolean b) {
        expanded = b;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
