/*
 * Builds a themed dialog from an inflated layout with a title, a scrollable message, optional
 * custom content and up to three buttons. Builder setters only record texts, listeners and views.
 * createWithStyle inflates the layout and hides the second and third buttons, with their separator
 * lines, when no text was given for them. It wires each button to its listener with indexes 0, 1
 * and 2, then fills the title, message and content slots. Buttons must be set in order first,
 * second, third, or the setters throw.
 */
package com.dallalix.kdmoa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallalix.kdmoa.R;

public class KDialog extends Dialog {

    public KDialog(Context context, int theme) {
        super(context, theme);
    }

    public KDialog(Context context) {
        super(context);
    }
	
	@SuppressWarnings("deprecation")
	public static class Builder {
		
		private String message;
		private String title;
		private String firstButtonText;
		private String secondButtonText;
		private String thirdButtonText;
		private View contentView;
		private DialogInterface.OnClickListener firstButtonClickListener;
		private DialogInterface.OnClickListener secondButtonClickListener;
		private DialogInterface.OnClickListener thirdButtonClickListener;
		private Context context;
		/**
		 * A layout passed to setLayout needs the same ids that createWithStyle looks up, because
		 * the found views are used without null checks.
		 */
		private int layoutID=R.layout.common_dialog;
		/**
		 * Root view from the latest create call; null before the first one and replaced on each
		 * later call.
		 */
		private View dialogView;

		public View getDialogView() {
			return dialogView;
		}

		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}
		
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}
		
		public Builder setTitle(int titleId) {
			this.title = context.getString(titleId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setFirstButton(int positiveButtonText, 
				final DialogInterface.OnClickListener listener) {
			this.firstButtonText = (String) context
					.getText(positiveButtonText);
			this.firstButtonClickListener = listener;
			return this;
		}

		public Builder setFirstButton(String positiveButtonText, 
				final DialogInterface.OnClickListener listener) {
			this.firstButtonText = positiveButtonText;
			this.firstButtonClickListener = listener;
			return this;
		}

		public Builder setSecondButton(int negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			// Buttons fill in order, so a second button without a first is rejected with a
			// RuntimeException.
			if (firstButtonText == null) {
				throw new RuntimeException("请先设置第一个按钮");
			}
			this.secondButtonText = (String) context
					.getText(negativeButtonText);
			this.secondButtonClickListener = listener;
			return this;
		}

		public Builder setSecondButton(String negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			if (firstButtonText == null) {
				throw new RuntimeException("请先设置第一个按钮");
			}
			this.secondButtonText = negativeButtonText;
			this.secondButtonClickListener = listener;
			return this;
		}

		public Builder setThirdButton(int negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			// Likewise a third button needs the second one set first.
			if (secondButtonText == null) {
				throw new RuntimeException("请先设置第二个按钮");
			}
			this.thirdButtonText = (String) context
					.getText(negativeButtonText);
			this.thirdButtonClickListener = listener;
			return this;
		}

		public Builder setThirdButton(String negativeButtonText,
				final DialogInterface.OnClickListener listener) {
			if (secondButtonText == null) {
				throw new RuntimeException("请先设置第二个按钮");
			}
			this.thirdButtonText = negativeButtonText;
			this.thirdButtonClickListener = listener;
			return this;
		}


		
		
		/**
		 * Uses the default MyDialog style via create and shows the dialog at once.
		 */
		public KDialog show() {
			KDialog dialog=create();
			dialog.show();
			return dialog;
		}
		
		
		public Builder setLayout(int layoutID) {
			this.layoutID=layoutID;
			return this;
		}
		public KDialog create() {
			return createWithStyle(R.style.MyDialog);
		}
		public KDialog createWithStyle(int style) {
			final KDialog  dialog = new KDialog(context, style);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated fresh on every call, so one builder can make several independent dialogs,
			// though getDialogView only returns the last.
			dialogView = inflater.inflate(layoutID, null);
			dialog.addContentView(dialogView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			View firstButton=dialogView.findViewById(R.id.firstButton);
			View secondButton=dialogView.findViewById(R.id.secondButton);
			View thirdButton=dialogView.findViewById(R.id.thirdButton);
			
			// The second and third buttons are checked separately, so setting only the first and
			// second keeps both of those visible and hides the third with its separator.
			if(secondButtonText==null){
				dialogView.findViewById(R.id.btn_line1).setVisibility(View.GONE);
				secondButton.setVisibility(View.GONE);
			}
			if(thirdButtonText==null){
				dialogView.findViewById(R.id.btn_line2).setVisibility(View.GONE);
				thirdButton.setVisibility(View.GONE);
			}
			if (firstButtonText != null) {
				// The first label is looked up inside the button view, while the other two labels
				// are looked up from the dialog root.
				TextView text = (TextView) firstButton.findViewById(R.id.firstButtonTxt);
				text.setText(firstButtonText);
				if (firstButtonClickListener != null) {
					firstButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The click only forwards the dialog and the button index to the
							// listener; the dialog stays open unless the listener dismisses it.
							firstButtonClickListener.onClick(dialog, 0);
						}
					});
				}
			}

			if (secondButtonText != null) {
				TextView text = (TextView) dialogView
						.findViewById(R.id.secondButtonTxt);
				text.setText(secondButtonText);
				if (secondButtonClickListener != null) {
					secondButton.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									secondButtonClickListener.onClick(dialog, 1);
								}
							});
				}
			}
			
			if (thirdButtonText != null) {
				TextView text = (TextView) dialogView
						.findViewById(R.id.thirdButtonTxt);
				text.setText(thirdButtonText);
				if (thirdButtonClickListener != null) {
					thirdButton.setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									thirdButtonClickListener.onClick(dialog, 2);
								}
							});
				}
			}

			TextView title = (TextView) dialogView.findViewById(R.id.title);
			// A null or empty title hides the title view entirely.
			if (this.title==null||this.title.equals("")) 
				title.setVisibility(View.GONE);
			else
				title.setText(this.title);

			if(message!=null){
				TextView m=(TextView) dialogView.findViewById(R.id.message);
				// Scrolling movement lets a long message scroll inside its text view.
				m.setMovementMethod(ScrollingMovementMethod.getInstance()); 
				m.setText(message);
			}
			
			// set the content area
			if (contentView != null) {
				
				ViewGroup content= (ViewGroup) dialogView.findViewById(R.id.content);

			    // Anything the layout already put in the content slot is removed before
			    // contentView is added.
			    content.removeAllViews();
			    content.addView(contentView);
			    
			}
			dialog.setContentView(dialogView);
			return dialog;
		}
	}

}
