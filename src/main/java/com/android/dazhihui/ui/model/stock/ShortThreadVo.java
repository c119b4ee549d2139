package com.android.dazhihui.ui.model.stock;

import com.android.dazhihui.R;
import com.android.dazhihui.network.protocol.PacketReader;

/**
 * One short-thread (短线精灵) event: a stock's sudden move or big order at a minute of the day.
 */
public class ShortThreadVo {
    /** The event kinds by type code (1 大笔买入 ... 14 打压指数), as the short-thread settings name them. */
    private static final int[] TYPE_NAMES = {R.string.short_thread_dbmr, R.string.short_thread_dbmc,
            R.string.short_thread_ydmp_buy, R.string.short_thread_ydmp_sell, R.string.short_thread_mdfd_buy,
            R.string.short_thread_mdfd_sell, R.string.short_thread_hjfs, R.string.short_thread_jsxd,
            R.string.short_thread_jgch, R.string.short_thread_jgth, R.string.short_thread_fzdtb,
            R.string.short_thread_dkzdtb, R.string.short_thread_lszs, R.string.short_thread_dyzs};

    public String code;
    public String name;
    /** "HH:mm". */
    public String time;
    public int type;
    /** The volume of the event's minute. */
    public int vol;

    /** The 3205 item (and the 2977 one): string code, string name, int time (HHMM), int type, int volume. */
    public void decode3205(PacketReader reader) {
        code = reader.readString();
        name = reader.readString();
        decode2976(reader);
    }

    public void decode2977(PacketReader reader) {
        decode3205(reader);
    }

    /** The 2976 item, of the stock asked for: int time (HHMM), int type, int volume. */
    public void decode2976(PacketReader reader) {
        int hhmm = reader.readInt();
        time = String.format(java.util.Locale.US, "%02d:%02d", hhmm / 100, hhmm % 100);
        type = reader.readInt();
        vol = reader.readInt();
    }

    /** The string resource naming the event's kind; 0 for an unknown kind. */
    public int getTypeName() {
        return type >= 1 && type <= TYPE_NAMES.length ? TYPE_NAMES[type - 1] : 0;
    }
}
