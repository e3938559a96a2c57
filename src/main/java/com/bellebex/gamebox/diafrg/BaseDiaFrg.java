package com.bellebex.gamebox.diafrg;

import androidx.fragment.app.DialogFragment;

import com.bellebex.gamebox.base.Disposables;

import io.reactivex.disposables.Disposable;

public class BaseDiaFrg extends DialogFragment {
    private final Disposables disposables = new Disposables();

    public void addDisposables(String key, Disposable disposable) {
        disposables.add(key, disposable);
    }

    public void removeDisposables(String key) {
        disposables.remove(key);
    }
}
