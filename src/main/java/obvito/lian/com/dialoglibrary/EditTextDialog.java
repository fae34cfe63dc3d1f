/*
 * A builder-style wrapper around a Dialog that holds a title, an EditText and up to two buttons.
 * builder() must be called first: it inflates the layout, hides the title, buttons and divider,
 * and creates the Dialog, and every setter after it uses those views. The setters record in flags
 * which parts were asked for. show() runs setLayout, which makes those parts visible, picks button
 * backgrounds by how many buttons there are, and sets the width to 85% of the screen unless
 * setDialogWidth set a size. Each button dismisses the dialog after its listener runs.
 */
package obvito.lian.com.dialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EditTextDialog {
	private Context context;
	private Dialog dialog;
	private LinearLayout myalertdialog_root;
	private TextView txt_title;
	private EditText txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private ImageView img_line;
	/**
	 * These three flags are set by the setters and read only by setLayout to decide what to show.
	 */
	private boolean showTitle = false;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;
	/**
	 * The theme style for the Dialog, read when builder() creates it.
	 */
	private int myDialogStyle = 0;
	/**
	 * The width in pixels, computed once in init: a 1080 px wide screen gives 918.
	 */
	private double myDialogWidth = 0;
	/**
	 * True once setDialogWidth has applied a size, which stops setLayout from overwriting it.
	 */
	private boolean setDialogWidthHight = false;

	public interface EditDialogListener{
		public void listener(String msg);
	}

	public EditTextDialog(Context context) {
		init(context);

	}

	public EditTextDialog(Context context, int dialogStyle) {
		init(context);
		// Set after init so that it replaces the style init assigns.
		this.myDialogStyle = dialogStyle;
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		this.context = context;
		this.myDialogStyle = R.style.AlertDialogStyle;
		this.myDialogWidth = context.getResources().getDisplayMetrics().widthPixels * 0.85;
	}

	public EditTextDialog builder() {

		View view = LayoutInflater.from(context).inflate(R.layout.layout_edittextdialog, null);
		myalertdialog_root = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_title.setVisibility(View.GONE);
		txt_msg = (EditText) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_neg.setVisibility(View.GONE);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		btn_pos.setVisibility(View.GONE);
		img_line = (ImageView) view.findViewById(R.id.img_line);
		img_line.setVisibility(View.GONE);

		dialog = new Dialog(context, myDialogStyle);
		dialog.setContentView(view);

		return this;
	}

	/**
	 * A zero argument leaves that side at its usual size: width 0 uses myDialogWidth, and height 0
	 * uses WRAP_CONTENT. If both are zero nothing changes, and show() applies the usual width. For
	 * example, (0, 400) gives width myDialogWidth and height 400.
	 */
	public EditTextDialog setDialogWidth(int dialogWidth, int myDialogHight) {
		if (dialogWidth == 0 || myDialogHight == 0) {
			if (dialogWidth != 0) {
				this.setDialogWidthHight = true;
				myalertdialog_root.setLayoutParams(
						new FrameLayout.LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT));
			}
			if (myDialogHight != 0) {
				this.setDialogWidthHight = true;
				myalertdialog_root.setLayoutParams(
						new FrameLayout.LayoutParams((int) this.myDialogWidth, myDialogHight));
			}
		} else {
			this.setDialogWidthHight = true;
			myalertdialog_root.setLayoutParams(new FrameLayout.LayoutParams(dialogWidth, myDialogHight));
		}
		return this;
	}

	public EditTextDialog setTitle(String title) {
		this.showTitle = true;
		// An empty string falls back to the title 标题. Any other value, null included, is passed to
		// setText as given.
		if ("".equals(title)) {
			txt_title.setText("标题");
		} else {
			txt_title.setText(title);
		}
		return this;
	}

	/**
	 * function 输入框提示
	 * @param msg
	 * @return EditTextDialog
	 */
	public EditTextDialog setEditHint(String msg) {
		txt_msg.setHint(msg);
		return this;
	}

	/**
	 * function 输入草稿
	 * @param msg
	 * @return EditTextDialog
	 */
	public EditTextDialog setEditMsg(String msg) {
		txt_msg.setText(msg);
		return this;
	}

	/**
	 * function 获取输入内容
	 * @return String
	 */
	public String getMsg(){
		return txt_msg.getText().toString();
	}

	/**
	 * function 设置点击对话框外不消失（false）
	 * @param cancel
	 * @return EditTextDialog
	 */
	public EditTextDialog setCancelable(boolean cancel) {
		// This needs builder() first, since that is where dialog is created.
		this.dialog.setCancelable(cancel);
		return this;
	}

	/**
	 * function 输入框格式
	 * @param type
	 * @return EditTextDialog
	 */
	public EditTextDialog setEditType(int type){
		txt_msg.setInputType(type);
		return this;
	}

	public EditTextDialog setPositiveButton(String text, final EditDialogListener listener) {
		this.showPosBtn = true;
		if ("".equals(text)) {
			btn_pos.setText("确定");
		} else {
			btn_pos.setText(text);
		}
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the text as it is at the moment of the click, before the
				// dialog is dismissed.
				listener.listener(txt_msg.getText().toString());
				dialog.dismiss();
			}
		});
		return this;
	}

	public EditTextDialog setNegativeButton(String text, final View.OnClickListener listener) {
		this.showNegBtn = true;
		if ("".equals(text)) {
			btn_neg.setText("取消");
		} else {
			btn_neg.setText(text);
		}
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void setLayout() {
		// Without setTitle, the title 提示 is shown, so the title is visible in both cases.
		if (!showTitle) {
			txt_title.setText("提示");
			txt_title.setVisibility(View.VISIBLE);
		}
		if (showTitle) {
			txt_title.setVisibility(View.VISIBLE);
		}

		// With no buttons set, a single 确定 button is shown that only dismisses the dialog.
		if (!showPosBtn && !showNegBtn) {
			btn_pos.setText("确定");
			btn_pos.setVisibility(View.VISIBLE);
			btn_pos.setBackgroundResource(R.drawable.alertdialog_single_selector);
			btn_pos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// Two buttons take the left and right backgrounds with a divider between them, while a
		// single button takes the single background.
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

		// Applies the 85% width with wrapped height, unless setDialogWidth has already set a size.
		if (!setDialogWidthHight) {
			myalertdialog_root.setLayoutParams(new FrameLayout.LayoutParams(
					(int) this.myDialogWidth,
					LayoutParams.WRAP_CONTENT));
		}
	}

	public void show() {
		// The layout is settled from the flags just before display, so setters may be called in
		// any order after builder().
		setLayout();
		dialog.show();
	}
}
