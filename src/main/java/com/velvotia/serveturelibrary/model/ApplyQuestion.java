package com.velvotia.serveturelibrary.model;

import java.util.List;

/**
 * A question asked when applying for a job; the application passes when a checked answer is one
 * of acceptableAnswers.
 */
public class ApplyQuestion {

    private String question;
    private List<String> answers;
    private List<String> acceptableAnswers;

    public String getQuestion() {
        return question;
    }

    public List<String> getAnswers() {
        return answers;
    }

    public List<String> getAcceptableAnswers() {
        return acceptableAnswers;
    }
}
