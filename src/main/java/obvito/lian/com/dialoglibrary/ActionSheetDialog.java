package obvito.lian.com.dialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet of choices with a "取消" row under them. Call builder() first. A choice click runs
 * its listener with the choice's 1-based position, then dismisses.
 */
public class ActionSheetDialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	/** Text colour of a choice; null means Blue. */
	public enum SheetItemColor {
		Blue(0xFF037BFF), Red(0xFFFD4A2E);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.layout_actionsheet, null);
		view.setMinimumWidth(context.getResources().getDisplayMetrics().widthPixels);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.LEFT | Gravity.BOTTOM);
		return this;
	}

	public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
		final int which = lLayout_content.getChildCount() + 1;
		TextView item = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_actionsheet_item, lLayout_content, false);
		item.setText(text);
		item.setTextColor((color == null ? SheetItemColor.Blue : color).color);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(which);
				dialog.dismiss();
			}
		});
		lLayout_content.addView(item);
		return this;
	}

	public void show() {
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
