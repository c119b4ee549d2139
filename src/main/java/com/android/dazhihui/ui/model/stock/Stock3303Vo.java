package com.android.dazhihui.ui.model.stock;

/**
 * The bars of a stock's after-hours fixed-price session (3303; the 港股通 bars of 3313 come in the
 * same form): per K-line bar on screen, its volume and amount.
 */
public class Stock3303Vo {
    private Item[] items = new Item[0];

    public static class Item {
        private final long volume;
        private final long amount;

        public Item(long volume, long amount) {
            this.volume = volume;
            this.amount = amount;
        }

        public long getVolume() {
            return volume;
        }

        public long getAmount() {
            return amount;
        }
    }

    /** The item of the bar at index; a bar without one has none traded. */
    public Item getItem(int index) {
        return index >= 0 && index < items.length ? items[index] : new Item(0, 0);
    }
}
