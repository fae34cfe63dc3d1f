/*
 * Shows an answer sheet grid for a test in progress: one numbered cell per question, coloured by
 * whether that question was answered and labelled with its question type. The user's choice is
 * then reported back to the calling activity. onCreateViewRequestData reads both the question int
 * array and the data JSON string from the launching intent. The array sets the cell count and the
 * answered state, and the parsed list supplies each cell's type. Tapping a cell returns its
 * position as pos, the first bottom button returns finsh "1", and the second button closes the
 * sheet without a result.
 */
package com.meltavel.jiaoshi.fragment.home.test;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.fragment.tab.TabGridFragment;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.meltavel.jiaoshi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SheetFragment extends TabGridFragment implements JsonListAdapter.AdapterListener {
    /**
     * Question list parsed from the data extra. It stays null if the JSON cannot be parsed, and
     * cells then show no type label.
     */
    JSONArray array;
    public SheetFragment() {
        super(false);
    }
    /**
     * Answer state for each question, indexed by position. Its length is the grid's item count.
     */
    int[] question;
    @Override
    protected void onCreateViewRequestData() {
        super.onCreateViewRequestData();
        question = getActivity().getIntent().getIntArrayExtra("question");
        String data = getActivity().getIntent().getStringExtra("data");
        try {
            // Expects the shape {data:{list:[...]}}. A JSONException is only printed, which leaves
            // array null.
            array=new JSONObject(data).optJSONObject("data").optJSONArray("list");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (loadingContent())
            paddingGridData();
    }

    @Override
    protected void onGridLastItemVisible(GridView gridView) {
        super.onGridLastItemVisible(gridView);
        // There is no paging here, so reaching the end only ends the base class's loading state.
        refreshOver();
    }

    @Override
    protected void onPaddingGridData(GridView gridView) {
        super.onPaddingGridData(gridView);
        // All data comes from the intent, so there is nothing to reload, and the base class's
        // refresh switch is turned off.
        setIsRefreshSwitch(false);
        View bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.sheet_bottom, null);
        bottomView.findViewById(R.id.sheet_txt2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second bottom button finishes without calling setResult, so the caller gets
                // no extras back.
                getActivity().finish();
            }
        });
        // For type 1 the first bottom button reads 完成; in every case it returns the finsh flag.
        if (getActivity().getIntent().getIntExtra("type",0)==1){
            ((TextView)bottomView.findViewById(R.id.sheet_txt1)).setText("完成");
        }
        bottomView.findViewById(R.id.sheet_txt1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent();
                i.putExtra("finsh","1");
                getActivity().setResult(Activity.RESULT_OK,i);
                getActivity().finish();
            }
        });
        addFootView(bottomView);
        // Five cells per row, so question 7 (pos 6) sits in the second row, second column.
        gridView.setNumColumns(5);
        // No bean is passed: the item count comes from getCount, and each cell reads question and
        // array by position.
        gridView.setAdapter(new JsonListAdapter(getActivity(), null, this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Applies the sheet_out exit animation as the sheet closes.
        getActivity().overridePendingTransition(0, R.anim.sheet_out);
    }

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder holder, JsonBaseBean jsonBean, final int pos, View root, boolean isInitRoot) {
        // Cells are numbered from 1, while pos starts at 0.
        holder.title.setText((pos + 1) + "");
        // a non-zero entry marks an answered question
        int num = question[pos];
        if (num != 0) {
            holder.view.setBackgroundResource(R.drawable.sheet_item2);
        }else{
            holder.view.setBackgroundResource(R.drawable.sheet_item1);
        }
        int type=0;
        // Guards against a missing list or one shorter than question. In that case type stays 0
        // and no label is set.
        if (array!=null&&pos<array.length()){
            type=array.optJSONObject(pos).optInt("type");
        }
        // Maps the numeric type to its label. Values outside 1 to 17 leave the tag text as it was.
        if (type==1){
            holder.tag.setText("单选");
        }else if (type==2){
            holder.tag.setText("判断");
        }else if (type==3){
            holder.tag.setText("多选");
        }else if (type==4){
            holder.tag.setText("名词解析");
        }else if (type==5){
            holder.tag.setText("简答");
        }else if (type==6){
            holder.tag.setText("填空");
        }else if (type==7){
            holder.tag.setText("论述");
        }else if (type==8){
            holder.tag.setText("材料分析");
        }else if (type==9){
            holder.tag.setText("辨析");
        }else if (type==10){
            holder.tag.setText("活动设计");
        }else if (type==11){
            holder.tag.setText("分析应用");
        }else if (type==12){
            holder.tag.setText("案例分析");
        }else if (type==13){
            holder.tag.setText("写作");
        }else if (type==14){
            holder.tag.setText("教学设计");
        }else if (type==15){
            holder.tag.setText("音标");
        }else if (type==16){
            holder.tag.setText("翻译");
        }else if (type==17){
            holder.tag.setText("阅读理解");
        }
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i=new Intent();
                // The caller receives the zero-based position of the tapped question.
                i.putExtra("pos",pos);
                getActivity().setResult(Activity.RESULT_OK,i);
                getActivity().finish();
            }
        });
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder holder, View root) {
        holder.title = (TextView) root.findViewById(R.id.item_sheet_txt);
        holder.view = root.findViewById(R.id.item_sheet_layout);
        holder.tag= (TextView) root.findViewById(R.id.item_sheet_type);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.item_sheet;
    }

    @Override
    public int getCount() {
        // One cell per entry of the intent's question array.
        return question.length;
    }
}
