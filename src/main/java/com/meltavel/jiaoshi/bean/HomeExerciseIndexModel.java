/*
 * Builds a summary for one set of questions: the question ids, how many of them the local
 * question-state store marks complete, and an overall accuracy percentage. The constructor takes
 * the ids from the given QuestionBean list and then counts completions through
 * QuestionsStateHelper. Accuracy and the comma-joined id string are computed lazily and cached in
 * fields. bindData and reloadData clear those caches so the next read recomputes them.
 */
package com.meltavel.jiaoshi.bean;

import android.content.Context;

import com.example.mainlibrary.utils.common.StringUtil;
import com.meltavel.jiaoshi.sqlLite.QuestionsStateHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeExerciseIndexModel {


    /**
     * initIds must run before reloadData, because reloadData walks ids; a null list yields an
     * empty id list and a count of 0.
     */
    public HomeExerciseIndexModel(Context context,List<QuestionBean> list) {
        mContext = context;
        initIds(list);
        reloadData();
    }

    /**题目id*/
    List ids;
    /**已完成数量*/
    int completedCount;
    /**正确率*/
    String accuracy;

    Context mContext;

    String idsStr = "";


    public List getIds() {
        return ids;
    }

    public void setIds(List ids) {
        this.ids = ids;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(int completedCount) {
        this.completedCount = completedCount;
    }

    public String getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(String accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Builds the string only while the cache is empty, with a trailing comma after every id: ids
     * [3, 7] give "3,7,". An empty id list leaves it "" and it is rebuilt on each call.
     */
    public String getIdsStr() {
        if(StringUtil.isEmpty(idsStr)){
            for (int i = 0; i < ids.size(); i++) {
                idsStr += (ids.get(i) + ",");
            }
        }
        return idsStr;
    }

    public void setIdsStr(String idsStr) {
        this.idsStr = idsStr;
    }

    private void initIds(List<QuestionBean> list) {
        ids = new ArrayList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ids.add(list.get(i).getQid());
            }
        }
    }

    /**绑定数据*/
    public void bindData(List<QuestionBean> list) {
        // Clearing both caches makes the next getIdsStr and accuracyWithCid recompute with the
        // newly added ids.
        accuracy = null;
        idsStr = "";
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // New ids are appended to the existing list and completions are added to the
                // current count; neither is reset first. Each qid must parse as an int or
                // NumberFormatException is thrown.
                int qid = Integer.parseInt(list.get(i).getQid());
                ids.add(qid);
                if (QuestionsStateHelper.getInstance(mContext).isCompleteQuestion(qid + ""))
                    completedCount++;
            }
        }
    }

    public void reloadData() {
        // Resets the count before recounting, so repeated calls give the same result instead of
        // accumulating.
        completedCount = 0;
        for (int i = 0; i < ids.size(); i++) {
            String qid = String.valueOf(ids.get(i));
            if (QuestionsStateHelper.getInstance(mContext).isCompleteQuestion(qid))
                completedCount++;
            accuracy = null;
        }
    }

    /**
     * Returns the cached value when one exists; otherwise it sums, over all ids, element 0 (total
     * attempts) and element 1 (correct attempts) of each question's statistics array.
     */
    public String accuracyWithCid(String cid) {
        if (!StringUtil.isEmpty(accuracy))
            return accuracy;
        int allTopCount = 0;
        int allRightCount = 0;
        for (int i = 0; i < ids.size(); i++) {
            String qid = String.valueOf(ids.get(i));
            String[] obtainQuestionStatistics = QuestionsStateHelper.getInstance(mContext).obtainQuestionStatistics(qid);
            allTopCount += Integer.parseInt(obtainQuestionStatistics[0]);
            allRightCount += Integer.parseInt(obtainQuestionStatistics[1]);
        }
        // Zero correct answers gives "0", which also avoids dividing by a total of 0.
        if (allRightCount == 0) {
            accuracy = "0";
        } else {
            // Percentage with one decimal place: 3 correct out of 8 attempts gives 37.5, formatted
            // as "37.5".
            double v = (allRightCount * 1.0 * 100) / allTopCount;
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            accuracy = String.valueOf(decimalFormat.format(v));
        }
        return accuracy;
    }

}
