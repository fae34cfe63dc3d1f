package obvito.lian.com.dialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Chained-setter message dialog, built like EditTextDialog: call builder() first. Besides the
 * negative/positive pair it can stack full-width item buttons (addItemBtn) above that pair. Every
 * button runs its listener (null = none) and then dismisses. show() may be called again on the
 * same instance.
 */
public class MyAlertDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_bg;
	private TextView txt_title;
	private TextView txt_msg;
	private LinearLayout layout_items;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	private boolean showTitle = false;
	private boolean showMsg = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	private int dialogWidth;

	public MyAlertDialog(Context context) {
		this.context = context;
		// 85% of the screen width, as in EditTextDialog.
		this.dialogWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
	}

	public MyAlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_myalertdialog, null);
		lLayout_bg = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		txt_msg.setVisibility(View.GONE);
		layout_items = (LinearLayout) view.findViewById(R.id.layout_items);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		showTitle = true;
		txt_title.setText(title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		showMsg = true;
		txt_msg.setText(msg);
		return this;
	}

	public MyAlertDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		btn_pos.setText("".equals(text) ? "确定" : text);
		btn_pos.setOnClickListener(dismissAfter(listener));
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		btn_neg.setText("".equals(text) ? "取消" : text);
		btn_neg.setOnClickListener(dismissAfter(listener));
		return this;
	}

	/** Adds a full-width button below the message; buttons stack in call order. */
	public MyAlertDialog addItemBtn(String text, View.OnClickListener listener) {
		Button item = (Button) LayoutInflater.from(context).inflate(R.layout.layout_myalertdialog_item, layout_items, false);
		item.setText(text);
		item.setOnClickListener(dismissAfter(listener));
		layout_items.addView(item);
		return this;
	}

	private View.OnClickListener dismissAfter(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				dialog.dismiss();
			}
		};
	}

	private void setLayout() {
		// The title is always shown: "提示" unless setTitle was called.
		if (!showTitle) {
			txt_title.setText("提示");
		}
		txt_title.setVisibility(View.VISIBLE);
		txt_msg.setVisibility(showMsg ? View.VISIBLE : View.GONE);

		// With no button of any kind, a single "确定" that only dismisses.
		if (!showPosBtn && !showNegBtn && layout_items.getChildCount() == 0) {
			btn_pos.setText("确定");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setOnClickListener(dismissAfter(null));
		}
		if (showPosBtn && showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_right_selector);
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_left_selector);
			img_line.setVisibility(View.VISIBLE);
		}
		if (showPosBtn && !showNegBtn) {
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		if (!showPosBtn && showNegBtn) {
			btn_neg.setVisibility(View.VISIBLE);
			btn_neg.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
		lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
	}

	public void show() {
		setLayout();
		dialog.show();
	}
}
