/*
 * Bottom menu dialog, set up by chaining setListMenu, canCancelTouchOutside and setListener before
 * it is shown. onCreateView binds the list to a BottomSheetAdapter. A tap reports that entry to
 * the listener and then dismisses. onStart places the window full width at the bottom.
 */
package com.bellebex.gamebox.diafrg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bellebex.gamebox.R;
import com.bellebex.gamebox.adapter.BottomSheetAdapter;
import com.bellebex.gamebox.bean.BottomSheetBean;

import java.util.ArrayList;
import java.util.List;

//底部菜单弹窗
public class BottomSheetDiaFrg extends BaseDiaFrg {
    private boolean mCanCancelTouchOutSide = true;
    /**
     * setListMenu stores the caller's list itself, and the click handler reads from it by
     * position.
     */
    private List<BottomSheetBean> mListMenu = new ArrayList<>();
    private OnMenuClickListener listener = null;

    public interface OnMenuClickListener {
        void onMenuClick(BottomSheetBean bean);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the current cancel flag applies each time the dialog is shown.
        setWindow(Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, mCanCancelTouchOutSide);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View diaLayout = inflater.inflate(R.layout.diafrg_bottom_sheet, null);
        RecyclerView rvBottomSheet = diaLayout.findViewById(R.id.rv_bottom_sheet);
        rvBottomSheet.setLayoutManager(new LinearLayoutManager(getContext()));
        BottomSheetAdapter adapter = new BottomSheetAdapter();
        rvBottomSheet.setAdapter(adapter);
        // The adapter gets the list only here, so the menu must be set before the view is created.
        adapter.setList(mListMenu);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            if (listener != null){
                // position indexes mListMenu, so the adapter and this field must hold the same
                // entries in the same order.
                listener.onMenuClick(mListMenu.get(position));
            }
            // Dismisses even with no listener. dismissAllowingStateLoss avoids an exception if the
            // state was already saved.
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
