package com.meltavel.jiaoshi.sqlLite;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.meltavel.jiaoshi.MyGlobal;
import com.meltavel.jiaoshi.bean.Collect;
import com.meltavel.jiaoshi.bean.DailyBean;
import com.meltavel.jiaoshi.bean.QuestionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the local tables: question bank, daily statistics (one row per "yyyy.MM.dd"),
 * wrong-question book and HTTP cache. Cheap to construct; the connection is SqlHelper's.
 */
public class SqlDatabse {
    /** A cached HTTP answer is used for one day. */
    private static final long CACHE_MS = 24L * 3600 * 1000;
    private static final String Q = MyGlobal.SQL_TABLE_Q;
    private static final String D = MyGlobal.SQL_TABLE_D;
    private static final String C = MyGlobal.SQL_TABLE_C;
    private static final String N = MyGlobal.SQL_TABLE_N;

    private final SqlHelper helper;

    public SqlDatabse(Context context) {
        helper = SqlHelper.getInstance(context);
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }

    // ---- question bank ----

    /** Insert of one question, 19 values in the callers' order; a question stored again replaces the old row. */
    public static String insertQuestionsSql() {
        return "INSERT OR REPLACE INTO " + Q + "(qid,title,type,questionsTypeId,answer,fraction,content,makeTime,"
                + "yesNum,errorNum,makeNum,weight,chapterId,sectionId,spotId,analysis,answers,rand,year)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /** Questions attached directly to the tree node id. */
    public List<QuestionBean> getQuestionBeanListById(String id) {
        return queryQuestions("questionsTypeId=?", id);
    }

    /** The question, or null when it is not in the local bank. */
    public QuestionBean queryQuestionById(String qid) {
        List<QuestionBean> list = queryQuestions("qid=?", qid);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Questions of one past paper, matched by its name in the year column. */
    public List<QuestionBean> getQuestionsByCity(String name) {
        return queryQuestions("year=?", name);
    }

    public long getDBQuestionSum() {
        return DatabaseUtils.queryNumEntries(db(), Q);
    }

    private List<QuestionBean> queryQuestions(String where, String arg) {
        List<QuestionBean> list = new ArrayList<>();
        Cursor c = db().query(Q, new String[]{"qid", "type", "fraction", "title", "content", "answer",
                "answers", "analysis", "image2"}, where, new String[]{arg}, null, null, null);
        try {
            while (c.moveToNext()) {
                QuestionBean bean = new QuestionBean();
                bean.setQid(c.getString(0));
                bean.setType(c.getInt(1));
                bean.setFraction(c.getDouble(2));
                bean.setTitle(c.getString(3));
                bean.setContent(c.getString(4));
                bean.setAnswer(c.getString(5));
                bean.setAnswers(c.getString(6));
                bean.setAnalysis(c.getString(7));
                bean.setImage2(c.getString(8));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---- daily statistics ----

    /** The row of that day, made with all counters 0 when missing. */
    public DailyBean getDayByDate(String date) {
        db().execSQL("INSERT OR IGNORE INTO " + D + "(date) VALUES(?)", new Object[]{date});
        List<DailyBean> list = queryDays("SELECT * FROM " + D + " WHERE date=?", date);
        return list.get(0);
    }

    public void updateDayOnlinTime(String date, int seconds) {
        setDay(date, "onlineTime", seconds);
    }

    public void updateDaytotalTopic(String date, int total) {
        setDay(date, "totalTopic", total);
    }

    public void updateDaycorrectTopic(String date, int total) {
        setDay(date, "correctTopic", total);
    }

    public void updateDaytotalTime(String date, long seconds) {
        setDay(date, "totalTime", seconds);
    }

    private void setDay(String date, String column, long value) {
        getDayByDate(date);
        db().execSQL("UPDATE " + D + " SET " + column + "=? WHERE date=?", new Object[]{value, date});
    }

    /** Page (from 1) of 7 days, newest week first, the days of a page in date order. */
    public List<DailyBean> selectDailyStatistics(int page) {
        return queryDays("SELECT * FROM (SELECT * FROM " + D + " ORDER BY date DESC LIMIT 7 OFFSET ?)"
                + " ORDER BY date", String.valueOf((page - 1) * 7));
    }

    private List<DailyBean> queryDays(String sql, String arg) {
        List<DailyBean> list = new ArrayList<>();
        Cursor c = db().rawQuery(sql, new String[]{arg});
        try {
            while (c.moveToNext()) {
                DailyBean bean = new DailyBean();
                bean.setId(c.getInt(c.getColumnIndexOrThrow("id")));
                bean.setDate(c.getString(c.getColumnIndexOrThrow("date")));
                bean.setOnlineTime(c.getString(c.getColumnIndexOrThrow("onlineTime")));
                bean.setTotalTopic(c.getString(c.getColumnIndexOrThrow("totalTopic")));
                bean.setCorrectTopic(c.getString(c.getColumnIndexOrThrow("correctTopic")));
                bean.setTotalTime(c.getString(c.getColumnIndexOrThrow("totalTime")));
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public int getMaxTime() {
        return (int) number("SELECT IFNULL(MAX(totalTime),0) FROM " + D);
    }

    public int getMaxtotalTopic() {
        return (int) number("SELECT IFNULL(MAX(totalTopic),0) FROM " + D);
    }

    public long getAlltopSum() {
        return number("SELECT IFNULL(SUM(totalTopic),0) FROM " + D);
    }

    public long getAllcorrectSum() {
        return number("SELECT IFNULL(SUM(correctTopic),0) FROM " + D);
    }

    public long gettotalTime() {
        return number("SELECT IFNULL(SUM(totalTime),0) FROM " + D);
    }

    /** Days on which questions were answered. */
    public long getDaySum() {
        return number("SELECT COUNT(*) FROM " + D + " WHERE totalTopic>0");
    }

    private long number(String sql) {
        return DatabaseUtils.longForQuery(db(), sql, null);
    }

    // ---- wrong-question book ----

    public List<Collect> queryAllCollect() {
        List<Collect> list = new ArrayList<>();
        Cursor c = db().rawQuery("SELECT qid FROM " + C + " ORDER BY id", null);
        try {
            while (c.moveToNext()) {
                Collect collect = new Collect();
                collect.setQid(c.getInt(0));
                list.add(collect);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Adds a wrongly answered question once. */
    public void collectError(String qid) {
        db().execSQL("INSERT OR IGNORE INTO " + C + "(qid) VALUES(?)", new Object[]{qid});
    }

    /** Removes a question answered right. */
    public void removeCollectById(String qid) {
        db().delete(C, "qid=?", new String[]{qid});
    }

    // ---- HTTP cache ----

    /** The cached answer for the full URL, or null when missing or older than a day. */
    public String getCache(String url) {
        Cursor c = db().rawQuery("SELECT content FROM " + N + " WHERE url=? AND time>?",
                new String[]{url, String.valueOf(System.currentTimeMillis() - CACHE_MS)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Drops cached answers older than a day. */
    public void deleteOldCache() {
        db().delete(N, "time<=?", new String[]{String.valueOf(System.currentTimeMillis() - CACHE_MS)});
    }

    public void insertCache(String url, String json) {
        db().execSQL("INSERT OR REPLACE INTO " + N + "(url,content,time) VALUES(?,?,?)",
                new Object[]{url, json, System.currentTimeMillis()});
    }
}
