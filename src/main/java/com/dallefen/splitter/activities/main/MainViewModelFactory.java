/*
 * Supplies view models to the lifecycle provider: whatever class is requested, it builds a
 * MainViewModel given the main coroutine dispatcher.
 */
package com.dallefen.splitter.activities.main;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlinx.coroutines.Dispatchers;

public final class MainViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    @Override public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new MainViewModel(Dispatchers.getMain());
    }
}
