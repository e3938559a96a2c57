/*
 * Shows caller-supplied HTML as styled, effectively read-only text in a centered 230 by 250 dp
 * dialog with a close button. The caller passes the HTML through setWelFareContent before showing.
 * onCreateView parses it once, fills the EditText and adds a TextWatcher that puts the parsed text
 * back whenever the length changes. onStart then styles the window, and onDestroy removes the
 * watcher again.
 */
package com.bellebex.gamebox.diafrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;

public class WelfareOrCustomerDiaFrg extends DialogFragment {
    private Display display = null;
    /**
     * 设置点击外部是否可取消
     **/
    private final Boolean mCanCancelTouchOutSide = true;
    /**
     * Raw HTML, read only in onCreateView; it defaults to empty, so showing the dialog without
     * calling the setter leaves the field blank.
     */
    private String content = "";
    EditText et_welfare_content;
    private TextWatcher textWatcher;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();

        // setLayout further down fixes the size at 230 by 250 dp, so the dialog gets that size
        // rather than the full width set here.
        Window win = getDialog().getWindow();
        win.setWindowAnimations(0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.dimAmount = 0.75f;
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (getDialog() != null) {
            getDialog().setCancelable(mCanCancelTouchOutSide);
            getDialog().setCanceledOnTouchOutside(mCanCancelTouchOutSide);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            getDialog().getWindow().setLayout(SizeUtils.dp2px(230), SizeUtils.dp2px(250));
        }
        // A transparent background means only the inflated layout's own drawing is visible, with
        // no default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diafrg_welfare_customer, null);

        ImageView ivClose = root.findViewById(R.id.iv_close);
        et_welfare_content = root.findViewById(R.id.et_welfare_content);
        // Parsed once; the first fill and every restore use this same Spanned, and its length is
        // the reference the watcher compares against.
        Spanned htmlFormatSpanned = Html.fromHtml(content);
        et_welfare_content.setText(htmlFormatSpanned);
        int strLength = htmlFormatSpanned.length();
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing, deleting or pasting that changes the length resets the text. The reset
                // fires this watcher again, but the lengths then match, so it does not loop.
                if (strLength != s.length()) {
                    et_welfare_content.setText(htmlFormatSpanned);
                }
            }
        };
        et_welfare_content.addTextChangedListener(textWatcher);
        // dismissAllowingStateLoss lets the close button work even after the host's state has been
        // saved.
        ivClose.setOnClickListener(view -> dismissAllowingStateLoss());

        return root;
    }


    /**
     * Returns this so it chains with show(). It must run before onCreateView, which is the only
     * place content is read.
     */
    public WelfareOrCustomerDiaFrg setWelFareContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public void onDestroy() {
        // The watcher and the field are both set in onCreateView, so this expects the view to have
        // been created.
        et_welfare_content.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }
}
