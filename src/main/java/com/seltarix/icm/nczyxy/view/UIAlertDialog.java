/*
 * Builds and shows an alert dialog from settings stored by its setters, so every setter must be
 * called before show(). Each show() creates a fresh AlertDialog. It shows either a list dialog
 * pinned to the bottom of the screen or a centred title and message dialog with two buttons. In
 * both cases the window content is replaced after the dialog is shown, and then the views are
 * looked up and wired. dismiss() works only after show() has assigned the dialog.
 */
package com.seltarix.icm.nczyxy.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.adapter.DialogListAdapter;
import com.seltarix.icm.nczyxy.util.StringUtil;
import com.seltarix.icm.nczyxy.util.ViewUtils;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class UIAlertDialog {

	private Activity activity;

	private AlertDialog.Builder dialogBuilder;

	private AlertDialog dialog;

	private String positiveText = "";

	private String negativeText = "";

	private String title;

	private String msg;

	private View.OnClickListener positiveOnClick;

	private View.OnClickListener negativeOnClick;

	private String cancelText;

	private View.OnClickListener cancelOnClick;

	/**
	 * Set to true by setItems as well as by setListDialog; it picks the branch taken in show().
	 */
	private boolean isListDialog;

	private AdapterView.OnItemClickListener itemClickListener;

	private Window dialogWindow;

	private EditText editText;

	/**
	 * Size in sp applied to the message text; zero keeps the size from the layout.
	 */
	private float fontSize = 17f;

	/**
	 * In a list dialog, hides the bottom button bar, the divider and the title.
	 */
	private boolean isContextMenu;

	/**
	 * When set, pressing back on a list dialog finishes the whole activity.
	 */
	private boolean isFinishContext;

	private List<Map<String, String>> items;

	public void setCancelOnClick(String cancelText, View.OnClickListener cancelOnClick) {
		this.cancelText = cancelText;
		this.cancelOnClick = cancelOnClick;
	}

	/**
	 * A new builder per show, so the dialog field always points at the dialog most recently shown.
	 */
	private void initDialog() {
		dialogBuilder = new AlertDialog.Builder(activity);
	}

	public void setContextMenu(boolean isContextMenu) {
		this.isContextMenu = isContextMenu;
	}

	public void setItems(List<Map<String, String>> items, AdapterView.OnItemClickListener itemClickListener) {
		this.isListDialog = true;
		this.items = items;
		this.itemClickListener = itemClickListener;
	}

	public void setTtileMsg(String title, String msg) {
		this.title = title;
		this.msg = msg;
	}

	public void setPositiveOnClick(String positiveText, View.OnClickListener positiveOnClick) {
		this.positiveText = positiveText;
		this.positiveOnClick = positiveOnClick;
	}

	public void setNegativeOnClick(String negativeText, View.OnClickListener negativeOnClick) {
		this.negativeText = negativeText;
		this.negativeOnClick = negativeOnClick;
	}

	public void show() {
		initDialog();
		if (isListDialog) {
			if (isFinishContext){
				dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(keyCode == KeyEvent.KEYCODE_BACK){
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								activity.finish();
							}
						}
						return false;
					}
				});
			}
			dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// The menu key closes the list dialog on key down.
					if(keyCode == KeyEvent.KEYCODE_MENU){
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							dismiss();
						}
					}
					if (isFinishContext && keyCode == KeyEvent.KEYCODE_BACK) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							activity.finish();
						}
					}
					// Returning false lets the dialog still run its default key handling, so back
					// also cancels it.
					return false;
				}
			});

			dialog = dialogBuilder.create();
			// Touching outside does not close the dialog; only the buttons or keys do.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// Runs after dialog.show() because the AlertDialog installs its own content when first
			// shown; setting the layout afterwards replaces it.
			setShowListDialog();
		} else {
			dialog = dialogBuilder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setView(View.inflate(activity, R.layout.layout_alertdialog, null));
			dialog.show();
			setShowAlertDialog();
		}
	}

	private void setShowAlertDialog() {

		dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setWindowAnimations(R.style.dialogWindowAnim);
		dialogWindow.setContentView(R.layout.layout_alertdialog);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		// Full screen height and 80 percent of the width, for example 1080 px giving 864; alpha
		// 0.95 makes the window slightly translucent.
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.alpha = 0.95f;
		lp.height = ViewUtils.getScreenHeight(activity) * 1;
         lp.width = (int) (ViewUtils.getScreenWidth(activity) * 0.8);
		dialogWindow.setAttributes(lp);

		TextView content = (TextView) dialogWindow.findViewById(R.id.title);
		TextView mag = (TextView) dialogWindow.findViewById(R.id.content);
		content.setText(title);
		mag.setText(msg);
		// The default is 17, so this applies unless setFontSize(0) was called.
		if (fontSize != 0){
			mag.setTextSize(fontSize);
		}

		Button positiveButton = (Button) dialogWindow.findViewById(R.id.btn_ok);
		Button negativeBtn = (Button) dialogWindow.findViewById(R.id.btn_cancel);

		// Button text is replaced only when a listener is given, so a button without a listener
		// keeps the text from the layout. The wrapper dismisses the dialog after the caller's
		// listener runs.
		if (positiveOnClick != null) {
			positiveButton.setText(positiveText);
			positiveButton.setOnClickListener(new IOnClickListerner(positiveOnClick, dialog));
		}

		if (negativeOnClick != null) {
			negativeBtn.setText(negativeText);
			negativeBtn.setOnClickListener(new IOnClickListerner(negativeOnClick, dialog));
		}

		// Without a caller listener, a button just dismisses the dialog.
		if (positiveOnClick == null) {
			positiveButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		if (negativeOnClick == null){
			negativeBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	}

	public void setBtnDrawable(Button b, Drawable dr){
		// Uses setBackgroundDrawable below API 16, where setBackground is not available.
		if(Build.VERSION.SDK_INT < 16) {
			b.setBackgroundDrawable(dr);
		} else {
			b.setBackground(dr);
		}
	}
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
	}
	@SuppressLint("NewApi")
	private void setShowListDialog() {
		dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.listDialogWindowAnim);
		dialogWindow.setContentView(R.layout.layout_alertdialog_list);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The list dialog spans the full screen width.
		lp.width = ViewUtils.getScreenWidth(activity);
		dialogWindow.setAttributes(lp);

		TextView titleTV = (TextView)dialogWindow.findViewById(R.id.title);
		titleTV.setText(title);

		Button btn = (Button) dialogWindow.findViewById(R.id.bottomBtn);
		// By default the bottom button dismisses the dialog. A cancelOnClick set below replaces
		// this listener, so that listener must dismiss the dialog itself if it should close.
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout bootomLayout = (LinearLayout) dialogWindow.findViewById(R.id.bottomLayout);
		if (isContextMenu){
			bootomLayout.setVisibility(View.GONE);
		}
		// The button keeps its layout text unless cancelText is non-blank according to
		// StringUtil.isBlank.
		if (!StringUtil.isBlank(cancelText)){
			btn.setText(cancelText);
		}
		if (cancelOnClick != null){
			btn.setOnClickListener(cancelOnClick);
		}

		if (isContextMenu){
			dialogWindow.findViewById(R.id.devider_view).setVisibility(View.GONE);
			titleTV.setVisibility(View.GONE);
		}

		ListView list = (ListView) dialogWindow.findViewById(R.id.list);
		// The item listener is attached directly, with no dismiss wrapper, so closing on selection
		// is up to the caller.
		list.setOnItemClickListener(itemClickListener);
		list.setAdapter(new DialogListAdapter(activity, items));
	}

	public boolean isShowing(){
		// Returns false before the first show(), while no dialog exists yet.
		if (dialog == null)
			return false;
		return dialog.isShowing();
	}
	public void dismiss(){
		// Throws if called before show(), because the dialog is only created there.
		dialog.dismiss();
	}

	public UIAlertDialog(Activity activity) {
		this.activity = activity;
		// Loads the localized default button labels; setPositiveOnClick and setNegativeOnClick
		// overwrite them.
		positiveText = activity.getResources().getString(R.string.string_dialog_sure);
		negativeText = activity.getResources().getString(R.string.cancel);
	}

	public void setListDialog(boolean isListDialog) {
		this.isListDialog = isListDialog;
	}

	public void setFinishContext(boolean isFinishContext) {
		this.isFinishContext = isFinishContext;
	}

	public EditText getEditText(){
		return editText;
	}
}
