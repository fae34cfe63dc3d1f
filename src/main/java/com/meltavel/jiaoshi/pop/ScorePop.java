/*
 * Shows a list of whole-number scores counting down from max to 0 and reports the chosen one when
 * the OK button is pressed. The adapter gets no JSON data; its rows come only from max, through
 * getCount and OnPaddingItemData. selectedRow is shared by the row click handler, the row renderer
 * and the OK handler. A row tap only marks the choice, so the listener is called only from OK.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.adapter.JsonBeanAdapter;
import com.example.mainlibrary.adapter.JsonListAdapter;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.meltavel.jiaoshi.R;

public class ScorePop extends BasePopWindow implements JsonListAdapter.AdapterListener  {
    int max;
    /**
     * -1 means nothing has been chosen yet; OK then closes the popup without calling the listener.
     */
    int selectedRow=-1;

    @Override
    public void OnPaddingItemData(JsonBeanAdapter.ViewHolder viewHolder, JsonBaseBean base, int position, View parentView, boolean isInit) {
        viewHolder.title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
        // Row 0 shows max and the last row shows 0.
        viewHolder.title.setText("" + (max - position));
        if(selectedRow==position)
            viewHolder.icon.setVisibility(View.VISIBLE);
        else
            viewHolder.icon.setVisibility(View.GONE);
    }

    public interface PopScoreListener {
        void onItemClick(int index,int score);
    }

    @Override
    public void OnInitViewHolder(JsonBeanAdapter.ViewHolder viewHolder, View initView) {
        viewHolder.title = (TextView) initView.findViewById(R.id.pop_item_txt);
        viewHolder.icon=(ImageView)initView.findViewById(R.id.pop_item_right);
    }

    @Override
    public JsonBeanAdapter.ViewHolder obtainViewHolder() {
        return null;
    }

    @Override
    public int obtainLayoutID() {
        return R.layout.pop_item;
    }

    @Override
    public int getCount() {
        return max+1;
    }

    public ScorePop(Activity context,int maxs,final PopScoreListener listener) {
        super(context);
        // Example: maxs 5 gives max 5 and six rows, 5 down to 0; a maxs of 1 or less gives max 0
        // and a single row showing 0.
        this.max=maxs<=1?0:maxs;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_score, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_score_list);
        final    JsonListAdapter adapter = new JsonListAdapter(context, null, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedRow=position;
                // Redraws the rows so the icon moves to the newly tapped row.
                adapter.notifyDataSetChanged();
            }
        });
        view.findViewById(R.id.pop_score_ok).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                // The score is derived from the row: with max 5, row 2 reports score 3.
                if(listener!=null&&selectedRow>=0)
                    listener.onItemClick(selectedRow,max-selectedRow);
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(300);
    }
}
