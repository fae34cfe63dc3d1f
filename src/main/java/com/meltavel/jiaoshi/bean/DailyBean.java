/*
 * Plain data holder for one day's record: an integer id plus date, online time, topic counts and
 * total time, each set and read through matching getters and setters with no logic of their own.
 */
package com.meltavel.jiaoshi.bean;

public class DailyBean {
    int id;
    /**
     * Every field but id is a String, and nothing here parses or checks it, so counts and times
     * must be converted by whoever does arithmetic on them.
     */
    String date;
    String onlineTime;
    String totalTopic;
    String correctTopic;
    String totalTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getTotalTopic() {
        return totalTopic;
    }

    public void setTotalTopic(String totalTopic) {
        this.totalTopic = totalTopic;
    }

    public String getCorrectTopic() {
        return correctTopic;
    }

    public void setCorrectTopic(String correctTopic) {
        this.correctTopic = correctTopic;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }
}
