/*
 * Builds a dialog from a fixed layout and lets callers fill it in one of two modes. In message
 * mode, setPositiveButton and setNegativeButton show and wire the buttons, and addTextView or
 * addEditText append views to the content panel while hiding the list. In list mode, setItems
 * fills the list and hides the title, content and button panels. The constructor looks up every
 * view once, so the other methods can run in any order afterwards. Both modes change the list's
 * visibility: adding text after setItems hides the list, and setItems hides any text added before
 * it.
 */
package com.renvozo.mobile.findmeituphone.meitudialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renvozo.mobile.findmeituphone.R;

public class MeituAlertDialog extends Dialog {



    private Context mContext;

    /**
     * These view fields are public, so callers can also restyle or rewire them directly after
     * construction.
     */
    public TextView mTitle;// 标题
    public Button mPositiveButton;// 是按钮
    public Button mNegativeButton;// 否按钮
    public ListView mListView;

    /**
     * Holds the array last passed to setItems and stays null until then.
     */
    public String[] mListItems;

    /**
     * Parent for addTextView and addEditText; each call appends below the views added earlier.
     */
    private LinearLayout mContentLinearLayout;// 内容
    private LinearLayout mButtonPanelLinearLayout;
    private View mTitleContent;


    /**
     * The layout must be set before the findViewById lookups, since they return null on a dialog
     * whose content view is not yet set.
     */
    public MeituAlertDialog(Context context) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.meitu_dialog_alert_dialog_meitu);

        Window dialogWindow = getWindow();
        dialogWindow.getAttributes();

        mTitle = (TextView) findViewById(R.id.alertTitle);
        mPositiveButton = (Button) findViewById(R.id.btn_positiveButton);
        mNegativeButton = (Button) findViewById(R.id.btn_negativeButton);
        mContentLinearLayout = (LinearLayout) findViewById(R.id.contentPanel);
        mListView = (ListView) findViewById(R.id.listcontent);
        mButtonPanelLinearLayout = (LinearLayout) findViewById(R.id.buttonPanel);
        mTitleContent = findViewById(R.id.title);
    }

    /**
     * 显示确认按钮并设置文字和点击监听
     *
     * @param text
     * @param listener
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {

        // Making the button visible here means a button that is never set keeps whatever
        // visibility the layout gives it.
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        mPositiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {

        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButton.setOnClickListener(listener);
    }


    /**
     * 添加指定文字
     * 返回textview对应的ID
     */
    public int addTextView(String content, boolean center) {

        // Returns a generated id so the caller can later find this TextView with findViewById;
        // View.generateViewId gives ids that do not clash with resource ids.
        TextView text = new TextView(mContext, null, R.style.MyDialog);
        text.setId(View.generateViewId());
        text.setText(content);
        text.setTextColor(mContext.getResources().getColor(R.color.dialog_message_color));
        if (center) {
            text.setGravity(Gravity.CENTER);
        }
        // Padding is in pixels: 5 left and 40 top, which spaces each added text from the view
        // above it.
        text.setPadding(5, 40, 0, 0);
        mContentLinearLayout.addView(text);
        mListView.setVisibility(View.GONE);

        return text.getId();
    }

    /**
     * 添加输入框
     *
     * @param pIsPassword 是否为密码输入框
     * @return 输入框
     */
    public EditText addEditText(boolean pIsPassword) {
        // Password mode sets both a password input type and a transformation method so typed
        // characters are masked. The EditText is returned so the caller can read its text later.
        EditText editText = new EditText(mContext);

        if (pIsPassword) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        editText.setEnabled(true);
        mContentLinearLayout.addView(editText);
        mListView.setVisibility(View.GONE);
        return editText;
    }


    public void setDialogTitle(String ptitle) {
        mTitle.setText(ptitle);
    }

    /**
     * 设置列表项
     *
     * @param pListItems
     */
    public ListView setItems(String[] pListItems) {

        // List mode hides the button panel, so no positive or negative button shows. Taps must be
        // handled on the returned ListView, for example with setOnItemClickListener.
        mListItems = pListItems;
        ListAdapter listAdapter = new ArrayAdapter(mContext, R.layout.meitu_dialog_list_item, pListItems);
        mListView.setAdapter(listAdapter);
        mButtonPanelLinearLayout.setVisibility(View.GONE);
        mContentLinearLayout.setVisibility(View.GONE);
        mTitle.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mTitleContent.setVisibility(View.GONE);
        return mListView;
    }


}
