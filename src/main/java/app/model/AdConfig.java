/*
 * Lists of ad config. The rewarded setup reads only records, using the first record's name as its
 * video URL.
 */
package app.model;

import app.ad.interstitial.AdItem;

import java.util.List;

/**
 * 广告配置数据模型
 */
public class AdConfig {

    public List<StrategyItem> strategies;

    public List<AdItem> placements;

    public List<SourceEntry> sources;

    public List<TitleEntry> titles;

    public List<UrlBundle> urlConfigs;

    public List<AdRecord> records;
}
