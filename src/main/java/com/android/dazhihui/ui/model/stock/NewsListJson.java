package com.android.dazhihui.ui.model.stock;

/**
 * The news menu config (AppConfig.getNewsJsonUrl()): {"config": {"newstitle": [ tabs ]}}.
 */
public class NewsListJson {
	public NewsTitleVo config;
}
