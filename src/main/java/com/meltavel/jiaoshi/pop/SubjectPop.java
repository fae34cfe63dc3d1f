/*
 * Shows a two-level picker in a popup: the left list shows the entries of mData's "data" array,
 * and picking one fetches that entry's children through HttpCache and shows them in the right
 * list. Picking a child dismisses the popup and reports the child's position, the parent id, the
 * child id and the child name to the listener. The fields oneId and twoId are shared by both
 * adapters and the click handlers to mark the current selection. When a parent id is passed in,
 * its children are loaded as soon as the popup is built.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.mainlibrary.utils.common.StringUtil;
import com.example.mainlibrary.utils.json.JsonBaseBean;
import com.example.mainlibrary.utils.net.HttpUtil;
import com.example.mainlibrary.utils.net.RequestObject;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.myUtil.CommonData;
import com.meltavel.jiaoshi.myUtil.MyToast;
import com.meltavel.jiaoshi.sqlLite.HttpCache;

import java.util.HashMap;
import java.util.Map;

public class SubjectPop extends BasePopWindow {

    JsonBaseBean mData;
    Context mContext;
    City2Adapter adapter2;
    JsonBaseBean childData;
    String oneId,twoId;
    String pid,cid;
    ListView listView2;
    /**
     * Sets up no content view or data. Only the six-argument constructor builds the lists.
     */
    public SubjectPop(Activity context) {
        super(context);
    }
    PopSelectListener listener;
    public void setListener(PopSelectListener listener){
        this.listener=listener;

    }
    public interface  PopSelectListener{
        void onItemClick(int position,String oneId,String twoId,String name);

    }

    public SubjectPop(Activity context, JsonBaseBean data, String id, String twoId,String pid,String cid) {
        super(context);
        this.mData = data;
        this.mContext = context;
        this.oneId = id;
        this.twoId=twoId;
        this.pid=pid;
        this.cid=cid;
        // A child id means nothing without a parent, so it is cleared and no right-list row is
        // highlighted.
        if(StringUtil.isEmpty(oneId)){
            this.twoId="";
        }
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_city, null);

        ListView listView1 = (ListView) v.findViewById(R.id.pop_city_list1);
         listView2 = (ListView) v.findViewById(R.id.pop_city_list2);
        // The right list stays hidden until a parent is picked or given.
        listView2.setVisibility(View.GONE);
        final City1Adapter adapter1 = new City1Adapter();
        listView1.setAdapter(adapter1);
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listView1.smoothScrollToPosition(position);
                // getItem returns the parent's "Id" string, not its name, so oneId holds an id.
                oneId=adapter1.getItem(position).toString();
                // The previous parent's children are dropped first, so none of them can be picked
                // with the new parent while its fetch runs or after it fails.
                adapter2=null;
                listView2.setAdapter(null);
                getChildData(oneId);
                adapter1.notifyDataSetChanged();
                listView2.setVisibility(View.VISIBLE);

            }
        });

        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               SubjectPop.this.dismiss();
               if(listener!=null){
                   // The child id comes from getItemId, which reads "Id" with optInt. An Id of 12
                   // is sent as "12", and a missing Id is sent as "0".
                   listener.onItemClick(position,oneId,""+adapter2.getItemId(position),adapter2.getItem(position).toString());
               }
            }
        });

        // A preselected parent loads its children right away. The left list is refreshed so its
        // row is highlighted.
        if(!StringUtil.isEmpty(oneId)){
            getChildData(oneId);
            adapter1.notifyDataSetChanged();
            listView2.setVisibility(View.VISIBLE);
        }
        v.findViewById(R.id.pop_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubjectPop.this.dismiss();
            }
        });

        setContentView(v);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(400);
    }

    /**
     * Asks the cached GET for the children of one parent, filtered by province and city. A
     * pageSize of 9999 fetches them all in one page. On a cache hit, HttpCache calls back at once,
     * before this method returns.
     */
    private void getChildData(String id){
        Map<String,String> param=new HashMap<>();
        param.put("parent",id);
        param.put("provinceId",pid);
        param.put("cityId",cid);
        param.put("pageSize","9999");
        RequestObject object=new RequestObject(mContext,"http://www.subjects-host.example:8080/api/Subject/subject",param,false);

       HttpCache.getInstance(mContext).doGet(object, "正在获取数据，请稍后...", true, new HttpUtil.GetTaskCallBack() {
            @Override
            public void onTaskPostExecute(String callBackStr) {
                JsonBaseBean datas=JsonBaseBean.getJsonbase(callBackStr);


                // Only a ret of 0 replaces childData. Any other ret leaves the right list empty.
                if(datas.getRet()==0){
                    childData=datas;
                    // The adapter is attached on the first success after a pick. Later successes
                    // only notify it, since it always reads the current childData.
                    if(adapter2==null){
                        adapter2=new City2Adapter();
                        listView2.setAdapter(adapter2);
                    }else {
                        adapter2.notifyDataSetChanged();
                    }
                }
            }
            @Override
            public void onTaskPostExecuteFailure(String callBackStr) {
                // A failure only shows a toast. The right list stays empty, because the click on
                // the left list already dropped the old adapter.
                MyToast.showToast(mContext, CommonData.NONETHINT);
            }
        });
    }

    /**
     * Right-list adapter over childData's "data" array. It must not be attached before childData is
     * set, because every method reads it.
     */
    private class City2Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Counts the rows in the "data" array of the last successful answer.
            return childData.getJsonData().optJSONArray("data").length();
        }

        @Override
        public Object getItem(int position) {
            return childData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name");
        }

        @Override
        public long getItemId(int position) {
            return childData.getJsonData().optJSONArray("data").optJSONObject(position).optInt("Id");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView=LayoutInflater.from(mContext).inflate(R.layout.city_pop_item,null);
                holder=new ViewHolder();
                holder.title=(TextView) convertView.findViewById(R.id.city_txt);
                holder.icon=convertView.findViewById(R.id.city_right);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            // The right-arrow icon is hidden on every right-list row.
            holder.icon.setVisibility(View.GONE);
            holder.title.setText(childData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name"));
            // twoId is set only by the constructor, so this highlights the preselected child. The
            // colour is set in both branches because a recycled row keeps its old colour.
            if(!StringUtil.isEmpty(twoId)&&twoId.equals(childData.getJsonData().optJSONArray("data").optJSONObject(position).optString("Id"))){
                holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            }else{
                holder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
            }
            return convertView;
        }
        public class ViewHolder {
            public TextView title;
            private View icon;
        }
    }

    /**
     * Left-list adapter over mData's "data" array. Each item is the entry's "Id" string, and each
     * item id is its position.
     */
    private class City1Adapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.getJsonData().optJSONArray("data").length();
        }

        @Override
        public Object getItem(int position) {
            return mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("Id");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView=LayoutInflater.from(mContext).inflate(R.layout.city_pop_item,null);
                holder=new ViewHolder();
                holder.title=(TextView) convertView.findViewById(R.id.city_txt);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            holder.title.setText(mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("name"));
            // The selected parent gets a white background and the theme colour, and every other
            // row gets line_bg and black1. Both are set each time because rows are recycled.
            if(!StringUtil.isEmpty(oneId)&&oneId.equals(mData.getJsonData().optJSONArray("data").optJSONObject(position).optString("Id"))){
                convertView.setBackgroundResource(R.color.white);
                holder.title.setTextColor(mContext.getResources().getColor(R.color.theme_color));
            }else{
                holder.title.setTextColor(mContext.getResources().getColor(R.color.black1));
                convertView.setBackgroundResource(R.color.line_bg);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView title;
        }
    }

}
