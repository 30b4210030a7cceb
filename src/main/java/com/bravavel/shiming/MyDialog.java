/*
 * Builds a titled tip dialog with a message, an OK button, and an optional block holding name and
 * ID inputs with a close icon. The caller passes texts and flags to a constructor, registers
 * callbacks through the two setters, and then shows the dialog. onCreate copies the stored texts
 * into the layout once, and getName and getCode read the inputs afterwards. Whenever the content
 * view changes, the window width is reset to 88 percent of the screen.
 */
package com.bravavel.shiming;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongxia.xzpq.icp.R;

public class MyDialog extends Dialog {

    private OkDlgListener okDlgListener = null;
    private CloseDlgListener closeDlgListener = null;
    private String titleContent, content, butContent;
    private TextView titleTv;
    private TextView contentView;
    private Button button;
    private EditText nameEdit;
    private EditText codeEdit;
    private ImageView imageview;
    private boolean isShowCloseImg;
    private boolean isShowPolicy;
    private Context mContext;


    /**
     * Full form of the constructor. The shorter one below leaves content null unless
     * setDialogContent is used, and leaves the policy line hidden.
     */
    public MyDialog(Context context, String title, String content, String button, boolean isShowCloseImg, boolean isShowPolicy) {
        super(context, R.style.dialog);
        mContext = context;
        titleContent = title;
        this.content = content;
        butContent = button;
        this.isShowCloseImg = isShowCloseImg;
        this.isShowPolicy = isShowPolicy;
    }

    public MyDialog(Context context, String title, String button, boolean isShowCloseImg) {
        super(context, R.style.dialog);
        mContext = context;
        titleContent = title;
        this.butContent = button;
        this.isShowCloseImg = isShowCloseImg;
    }

    /**
     * 设置dialog内容部分的文案
     */
    public void setDialogContent(String content) {
        // Only takes effect if called before onCreate, because the text is copied into the view
        // once there.
        this.content = content;
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tips);
        titleTv = findViewById(R.id.uniform_dialog_title);
        titleTv.setText(titleContent);

        contentView = findViewById(R.id.center_content);
        contentView.setText(content);

        button = findViewById(R.id.base_okBtn);
        button.setText(butContent);
        // setOKDlgListener must be called before the user can tap, since this handler calls the
        // listener directly.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                okDlgListener.okDlg();
            }
        });

        nameEdit = findViewById(R.id.edit_name);
        codeEdit = findViewById(R.id.edit_code);
        LinearLayout layout = findViewById(R.id.shiming_layout);
        imageview = findViewById(R.id.dia_close);
        // One flag shows or hides both the name/ID input block and the close icon together.
        if (isShowCloseImg) {
            layout.setVisibility(View.VISIBLE);
            imageview.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
            imageview.setVisibility(View.GONE);
        }
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the dialog cancels, so setCloseDlgListener must be
                // called first whenever the icon is visible.
                closeDlgListener.onCloseDlg();
                cancel();
            }
        });

        if (isShowPolicy) {
            TextView policyTipTv = findViewById(R.id.policy_tip);
            policyTipTv.setVisibility(View.VISIBLE);
            // Renders the policy string as HTML and makes its links tappable.
            policyTipTv.setText(Html.fromHtml(mContext.getString(R.string.policy_tip)));
            policyTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    public String getName() {
        // Valid only after onCreate has looked up the input; before that the field is null.
        Editable s = nameEdit.getText();
        if (s != null) {
            return s.toString();
        }
        return null;
    }

    public String getCode() {
        Editable s = codeEdit.getText();
        if (s != null) {
            return s.toString();
        }
        return null;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams params = dialogWindow.getAttributes();
            // For example, if UiHelper.getScreenWidth returns 1080, the width becomes (int) 950.4,
            // that is 950 pixels.
            params.width = (int) (UiHelper.getScreenWidth(mContext) * 0.88);
            dialogWindow.setAttributes(params);
        }
    }

    public void setOKDlgListener(OkDlgListener okDlgListener) {
        this.okDlgListener = okDlgListener;
    }

    public void setCloseDlgListener(CloseDlgListener closeDlgListener) {
        this.closeDlgListener = closeDlgListener;
    }
}
