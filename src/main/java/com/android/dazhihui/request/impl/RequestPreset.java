package com.android.dazhihui.request.impl;

/** Adds a shared set of parameters to a request builder (DataRequest.Builder.applyTo). */
public interface RequestPreset {
   void apply(DataRequest.Builder builder);
}
