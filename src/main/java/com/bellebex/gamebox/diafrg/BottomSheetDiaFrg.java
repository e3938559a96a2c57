package com.bellebex.gamebox.diafrg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.BottomSheetAdapter;
import com.bellebex.gamebox.bean.BottomSheetBean;

import java.util.ArrayList;
import java.util.List;

//底部菜单弹窗
public class BottomSheetDiaFrg extends DialogFragment {
    private Display display = null;
    private boolean mCanCancelTouchOutSide = true;
    private List<BottomSheetBean> mListMenu = new ArrayList<>();
    private OnMenuClickListener listener = null;

    public interface OnMenuClickListener {
        void onMenuClick(BottomSheetBean bean);
    }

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
        params.gravity = Gravity.BOTTOM;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (getDialog() == null){

        }else {
            getDialog().setCancelable(mCanCancelTouchOutSide);
            getDialog().setCanceledOnTouchOutside(mCanCancelTouchOutSide);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View diaLayout = inflater.inflate(R.layout.diafrg_bottom_sheet, null);
        RecyclerView rvBottomSheet = diaLayout.findViewById(R.id.rv_bottom_sheet);
        rvBottomSheet.setLayoutManager(new LinearLayoutManager(getContext()));
        BottomSheetAdapter adapter = new BottomSheetAdapter();
        rvBottomSheet.setAdapter(adapter);
        adapter.setList(mListMenu);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (listener != null){
                listener.onMenuClick(mListMenu.get(position));
            }
            dismissAllowingStateLoss();
        });
        return diaLayout;
    }

    public BottomSheetDiaFrg setListMenu(List<BottomSheetBean> listMenu){
        this.mListMenu = listMenu;
        return this;
    }

    public BottomSheetDiaFrg canCancelTouchOutside(boolean canCancel){
        this.mCanCancelTouchOutSide = canCancel;
        return this;
    }

    public BottomSheetDiaFrg setListener(OnMenuClickListener listener){
        this.listener = listener;
        return this;
    }
}
