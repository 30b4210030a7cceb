/*
 * Shows a scrollable agreement text with a linked tip line and OK and cancel buttons, and passes
 * both button taps to listeners set by the caller. Back presses and outside touches are disabled,
 * so the two buttons are the only way out. Neither button closes the dialog itself, so the
 * listeners must do that.
 */
package com.bravavel.shiming;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.hongxia.xzpq.icp.R;

public class ProtocolDialog extends Dialog {
    private Context context;
    private ProtocolOkListener okListener;
    private ProtocolCancelListener cancelListener;

    public ProtocolDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.protocol_tips);
        TextView content = findViewById(R.id.protocol_center_content);
        // Lets the long agreement text scroll inside its fixed-size view.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());

        TextView tip = findViewById(R.id.protocol_tip);
        // Renders the tip string as HTML and makes its links tappable.
        tip.setText(Html.fromHtml(context.getString(R.string.protocol_tip)));
        tip.setMovementMethod(LinkMovementMethod.getInstance());

        // Both listeners must be set before the buttons can be tapped, since the handlers call
        // them directly.
        findViewById(R.id.protocol_okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okListener.ok();
            }
        });
        findViewById(R.id.protocol_cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelListener.cancel();
            }
        });
        // Turning off cancel also makes the back key do nothing while the dialog is showing.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    public void setCancelListener(ProtocolCancelListener cancelClickListener) {
        this.cancelListener = cancelClickListener;
    }

    public void setOkListener(ProtocolOkListener okClickListener) {
        this.okListener = okClickListener;
    }
}
