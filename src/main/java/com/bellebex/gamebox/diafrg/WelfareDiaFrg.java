/*
 * Shows a title and an HTML-rendered text in a small dialog whose text cannot in effect be edited.
 * setTitle and setWelFareContent are chainable setters that onCreateView reads. onCreateView
 * renders content through Html.fromHtml into an EditText and adds a TextWatcher that puts the
 * original text back whenever its length changes. The close icon, back press and outside taps all
 * dismiss the dialog.
 */
package com.bellebex.gamebox.diafrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.blankj.utilcode.util.SizeUtils;
import com.bellebex.gamebox.R;

public class WelfareDiaFrg extends DialogFragment {
    private Display display = null;
    /**
     * True here, so back press and outside taps dismiss the dialog as well as the close icon.
     */
    private final Boolean mCanCancelTouchOutSide = true;
    private String content = "",title ="";
    private EditText editText;
    private TextWatcher textWatcher;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setWindowAnimations(0);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.75f;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (getDialog() != null) {
            getDialog().setCancelable(mCanCancelTouchOutSide);
            getDialog().setCanceledOnTouchOutside(mCanCancelTouchOutSide);
            getDialog().getWindow().setGravity(Gravity.CENTER);
            // The fixed 230x250 dp size replaces the MATCH_PARENT/WRAP_CONTENT values set on
            // params above.
            getDialog().getWindow().setLayout(SizeUtils.dp2px(230), SizeUtils.dp2px(250));
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diafrg_welfare,null);
        TextView tvTitle = view.findViewById(R.id.tv_title);

        ImageView imageView = view.findViewById(R.id.iv_close);
        editText = view.findViewById(R.id.et_welfare_content);
        // An empty or unset title leaves the layout's own title text.
        if (!TextUtils.isEmpty(title)){
            tvTitle.setText(title);
        }

        // Html.fromHtml turns tags into styled spans; the resulting Spanned is kept so the watcher
        // can restore exactly this text.
        Spanned htmlFormatSpanned = Html.fromHtml(content);
        editText.setText(htmlFormatSpanned);
        // The rendered length, not the raw HTML length, is the reference; for example, "<b>Hi</b>"
        // renders to 2 characters, so an edit leaving 1 or 3 characters triggers a reset.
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
                // Calling setText inside the watcher fires it again, but the restored text has the
                // original length, so the second pass does nothing and the loop ends.
                if (strLength != s.length()){
                    editText.setText(htmlFormatSpanned);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);

        imageView.setOnClickListener(v ->{
            dismissAllowingStateLoss();
        });

        return view;
    }


    public WelfareDiaFrg setWelFareContent(String content){
        this.content = content;
        return this;
    }

    public WelfareDiaFrg setTitle(String title){
        this.title = title;
        return this;
    }

    @Override
    public void onDestroy() {
        // Detaches the watcher added in onCreateView before the fragment goes away.
        editText.removeTextChangedListener(textWatcher);
        super.onDestroy();
    }
}
