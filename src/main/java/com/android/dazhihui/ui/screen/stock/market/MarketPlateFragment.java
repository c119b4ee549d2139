package com.android.dazhihui.ui.screen.stock.market;

/** 行情页：板块 — the plate heat map (MarketPlateNewFragment) under the name the market pagers give it. */
public class MarketPlateFragment extends MarketPlateNewFragment {
}
