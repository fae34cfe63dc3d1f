/*
 * Robolectric tests of the local SQLite layer: SqlDatabse for day rows, questions and the
 * wrong-answer book, and QuestionsStateHelper for answered questions. Some tests write through the
 * raw SqlHelper database and then read back through SqlDatabse, checking that the two agree.
 */
package com.meltavel.jiaoshi.sqlLite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.meltavel.jiaoshi.bean.DailyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqlDatabseTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SqlDatabse db = new SqlDatabse(app);

    @Test
    public void todaysRowIsMadeWhenMissingAndFoundAgain() {
        // Reading a date that has no row is expected to create one with zero counts rather than
        // return null.
        DailyBean day = db.getDayByDate("2024.05.01");
        assertEquals("0", day.getOnlineTime());
        assertEquals("0", day.getTotalTopic());
        db.updateDaytotalTopic("2024.05.01", 3);
        DailyBean again = db.getDayByDate("2024.05.01");
        assertEquals(day.getId(), again.getId());
        assertEquals("3", again.getTotalTopic());
        // The sum runs over all day rows; with only this day written it is 3.
        assertEquals(3, db.getAlltopSum());
    }

    @Test
    public void questionStoredTwiceStaysOne() {
        SqlHelper helper = SqlHelper.getInstance(app);
        SQLiteDatabase sql = helper.getWritableDatabase();
        // Nineteen values for insertQuestionsSql: the first is the question id, the second the
        // title, and the fourth the value getQuestionBeanListById("12") looks up.
        String[] row = {"7", "old", "1", "12", "0", "2.0", "A@-@B", "", "", "", "", "", "", "", "", "", "", "1", "2016"};
        sql.execSQL(SqlDatabse.insertQuestionsSql(), row);
        // Running onCreate on the already created database must not fail, and reinserting id 7
        // must replace its row: one question, titled new.
        helper.onCreate(sql);
        row[1] = "new";
        sql.execSQL(SqlDatabse.insertQuestionsSql(), row);
        assertEquals(1, db.getDBQuestionSum());
        assertEquals("new", db.queryQuestionById("7").getTitle());
        assertEquals(1, db.getQuestionBeanListById("12").size());
        assertNull(db.queryQuestionById("8"));
    }

    @Test
    public void wrongBookAddsOnWrongAndRemovesOnRight() {
        db.collectError("7");
        // Collecting 7 twice still gives one entry, so the book holds two.
        db.collectError("7");
        db.collectError("9");
        assertEquals(2, db.queryAllCollect().size());
        db.removeCollectById("7");
        SqlHelper helper = SqlHelper.getInstance(app);
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2); // bank reload keeps the book
        assertEquals(1, db.queryAllCollect().size());
        assertEquals(9, db.queryAllCollect().get(0).getQid());
    }

    @Test
    public void anAnsweredQuestionReadsAsAnswered() {
        QuestionsStateHelper state = new QuestionsStateHelper(app);
        state.storeRightQuestion("7", true);
        assertTrue(state.isRightQuestion("7"));
        assertFalse(state.isRightQuestion("9"));
    }
}
