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
    private String ownerId;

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

    public void setName(String name) {
        this.name = name;
    }

    /** The sync flag of an account tied to a trade account: "1" its holdings follow that account. */
    public void setEntrustState(String entrustState) {
        this.entrustState = entrustState;
    }

    public void setAvailableFunds(String availableFunds) {
        this.availableFunds = availableFunds;
    }

    /** The user the account is entered for (EntrustStore.getOwnerId); the table keeps no owner. */
    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }
}
