package com.android.dazhihui.ui.screen.stock.offlinecapital;

/**
 * An offline account entry, keyed by name, as kept in the offline_entrust table.
 */
public class OfflineEntrust {
    private String name;
    private String entrustState;
    private String entrustTime;
    private String entrustAccount;
    /** keyongzijin: the available funds. */
    private String availableFunds;
    /** dangriyingkui_deviation: the day's profit or loss adjustment. */
    private String dailyProfitDeviation;
    private String dailyProfitDeviationType;

    public OfflineEntrust(String name, String entrustState, String entrustTime, String entrustAccount, String availableFunds, String dailyProfitDeviation, String dailyProfitDeviationType) {
        this.name = name;
        this.entrustState = entrustState;
        this.entrustTime = entrustTime;
        this.entrustAccount = entrustAccount;
        this.availableFunds = availableFunds;
        this.dailyProfitDeviation = dailyProfitDeviation;
        this.dailyProfitDeviationType = dailyProfitDeviationType;
    }

    public String getName() {
        return name;
    }

    public String getEntrustState() {
        return entrustState;
    }

    public String getEntrustTime() {
        return entrustTime;
    }

    public String getEntrustAccount() {
        return entrustAccount;
    }

    public String getAvailableFunds() {
        return availableFunds;
    }

    public String getDailyProfitDeviation() {
        return dailyProfitDeviation;
    }

    public String getDailyProfitDeviationType() {
        return dailyProfitDeviationType;
    }
}
