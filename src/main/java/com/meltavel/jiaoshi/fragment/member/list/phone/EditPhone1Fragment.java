/*
 * Shows the phone number passed in the host activity's "phone" extra and lets the user start
 * changing it. The button opens DetailActivity with fragment index 32 and the current number,
 * using request code 1. When that screen returns RESULT_OK for code 1, the "phone" extra of its
 * result replaces the shown number and the stored field.
 */
package com.meltavel.jiaoshi.fragment.member.list.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.mainlibrary.fragment.LoadingFragment;
import com.meltavel.jiaoshi.R;
import com.meltavel.jiaoshi.activity.DetailActivity;

/**
 * 我的-安全中心-修改手机号码
 */
public class EditPhone1Fragment extends LoadingFragment {

    TextView phoneTxt;
    /**
     * Kept in step with phoneTxt so that a later tap forwards the latest number rather than the
     * one the activity was launched with.
     */
    String phone;

    public EditPhone1Fragment() {
        super(true);
    }

    @Override
    public View onLoadingCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Read before inflating so the text view can be filled right away; getStringExtra gives
        // null when the extra is absent.
        phone = getActivity().getIntent().getStringExtra("phone");
        View root = inflater.inflate(R.layout.fragment_edit_phone1, container, false);
        phoneTxt = (TextView) root.findViewById(R.id.edit_phone_txt);
        phoneTxt.setText(phone);

        root.findViewById(R.id.edit_phone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("title", "修改手机号码");
                intent.putExtra("fragment_index", 32);
                intent.putExtra("phone", phone);
                startActivityForResult(intent, 1);
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must pass. A cancelled screen or any other request code leaves the shown
        // number unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            phone = data.getStringExtra("phone");
            phoneTxt.setText(phone);
        }
    }
}
