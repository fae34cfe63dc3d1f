/*
 * Shows a full-width popup with three mutually exclusive option buttons plus collect and share
 * actions, and reports each tap as an index from 1 to 5 through PopSelectListener. The three
 * option buttons are restyled by hand on every tap: the tapped one gets the theme background with
 * white text, and the other two get the gray background and gray text. That styling stays on the
 * views, so showing the same instance again shows the last choice. The listener is optional and
 * every handler checks it for null.
 */
package com.meltavel.jiaoshi.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavel.jiaoshi.R;

public class MorePop extends BasePopWindow {
    public MorePop(final Activity context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.more_pop, null);
        final    TextView item1=(TextView)view.findViewById(R.id.more_txt1);
        final    TextView item2=(TextView)view.findViewById(R.id.more_txt2);
        final    TextView item3=(TextView)view.findViewById(R.id.more_txt3);
        // Option 1 reports index 1; here the listener runs before dismiss, unlike the collect and
        // share actions below, which dismiss first.
        item1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                item1.setBackgroundResource(R.drawable.btn_them_layout);
                item1.setTextColor(context.getResources().getColor(R.color.white));

                item2.setBackgroundResource(R.drawable.btn_gray_laout);
                item2.setTextColor(context.getResources().getColor(R.color.gray4));

                item3.setBackgroundResource(R.drawable.btn_gray_laout);
                item3.setTextColor(context.getResources().getColor(R.color.gray4));

                if(listener!=null)
                    listener.onItemClick(1);
                dismiss();
            }
        });
        // Same pattern as option 1 with the roles swapped: option 2 is highlighted and index 2 is
        // reported.
        item2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                item2.setBackgroundResource(R.drawable.btn_them_layout);
                item2.setTextColor(context.getResources().getColor(R.color.white));

                item1.setBackgroundResource(R.drawable.btn_gray_laout);
                item1.setTextColor(context.getResources().getColor(R.color.gray4));

                item3.setBackgroundResource(R.drawable.btn_gray_laout);
                item3.setTextColor(context.getResources().getColor(R.color.gray4));
                if(listener!=null)
                    listener.onItemClick(2);
                dismiss();
            }
        });
        // Option 3 is highlighted and reported as index 3.
        item3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                item3.setBackgroundResource(R.drawable.btn_them_layout);
                item3.setTextColor(context.getResources().getColor(R.color.white));

                item2.setBackgroundResource(R.drawable.btn_gray_laout);
                item2.setTextColor(context.getResources().getColor(R.color.gray4));

                item1.setBackgroundResource(R.drawable.btn_gray_laout);
                item1.setTextColor(context.getResources().getColor(R.color.gray4));
                if(listener!=null)
                    listener.onItemClick(3);
                dismiss();
            }
        });
        // Collect action reports index 4 and leaves the option styling unchanged.
        view.findViewById(R.id.pop_more_collect).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null)
                    listener.onItemClick(4);
            }
        });

        // Share action reports index 5.
        view.findViewById(R.id.pop_more_share).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                if(listener!=null)
                    listener.onItemClick(5);
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Height wraps the content, unlike the list popups in this package, which fill the screen.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    public interface PopSelectListener {
        void onItemClick(int index);
    }
    PopSelectListener listener;
    /**
     * Without a listener the option buttons still restyle and every button still closes the popup,
     * but nothing is reported.
     */
    public void setListener(PopSelectListener listener) {
        this.listener = listener;
    }

}
