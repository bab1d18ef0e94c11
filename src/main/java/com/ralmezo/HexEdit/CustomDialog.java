/*
 * Builds a dialog from the custom_dialog layout, styled with R.style.Dialog. The Builder collects
 * an optional title, message, two button texts with their listeners, starting text for the edit
 * box and the set of characters allowed in it. create() then fills in only the parts that were
 * set, leaving the rest as the layout defines them. A button click passes the dialog and
 * BUTTON_POSITIVE or BUTTON_NEGATIVE to its listener. Nothing in create() dismisses the dialog, so
 * the listener has to do that. When allowed characters are given, MyInputFilter drops any other
 * character from the edit box.
 */
package com.ralmezo.HexEdit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralmezo.PS90HD.R;

/**
 * 自定义对话框
 */
public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * The theme is passed on to Dialog; create() always uses this constructor with R.style.Dialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    protected CustomDialog(Context context, boolean flag, OnCancelListener listener) {
        super(context, flag, listener);
    }
    /**
     * Every setter returns the builder so that calls can be chained, and a later call for the same
     * field replaces the earlier value.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveButtonText;
        private String negativeButtonText;
        private String searchContent;
        /**
         * Each character in this string may be typed into the edit box; null means no filter is
         * set.
         */
        private String digits;//允许输入的字符

        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The int overloads resolve a string resource right away through the builder's context, so
         * the text is fixed at the moment of the call.
         */
        public Builder setTitle(int title) {
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getResources().getString(message);
            return this;
        }

        /**
         * 确认按钮设置
         * @param buttonText 按钮文本
         * @param click 点击事件
         */
        public Builder setPositiveButton(String buttonText, DialogInterface.OnClickListener click) {
            this.positiveButtonText = buttonText;
            this.positiveButtonClickListener = click;
            return this;
        }
        
        /**
         * 设置搜索内容
         * @param edit 编辑框内容
         */
        public Builder setEditContent(String edit) {
            // create() puts this text into et_content and moves the cursor after it.
            this.searchContent = edit;
            return this;
        }
        
        public Builder setEditDigits(String digits) {
            // For example, "0123456789" would let only decimal digits into the edit box; the match
            // is exact, so upper and lower case letters count as different characters.
            this.digits = digits;
            return this;
        }

        public Builder setPositiveButton(int buttonText, DialogInterface.OnClickListener click) {
            this.positiveButtonText = context.getResources().getString(buttonText);
            this.positiveButtonClickListener = click;
            return this;
        }
        
        /**
         * 取消按钮设置
         * @param buttonText 按钮文本
         * @param click 点击事件
         */
        public Builder setNegativeButton(String buttonText, DialogInterface.OnClickListener click) {
            this.negativeButtonText = buttonText;
            this.negativeButtonClickListener = click;
            return this;
        }

        public Builder setNegativeButton(int buttonText, DialogInterface.OnClickListener click) {
            this.negativeButtonText = context.getResources().getString(buttonText);
            this.negativeButtonClickListener = click;
            return this;
        }

        /**
         * Each call inflates a fresh view and returns a new dialog, so one builder can produce
         * several independent dialogs.
         */
        public CustomDialog create() {
            //利用style创建CustomDialog
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);

            //获取布局
            View view = View.inflate(context, R.layout.custom_dialog, null);

            //添加布局
            dialog.addContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            //标题
            TextView mTvTitle;
            // With no title set, tv_title keeps whatever text the layout gives it.
            if(title != null){
                mTvTitle = (TextView) view.findViewById(R.id.tv_title);
                mTvTitle.setText(title);
            }
            
            //消息
            if(message != null){
                ((TextView) view.findViewById(R.id.tv_message)).setText(message);
            }
            
            //确认按钮
            if(positiveButtonText != null){
                Button mBtnConfirm = (Button) view.findViewById(R.id.btn_confirm);
                mBtnConfirm.setText(positiveButtonText);
                // With text but no listener, the button shows its text but clicking it does
                // nothing.
                if(positiveButtonClickListener != null){
                     mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                         public void onClick(View v) {
                             // The listener gets the dialog itself so that it can dismiss it or
                             // read the edit box.
                             positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                         }
                     });
                }
            }
            
            // The edit box is looked up on every call, so the layout must contain et_content even
            // when no content or digits are set.
            EditText editText = ((EditText) view.findViewById(R.id.et_content));
            
            if(digits != null)//输入限制
            {
            	// setFilters replaces every filter already on the EditText, including any set in
            	// the layout.
            	InputFilter[] filters = {new MyInputFilter(digits)};
                editText.setFilters(filters);
            }
            
            if(searchContent != null)
            {
            	editText.setText(searchContent);//设置搜索内容
            	// The cursor goes to the end of the text: for "1A2B" it lands at position 4.
            	editText.setSelection(searchContent.length());//设置编辑内容的光标显示在长度的后面
            }

            //取消按钮或者第二个按钮（按钮上写的什么，就是什么按钮）
            if(negativeButtonText != null){
                // Whatever text is given decides what this second button means; BUTTON_NEGATIVE is
                // reported either way.
                Button mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
                mBtnCancel.setText(negativeButtonText);
                if(negativeButtonClickListener != null){
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            }
            return dialog;
        }
        /**
         * UsernameFilterGeneric calls isAllowed for each typed or pasted character and removes the
         * ones it rejects.
         */
        class MyInputFilter extends LoginFilter.UsernameFilterGeneric {  
            private String mAllowedDigits;  
          
            public MyInputFilter(String allowedDigits) {  
                super();  
                mAllowedDigits = allowedDigits;  
            }  
          
            public boolean isAllowed(char c) {  
                // indexOf compares exact chars, so with "ABC" allowed, 'a' is rejected.
                if (mAllowedDigits.indexOf(c) != -1) {  
                    return true;  
                }  
                return false;  
            }
        }
    }
   
}
