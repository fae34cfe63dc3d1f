package com.meltavel.jiaoshi.bean;

/**
 * One row of the wrong-question book (table collection).
 */
public class Collect {
    /**
     * An int here, while QuestionBean keeps qid as a String.
     */
    int qid;

    public int getQid() {
        return qid;
    }

    public void setQid(int qid) {
        this.qid = qid;
    }
}
