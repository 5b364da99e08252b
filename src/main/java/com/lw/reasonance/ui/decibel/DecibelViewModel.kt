/*
 * Holds placeholder text in LiveData and exposes it read-only through text. The fragment fetches
 * this model in onCreateView.
 */
package com.lw.reasonance.ui.decibel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class DecibelViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is notifications Fragment"
    }
    val text: LiveData<String> = _text
}
