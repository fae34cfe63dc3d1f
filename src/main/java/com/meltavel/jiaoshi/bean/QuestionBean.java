/*
 * Holds one row of the local question bank, filled through setters or directly by same-package
 * code, as the fields are package-private. Options and images are stored joined in single strings,
 * which readers split themselves.
 */
package com.meltavel.jiaoshi.bean;

/**
 * One row of the local question bank (table questions).
 */
public class QuestionBean {
    /**
     * Kept as text, whereas Collect holds qid as an int, so matching rows between the two needs a
     * conversion.
     */
    String qid;
    int type;
    double fraction;
    String title;
    String content;
    String answer;
    String answers;
    String analysis;
    /**
     * Joined with the same separator as content; callers must handle null, meaning no images.
     */
    String image2;

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getFraction() {
        return fraction;
    }

    public void setFraction(double fraction) {
        this.fraction = fraction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Options joined by R.string.main_test_anwer ("@-@"). */
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    /** Image URLs joined by "@-@" (QuesionsListItem format), or null. */
    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }
}
