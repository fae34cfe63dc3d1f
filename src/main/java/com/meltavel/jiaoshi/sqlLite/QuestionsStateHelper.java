/*
 * Keeps per-question progress in SessionUtils storage. Completed ids are kept as one
 * comma-terminated list under "QuestionStateComplete". Each id's answer record is kept as
 * "attempts,correct" under "storeRightQuestion" plus the id.
 */
package com.meltavel.jiaoshi.sqlLite;

import android.content.Context;

import com.example.mainlibrary.utils.common.SessionUtils;
import com.example.mainlibrary.utils.common.StringUtil;

public class QuestionsStateHelper {


    private static QuestionsStateHelper helper=null;
    Context mContext;
    /**
     * The first context passed in is kept, and later contexts are ignored.
     */
    public static QuestionsStateHelper getInstance(Context context){
        if (helper == null) {
            synchronized (SqlHelper.class) {
                helper = new QuestionsStateHelper(context);
            }
        }
        return helper;
    }
    public QuestionsStateHelper(Context context){
        mContext=context;

    }
    public void storeCompleteQuestion(String id){
        String ret= SessionUtils.extractData(mContext,"QuestionStateComplete");
        if(!StringUtil.isEmpty(ret)){
            // Matching ",id," or a leading "id," finds whole ids only. With "112," stored, id 12
            // matches neither test, so it is appended as "112,12,".
            if(!ret.contains(","+id+",")&&!ret.startsWith(id+",")){
                ret+=(id+",");
                SessionUtils.storeData(mContext,"QuestionStateComplete",ret);
            }
        }else{
            ret= id+",";
            SessionUtils.storeData(mContext,"QuestionStateComplete",ret);

        }
    }

    public boolean isCompleteQuestion(String id){
        String ret=SessionUtils.extractData(mContext,"QuestionStateComplete");
        if(!StringUtil.isEmpty(ret)){
            // Uses the same whole-id match as storeCompleteQuestion.
            if(ret.contains(","+id+",")||ret.startsWith(id+",")){
                return true;
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    /**
     * Reads the key that storeRightQuestion writes, "storeRightQuestion" plus the id.
     */
    public boolean isRightQuestion(String id){
        // Returns true once any attempt is stored, right or wrong.
        String ret=SessionUtils.extractData(mContext,"storeRightQuestion"+id);
        if(StringUtil.isEmpty(ret)){
            return false;
        }else{
            return true;
        }
    }

    public void storeRightQuestion(String id,boolean isRight){
        String ret=SessionUtils.extractData(mContext,"storeRightQuestion"+id);
        if(!StringUtil.isEmpty(ret)){
            String[]data=ret.split(",");
            // The record's first part counts attempts and its second part counts correct answers.
            // "3,1" becomes "4,2" after a right answer and "4,1" after a wrong one.
            int attempts=Integer.parseInt(data[0]);
            int correct=Integer.parseInt(data[1]);
            if(isRight){
                attempts++;
                correct++;
                ret=attempts+","+correct;
                SessionUtils.storeData(mContext,"storeRightQuestion"+id,ret);
            }else{
                attempts++;

                ret=attempts+","+correct;
                SessionUtils.storeData(mContext,"storeRightQuestion"+id,ret);
            }
        }else{

            // The first record is "1,1" for a right answer and "1,0" for a wrong one.
            if(isRight){
                ret="1"+","+"1";
                SessionUtils.storeData(mContext,"storeRightQuestion"+id,ret);
            }else{
                ret="1"+","+"0";
                SessionUtils.storeData(mContext,"storeRightQuestion"+id,ret);
            }
        }
    }
    //统计 正确率
    public String[]obtainQuestionStatistics(String id){
        // Returns {attempts, correct} as strings, or {"0","0"} when no record exists.
        String[] statistics=new String[2];
        String ret=SessionUtils.extractData(mContext,"storeRightQuestion"+id);
        if(StringUtil.isEmpty(ret)){
            statistics[0]="0";
            statistics[1]="0";

        }else{
            statistics=ret.split(",");
        }
        return statistics;
    }
}
